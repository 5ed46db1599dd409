/*
 * Pager adapter for a carousel that reports Integer.MAX_VALUE pages and maps each page onto the
 * image list by remainder, reusing the same ImageView objects.
 */
package com.torvivio.agricultural.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 轮播图适配器：页数无限，第 position 页显示第 position % size 张图
 */
public class ImageAdapter extends PagerAdapter {
    private ArrayList<ImageView> mImageArray;

    public ImageAdapter(ArrayList<ImageView> imageArray) {
        mImageArray = imageArray;
    }

    @Override
    public int getCount() {
        // Reported as MAX_VALUE so paging keeps going in one direction; pages map back onto the
        // images through the remainder below.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With three images, page 7 shows image 7 % 3 = 1. The list must hold at least one image
        // for this remainder.
        ImageView imageView = mImageArray.get(position % mImageArray.size());
        //同一张图可能还挂在别的页上，先取下
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        // The same ImageView is returned as the page key, which isViewFromObject compares by
        // identity.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
