// Stand-in for the yuqianhao view library, which can't be had here: the tab strip, which
// reports the index of a tapped tab while leaving the tabs' own click listeners alone.
package com.yuqianhao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class TabLinearLayout extends LinearLayout {

    public interface OnScrollSelect {
        void onScrollSelect(int position);
    }

    private OnScrollSelect mOnScrollSelect;
    // Index of the child under the last ACTION_DOWN, -1 if none
    private int mDownIndex = -1;

    public TabLinearLayout(Context context) {
        this(context, null);
    }

    public TabLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getChildView(int index) {
        return getChildAt(index);
    }

    public int childSize() {
        return getChildCount();
    }

    public void setOnScrollSelect(OnScrollSelect onScrollSelect) {
        mOnScrollSelect = onScrollSelect;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownIndex = indexAt(ev.getX());
                break;
            case MotionEvent.ACTION_UP:
                // A tap: down and up on the same child (a scroll arrives as ACTION_CANCEL)
                int index = indexAt(ev.getX());
                if (index >= 0 && index == mDownIndex && mOnScrollSelect != null) {
                    mOnScrollSelect.onScrollSelect(index);
                }
                mDownIndex = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownIndex = -1;
                break;
        }
        // Always pass on, so the child's own click still happens
        return super.dispatchTouchEvent(ev);
    }

    private int indexAt(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()) {
                return i;
            }
        }
        return -1;
    }
}
