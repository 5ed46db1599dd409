/*
 * Holds an article's data as nine strings (title, click length, create date, writer name, context,
 * url, ID, picture url, content text), each with a plain getter and setter. No field is parsed or
 * checked, so values such as the create date or click length stay in whatever text form the caller
 * set, and any field never set reads back as null.
 */
package com.torvivio.agricultural.model;

public class ArticleContext {
    private String mTitle;
    private String mClickLength;
    private String mCreateDate;
    private String mWriteName;
    /**
     * mContext and mContentText are separate fields, and setting one does not touch the other.
     */
    private String mContext;
    private String mUrl;
    private String mID;
    private String mPictureUrl;
    private String mContentText;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getClickLength() {
        return mClickLength;
    }

    public void setClickLength(String clickLength) {
        mClickLength = clickLength;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(String createDate) {
        mCreateDate = createDate;
    }

    public String getWriteName() {
        return mWriteName;
    }

    public void setWriteName(String writeName) {
        mWriteName = writeName;
    }

    public String getContext() {
        return mContext;
    }

    public void setContext(String context) {
        mContext = context;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getID() {
        return mID;
    }

    public void setID(String ID) {
        mID = ID;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        mPictureUrl = pictureUrl;
    }

    public String getContentText() {
        return mContentText;
    }

    public void setContentText(String contentText) {
        mContentText = contentText;
    }
}
