/*
 * One of the user's channels as held in the Application, with its id, name, order and selection
 * flag.
 */
package com.torvivio.agricultural.model;

/**
 * 用户的频道，selected 为 1 表示选中
 */
public class ChannelItem {
    private int mId;
    private String mName;
    private int mOrderId;
    private int mSelected;

    /**
     * selected is stored as given; ChannelActivity treats 0 as off and any other value as on.
     */
    public ChannelItem(int id, String name, int orderId, int selected) {
        mId = id;
        mName = name;
        mOrderId = orderId;
        mSelected = selected;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getSelected() {
        return mSelected;
    }

    public void setSelected(int selected) {
        mSelected = selected;
    }
}
