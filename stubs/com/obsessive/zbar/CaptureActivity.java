// Stand-in for the zbar QR-code scanner, which can't be had here. There is no camera scanner,
// so the user types the product code instead; it is returned as resultCode 1, extra "data".
package com.obsessive.zbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView label = new TextView(this);
        label.setText("无法使用摄像头，请手动输入商品码");
        root.addView(label);

        final EditText input = new EditText(this);
        input.setSingleLine(true);
        root.addView(input);

        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(1, new Intent().putExtra("data", input.getText().toString()));
                finish();
            }
        });
        root.addView(ok);

        setContentView(root);
    }
}
