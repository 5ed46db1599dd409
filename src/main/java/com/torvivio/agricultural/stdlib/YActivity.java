/*
 * Base activity: starts screens by class, hands threads to YThread, shows short toasts and sets up
 * a title bar that has only a back button.
 */
package com.torvivio.agricultural.stdlib;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivio.agricultural.R;

/**
 * Activity 基类
 */
public class YActivity extends AppCompatActivity implements IBaseActivity {
    @Override
    public void startActivityForResult(Class clazz, int code) {
        // Wraps the class in an explicit Intent; the result comes back through onActivityResult
        // with the same code.
        startActivityForResult(new Intent(this, clazz), code);
    }

    //权限授予后打开扫码
    public void startActivityForResultEx(Class clazz, int code) {
        // Passes straight to startActivityForResult with the same class and code.
        startActivityForResult(clazz, code);
    }

    @Override
    public void startUIThread(Runnable runnable) {
        YThread.StartUIThread(runnable);
    }

    @Override
    public void startThread(Runnable runnable) {
        YThread.startThread(runnable);
    }

    @Override
    public void showToast(Object obj) {
        Toast.makeText(this, String.valueOf(obj), Toast.LENGTH_SHORT).show();
    }

    //只有返回按钮的标题栏
    protected void initTitlebar(CharSequence title) {
        ((TextView) findViewById(R.id.titlebar_title)).setText(title);
        // Must run after setContentView with a layout that contains these title bar ids;
        // findViewById returns null without them.
        findViewById(R.id.titlebar_more).setVisibility(View.INVISIBLE);
        findViewById(R.id.titlebar_more_text).setVisibility(View.INVISIBLE);
        findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this screen.
                finish();
            }
        });
    }
}
