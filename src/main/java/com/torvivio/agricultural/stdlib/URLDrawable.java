/*
 * A placeholder drawable as wide as the screen, with a height of three fifths of that width. It
 * paints the default image from resources. Because the drawable field is protected, code that
 * assigns it changes what draw paints.
 */
package com.torvivio.agricultural.stdlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.torvivio.agricultural.R;

public class URLDrawable extends BitmapDrawable {
    protected Drawable drawable;

    public URLDrawable(Context context) {
        //设置边框
        setBounds(getDefaultImageBounds(context));
        //这个上要放defaultpic
        drawable = context.getResources().getDrawable(R.mipmap.ic_defaultimage);
        drawable.setBounds(this.getDefaultImageBounds(context));
    }

    @Override
    public void draw(Canvas canvas) {
        // When no inner drawable is set, nothing is painted.
        if (this.drawable != null) {
            this.drawable.draw(canvas);
        }
    }

    //按屏幕宽度计算默认图片大小，高度为宽度的3/5
    public Rect getDefaultImageBounds(Context context) {
        DisplayMetrics metrics = YWindow.getWindowDisplayMetrics(context);
        int h = metrics.widthPixels;
        // The division happens first, so the height is truncated. A width of 1080 gives 216 × 3 =
        // 648, and a width of 1082 also gives 648.
        int v = (h / 5) * 3;//图片高度
        return new Rect(0, 0, h, v);
    }
}
