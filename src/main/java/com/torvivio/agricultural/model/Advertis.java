/*
 * Holds one advertisement entry on top of the Article fields: an id, title, text, a type code, up
 * to three image addresses, a click target, a priority and a security value, each set and read
 * through plain accessors. Instances order by priority with the highest first, so sorting a list
 * of them puts the top-priority entries at the front.
 */
package com.torvivio.agricultural.model;

import android.support.annotation.NonNull;

public class Advertis extends Article implements Comparable<Advertis> {
    /**
     * The three TYPE_ constants are the values this class defines for mAdvType; setAdvType does
     * not check that a value is one of them.
     */
    public final static int TYPE_LEFT = 0;
    public final static int TYPE_BIG = 1;
    public final static int TYPE_THREE = 2;

    private String mAdvTid;
    private String mAdvTitle;
    private String mAdvContext;
    private int mAdvType;
    private String mAdvImageA;
    private String mAdvImageB;
    private String mAdvImageC;
    private String mAdvClickURL;
    /**
     * Ranking key read by compareTo; larger values sort earlier.
     */
    private int mAdvPriority;
    private int mSecurity;

    public String getAdvTid() {
        return mAdvTid;
    }

    public void setAdvTid(String advTid) {
        mAdvTid = advTid;
    }

    public String getAdvTitle() {
        return mAdvTitle;
    }

    public void setAdvTitle(String advTitle) {
        mAdvTitle = advTitle;
    }

    public String getAdvContext() {
        return mAdvContext;
    }

    public void setAdvContext(String advContext) {
        mAdvContext = advContext;
    }

    public int getAdvType() {
        return mAdvType;
    }

    public void setAdvType(int advType) {
        mAdvType = advType;
    }

    public String getAdvImageA() {
        return mAdvImageA;
    }

    public void setAdvImageA(String advImageA) {
        mAdvImageA = advImageA;
    }

    public String getAdvImageB() {
        return mAdvImageB;
    }

    public void setAdvImageB(String advImageB) {
        mAdvImageB = advImageB;
    }

    public String getAdvImageC() {
        return mAdvImageC;
    }

    public void setAdvImageC(String advImageC) {
        mAdvImageC = advImageC;
    }

    public String getAdvClickURL() {
        return mAdvClickURL;
    }

    public void setAdvClickURL(String advClickURL) {
        mAdvClickURL = advClickURL;
    }

    public int getAdvPriority() {
        return mAdvPriority;
    }

    public void setAdvPriority(int advPriority) {
        mAdvPriority = advPriority;
    }

    /**
     * Subtracts this priority from the other's, which gives descending order: with this at 5 and
     * another at 3 the result is 3 - 5 = -2, so this sorts first, and equal priorities compare as
     * 0.
     */
    @Override
    public int compareTo(@NonNull Advertis another) {
        return another.mAdvPriority - mAdvPriority;
    }

    public int getSecurity() {
        return mSecurity;
    }

    public void setSecurity(int security) {
        mSecurity = security;
    }
}
