/*
 * Image getter for Html text: each image source returns a placeholder drawable at once, and Glide
 * loads the picture in the background. When the load finishes, the picture goes inside the
 * placeholder and the TextView is redrawn so it shows.
 */
package com.torvivio.agricultural.stdlib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 文章正文的图片：先显示默认图，加载完成后换成网络图片并重绘
 */
public class URLImageGetter implements Html.ImageGetter {
    private Context mContext;
    private TextView mTextView;

    public URLImageGetter(Context context, TextView textView) {
        mContext = context;
        mTextView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final URLDrawable urlDrawable = new URLDrawable(mContext);
        // The target holds the placeholder, so the loaded picture lands in the same drawable that
        // the text already refers to.
        Glide.with(mContext).load(source).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // The picture takes the bounds the placeholder has at that moment, so its drawn
                // size follows the placeholder's.
                resource.setBounds(urlDrawable.getBounds());
                urlDrawable.drawable = resource;
                mTextView.invalidate();
                // Setting the same text again makes the TextView lay it out anew; invalidate alone
                // only redraws.
                mTextView.setText(mTextView.getText());
            }
        });
        return urlDrawable;
    }
}
