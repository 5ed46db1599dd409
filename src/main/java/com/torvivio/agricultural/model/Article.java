/*
 * Holds one list row, either a news item or an advert, told apart by its type.
 */
package com.torvivio.agricultural.model;

/**
 * 列表项：新闻的类型为 0，广告为 -1/-2/-3
 */
public class Article {
    private String mID;
    private String mTitle;
    private String mText;
    private String mAddTime;
    private String mImageUrl;
    /**
     * 0 for news; -1, -2 or -3 for adverts, set from advType + 1 negated.
     */
    private int mType;

    public String getID() {
        return mID;
    }

    public void setID(String ID) {
        mID = ID;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getAddTime() {
        return mAddTime;
    }

    public void setAddTime(String addTime) {
        mAddTime = addTime;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }
}
