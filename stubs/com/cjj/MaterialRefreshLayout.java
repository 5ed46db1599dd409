// Stand-in for the cjj MaterialRefreshLayout library, which can't be had here: a compact
// pull-to-refresh / pull-up-to-load-more container around one scrolling content child.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull feedback here is a small indeterminate ProgressBar at the top or bottom, with the content
 * shifted by half the drag distance. The cjj library instead draws its own material-style header
 * and footer views.
 */
public class MaterialRefreshLayout extends FrameLayout {
    private final ProgressBar mTopBar;
    private final ProgressBar mBottomBar;
    private final int mTouchSlop;
    private final float mTrigger;
    private MaterialRefreshListener mListener;
    private boolean mLoadMore;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mDownY;
    // Current drag: 1 pulling down (refresh), -1 pulling up (load more), 0 none
    private int mDrag;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = 60 * context.getResources().getDisplayMetrics().density;
        mTopBar = addBar(context, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mBottomBar = addBar(context, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public void setLoadMore(boolean loadMore) {
        mLoadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        mListener = listener;
    }

    public void finishRefresh() {
        mRefreshing = false;
        mTopBar.setVisibility(GONE);
    }

    public void finishRefreshLoadMore() {
        mLoading = false;
        mBottomBar.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDrag = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDrag == 0) {
            mDrag = dragFor(ev.getY() - mDownY);
        }
        return mDrag != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == 0) {
                    mDrag = dragFor(dy);
                }
                if (mDrag != 0 && content != null) {
                    // Damped offset, only in the drag's direction
                    float offset = mDrag > 0 ? Math.max(0, dy) : Math.min(0, dy);
                    content.setTranslationY(offset / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDrag > 0 && dy > mTrigger && !mRefreshing) {
                    mRefreshing = true;
                    mTopBar.setVisibility(VISIBLE);
                    mListener.onRefresh(this);
                } else if (mDrag < 0 && -dy > mTrigger && !mLoading) {
                    mLoading = true;
                    mBottomBar.setVisibility(VISIBLE);
                    mListener.onRefreshLoadMore(this);
                }
                endDrag(content);
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag(content);
                return true;
        }
        return true;
    }

    private void endDrag(View content) {
        mDrag = 0;
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    // Which drag a vertical move of dy may start here (0 if none)
    private int dragFor(float dy) {
        View content = content();
        if (content == null || mListener == null) {
            return 0;
        }
        if (dy > mTouchSlop && !mRefreshing && !content.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -mTouchSlop && mLoadMore && !mLoading && !content.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    // The content: the one child that is not one of our progress bars
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mTopBar && child != mBottomBar) {
                return child;
            }
        }
        return null;
    }

    private ProgressBar addBar(Context context, int gravity) {
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        bar.setIndeterminate(true);
        bar.setVisibility(GONE);
        // Raised so it draws above the content added after it
        bar.setTranslationZ(8 * context.getResources().getDisplayMetrics().density);
        int margin = Math.round(8 * context.getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, gravity);
        params.setMargins(0, margin, 0, margin);
        addView(bar, params);
        return bar;
    }
}
