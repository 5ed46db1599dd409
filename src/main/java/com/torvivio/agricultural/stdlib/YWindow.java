/*
 * Static helpers for the window: read the default display's metrics and set the whole window's
 * alpha.
 */
package com.torvivio.agricultural.stdlib;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 窗口工具
 */
public class YWindow {
    /**
     * Fills a new DisplayMetrics from the default display of the context's window manager.
     */
    public static DisplayMetrics getWindowDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    //窗口透明度，弹出分享窗口时变暗
    public static void setWindowBackgroundAlpha(Activity activity, float alpha) {
        // Changes the activity's whole window; ArticleTest expects 0.5 while the share popup shows
        // and 1.0 after it closes.
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        activity.getWindow().setAttributes(layoutParams);
    }
}
