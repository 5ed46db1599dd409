// Stand-in for the Umeng social SDK, which can't be had here: a web page to share (plain holder).
package com.umeng.socialize.media;

public class UMWeb {
    private final String mUrl;
    private UMImage mThumb;
    private String mTitle;
    private String mDescription;

    public UMWeb(String url) {
        mUrl = url;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }
}
