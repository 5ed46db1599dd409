// Stand-in for the yuqianhao dialog library, which can't be had here: a small two-button
// dialog (title, message, left and right button) built in code.
package com.yuqianhao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BasisDialog extends Dialog {
    private final TextView mTitleView;
    private final TextView mMessageView;
    private final TextView mLeftButton;
    private final TextView mRightButton;

    public BasisDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 2);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(18);
        mTitleView.setTextColor(0xFF202020);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(mTitleView);

        mMessageView = new TextView(context);
        mMessageView.setTextSize(15);
        mMessageView.setTextColor(0xFF404040);
        mMessageView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(mMessageView);

        // Button row: two equally wide clickable texts
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        mLeftButton = makeButton(context, "BasisDialog.left");
        mRightButton = makeButton(context, "BasisDialog.right");
        row.addView(mLeftButton);
        row.addView(mRightButton);
        root.addView(row);

        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setContextMessage(String message) {
        mMessageView.setText(message);
    }

    // Button texts are HTML, e.g. "<font color=red>退出</font>"
    public void setLeftButton(String html, View.OnClickListener listener) {
        mLeftButton.setText(fromHtml(html));
        mLeftButton.setOnClickListener(listener);
    }

    public void setRightButton(String html, View.OnClickListener listener) {
        mRightButton.setText(fromHtml(html));
        mRightButton.setOnClickListener(listener);
    }

    private static TextView makeButton(Context context, String tag) {
        TextView button = new TextView(context);
        int pad = dp(context, 12);
        button.setLayoutParams(new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        button.setGravity(Gravity.CENTER);
        button.setTextSize(16);
        button.setTextColor(0xFF202020);
        button.setPadding(pad, pad, pad, pad);
        button.setClickable(true);
        button.setTag(tag);
        return button;
    }

    @SuppressWarnings("deprecation")
    private static CharSequence fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
