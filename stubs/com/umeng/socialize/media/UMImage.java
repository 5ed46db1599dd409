// Stand-in for the Umeng social SDK, which can't be had here: an image by URL (plain holder).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String mImageUrl;

    public UMImage(Context context, String imageUrl) {
        mImageUrl = imageUrl;
    }
}
