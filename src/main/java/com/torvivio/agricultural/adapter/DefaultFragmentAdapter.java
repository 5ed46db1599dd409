/*
 * Fragment pager adapter that reads pages straight from the caller's list, so the caller must keep
 * that list and call notifyDataSetChanged after changing it.
 */
package com.torvivio.agricultural.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器，直接读调用者的列表，调用者添加后须 notifyDataSetChanged
 */
public class DefaultFragmentAdapter<T extends Fragment> extends FragmentPagerAdapter {
    private List<T> mFragmentList;

    /**
     * Stores the caller's list itself, so later changes to it show through getItem and getCount.
     */
    public DefaultFragmentAdapter(FragmentManager fragmentManager, List<T> fragmentList) {
        super(fragmentManager);
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
