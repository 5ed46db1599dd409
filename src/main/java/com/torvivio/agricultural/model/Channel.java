/*
 * Channel as the channel screen's adapter shows it: a title, an id as text, and a selection flag.
 */
package com.torvivio.agricultural.model;

/**
 * 频道，isSelect 为 0 表示未选中
 */
public class Channel {
    private String mTitle;
    private String mTid;
    /**
     * Starts at 0 (not selected) until setIsSelect is called.
     */
    private int mIsSelect;

    public Channel(String title, String tid) {
        mTitle = title;
        mTid = tid;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIsSelect() {
        return mIsSelect;
    }

    public void setIsSelect(int isSelect) {
        mIsSelect = isSelect;
    }
}
