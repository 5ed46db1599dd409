/*
 * A base fragment for view-pager pages that turns the visibility hint into onFragmentVisible and
 * onFragmentHides callbacks for subclasses. onViewCreated covers a page that is already visible
 * when its view first appears. setUserVisibleHint covers later switches. isFragmentVisible makes a
 * hide callback fire only after a matching visible one.
 */
package com.torvivio.agricultural.stdlib;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 导航+viewpage+fragment基类
 */

public class ViewPagerFragment extends Fragment {
    private boolean isFragmentVisible = false;
    private boolean hasRootView = false;
    protected View mRootView = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasRootView = false;
        isFragmentVisible = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //首次创建视图时，直接检查是否可见
        if (!hasRootView && getUserVisibleHint()) {
            isFragmentVisible = true;
            onFragmentVisible();
        }
    }

    //fragment切换可见fragment
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Subclasses must assign mRootView; until they do, hints produce no callbacks.
        if (mRootView == null) {
            //视图尚未创建
            return;
        }
        // From here on, hints are handled in this method, so onViewCreated no longer raises the
        // visible callback.
        hasRootView = true;
        // The visible callback fires on every true hint, including repeated ones.
        if (isVisibleToUser) {
            isFragmentVisible = true;
            onFragmentVisible();
            return;
        } else if (isFragmentVisible) {
            onFragmentHides();
            isFragmentVisible = false;
        }
    }

    protected void onFragmentVisible() {

    }

    protected void onFragmentHides() {

    }

}
