/*
 * Hosts a four-page home screen: a ViewPager of fragments driven by four bottom tabs, each tab
 * being a root view with an image child and a text child. initView wires the tab clicks, builds
 * the fragment list in page order and selects page 0. onClick maps each tab to a page index, and
 * selectViewPager then updates the selected state of all twelve tab views, the pager and the
 * status bar together. The back key is first offered to the current page when it is a YpymFragment
 * past page 0. Camera-permission and scan results are passed on to the RetrospectFragment field
 * when that field is set.
 */
package com.torvivio.agricultural.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.githang.statusbar.StatusBarCompat;
import com.torvivio.agricultural.R;
import com.torvivio.agricultural.adapter.DefaultFragmentAdapter;
import com.torvivio.agricultural.fragment.MeFragment;
import com.torvivio.agricultural.fragment.NewFragment;
import com.torvivio.agricultural.fragment.RetrospectFragment;
import com.torvivio.agricultural.fragment.SerachFragment;
import com.torvivio.agricultural.fragment.YpymFragment;
import com.torvivio.agricultural.stdlib.IActivityCode;
import com.torvivio.agricultural.stdlib.YActivity;

import java.util.ArrayList;

/**首页*/
public class HomepageActivity_171009 extends YActivity implements View.OnClickListener{
    /**
     * Page 0 of the pager, and the one page onBackPressed never hands the back key to.
     */
    private NewFragment                 mNewFragment;
    /**
     * Shown as page 2; unlike the other two YpymFragment pages, it gets no setUrl call here.
     */
    private YpymFragment                ypymFragment;
    //retrospectFragment
    private RetrospectFragment          mRetrospectFragment;
    //查询
    private SerachFragment              mSerachFragment;
    //找合作
    private YpymFragment                cooperationFragment;
    //我的
    private MeFragment                  mMeFragment;
    /**
     * Page 3, loaded with its own fixed address through setUrl.
     */
    private YpymFragment                promoteFragment;
    //Fragment列表
    private ArrayList<Fragment>         mFragmentArrays;
    //ViewPage适配器
    private DefaultFragmentAdapter      mDefaultFragmentAdapter;
    /**
     * Shows the four pages in mFragmentArrays order; its current item is also the index
     * onBackPressed uses to pick the page that may consume the back key.
     */
    private ViewPager                   mViewPager;
    //news
    private View                        mBottomNews;
    /**
     * Each tab's image and text children are kept in the same selected state as their root view by
     * selectViewPager.
     */
    private View                        mBottomNewsImage;
    private View                        mBottomNewsText;
    //serach
    private View                        mBottomSerach;
    private View                        mBottomSerachImage;
    private View                        mBottomSerachText;
    //code
    private View                        mBottomCode;
    private View                        mBottomCodeImage;
    private View                        mBottomCodeText;
    //my
    private View                        mBottomMy;
    private View                        mBottomMyImage;
    private View                        mBottomMyText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage_171009);
        // The layout must be set before initView, because every findViewById there reads from it
        // and the listener calls on the returned views need them to exist.
        initView();
    }
    /**初始化View*/
    private void initView()
    {
        mBottomNews             =   findViewById(R.id.hp_news);
        mBottomNews.setOnClickListener(this);
        mBottomNewsImage        =   findViewById(R.id.hp_news_img);
        mBottomNewsText         =   findViewById(R.id.hp_news_text);
        mBottomSerach           =   findViewById(R.id.hp_serach);
        mBottomSerach.setOnClickListener(this);
        mBottomSerachImage      =   findViewById(R.id.hp_serach_img);
        mBottomSerachText       =   findViewById(R.id.hp_serach_text);
        mBottomCode             =   findViewById(R.id.hp_code);
        mBottomCode.setOnClickListener(this);
        mBottomCodeImage        =   findViewById(R.id.hp_code_img);
        mBottomCodeText         =   findViewById(R.id.hp_code_text);
        mBottomMy               =   findViewById(R.id.hp_my);
        mBottomMy.setOnClickListener(this);
        mBottomMyImage          =   findViewById(R.id.hp_my_img);
        mBottomMyText           =   findViewById(R.id.hp_my_text);
        mViewPager              =   findViewById(R.id.hp_viewpage);
        // A limit of 4 exceeds the 3 other pages, so from any position every page stays attached
        // and keeps its state while the user switches tabs.
        mViewPager.setOffscreenPageLimit(4);
        mFragmentArrays             = new ArrayList<>();
        mNewFragment                = new NewFragment();
        ypymFragment                = new YpymFragment();
        // Add order, not creation order, fixes the page indices: mNewFragment is 0,
        // cooperationFragment 1, ypymFragment 2 and promoteFragment 3, matching the indices
        // onClick passes to selectViewPager.
        mFragmentArrays.add(mNewFragment);
        cooperationFragment         = new YpymFragment();
        cooperationFragment.setUrl("https://www.farmnews.example/m");
        mFragmentArrays.add(cooperationFragment);
        mFragmentArrays.add(ypymFragment);
        promoteFragment             = new YpymFragment();
        promoteFragment.setUrl("http://www.farmnews.example/m/view.php?aid=1488");
        mFragmentArrays.add(promoteFragment);
        mDefaultFragmentAdapter     = new DefaultFragmentAdapter(getSupportFragmentManager(),mFragmentArrays);
        mViewPager.setAdapter(mDefaultFragmentAdapter);
        // On first run no tab is selected yet, so the position-0 branch passes its isSelected
        // check and sets the tabs, the pager and the status bar.
        selectViewPager(0);
    }

    /**返回事件*/
    public void onBackPressed() {
        // The fragment comes from the same list the adapter uses, so the pager's current index
        // picks the matching page.
        Fragment mFragment = mFragmentArrays.get(mViewPager.getCurrentItem());
        // Page 0 always takes the default back action; on pages 1 to 3, which are all YpymFragment
        // instances, the fragment is asked first.
        if(mViewPager.getCurrentItem() != 0 && mFragment != null && mFragment instanceof YpymFragment)
        {
            // A false result means the page did not use the key, so the default back action runs;
            // true consumes it.
            if(!((YpymFragment)mFragment).onWebViewBack())
                super.onBackPressed();
        }else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each bottom tab's root id maps to its page index; clicks from any other view fall
        // through and change nothing.
        switch (v.getId())
        {
            case R.id.hp_news:
                selectViewPager(0);
                break;
            case R.id.hp_serach:
                selectViewPager(1);
                break;
            case R.id.hp_code:
                selectViewPager(2);
                break;
            case R.id.hp_my:
                selectViewPager(3);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request and result code pair is handled. Its "data" extra is passed on only
        // when present, and only to a query page that this screen holds.
        if(requestCode == IActivityCode.START_ACTIVITY_QRCODE && resultCode == 1 && mRetrospectFragment != null){
            if(data.getStringExtra("data") != null){
                mRetrospectFragment.setNumber(data.getStringExtra("data"));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first entry of grantResults is checked, and the length test keeps an empty
        // array from being indexed; a denied or cancelled request does nothing.
        if(requestCode == RetrospectFragment.CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mRetrospectFragment != null){
            //启动摄像头处理
            mRetrospectFragment.openCamera();
        }
    }

    /**ViewPage 标签选择*/
    private void selectViewPager(int position)
    {
        // Each branch first checks the root view of the target tab, so tapping the tab already
        // shown does nothing; any position other than 0, 1 or 2 falls to the last branch and shows
        // page 3.
        if(position == 0)
        {
            if(!mBottomNews.isSelected())
            {
                mBottomNews.setSelected(true);
                mBottomNewsImage.setSelected(true);
                mBottomNewsText.setSelected(true);
                mBottomSerach.setSelected(false);
                mBottomSerachImage.setSelected(false);
                mBottomSerachText.setSelected(false);
                mBottomCode.setSelected(false);
                mBottomCodeImage.setSelected(false);
                mBottomCodeText.setSelected(false);
                mBottomMy.setSelected(false);
                mBottomMyImage.setSelected(false);
                mBottomMyText.setSelected(false);
                // Passing false switches pages without the scroll animation, so the pager jumps
                // straight to the tapped tab's page.
                mViewPager.setCurrentItem(0,false);
                // Pages 0 and 3 share the color 0xFF23831B with the last argument false; pages 1
                // and 2 use white with true.
                StatusBarCompat.setStatusBarColor(this,0xFF23831B,false);
            }
        }else
        if(position == 1)
        {
            if(!mBottomSerach.isSelected())
            {
                mBottomSerach.setSelected(true);
                mBottomSerachImage.setSelected(true);
                mBottomSerachText.setSelected(true);
                mBottomNews.setSelected(false);
                mBottomNewsImage.setSelected(false);
                mBottomNewsText.setSelected(false);
                mBottomCode.setSelected(false);
                mBottomCodeImage.setSelected(false);
                mBottomCodeText.setSelected(false);
                mBottomMy.setSelected(false);
                mBottomMyImage.setSelected(false);
                mBottomMyText.setSelected(false);
                mViewPager.setCurrentItem(1,false);
                StatusBarCompat.setStatusBarColor(this,Color.WHITE,true);
            }
        }else
        if(position == 2)
        {
            // Same steps as the branches above, for page 2: select its three views, clear the
            // other nine, then move the pager and set the status bar.
            if(!mBottomCode.isSelected())
            {
                mBottomCode.setSelected(true);
                mBottomCodeImage.setSelected(true);
                mBottomCodeText.setSelected(true);
                mBottomNews.setSelected(false);
                mBottomNewsImage.setSelected(false);
                mBottomNewsText.setSelected(false);
                mBottomSerach.setSelected(false);
                mBottomSerachImage.setSelected(false);
                mBottomSerachText.setSelected(false);
                mBottomMy.setSelected(false);
                mBottomMyImage.setSelected(false);
                mBottomMyText.setSelected(false);
                mViewPager.setCurrentItem(2,false);
                StatusBarCompat.setStatusBarColor(this,Color.WHITE,true);
            }

        }else
        {
            if(!mBottomMy.isSelected())
            {
                mBottomMy.setSelected(true);
                mBottomMyImage.setSelected(true);
                mBottomMyText.setSelected(true);
                mBottomNews.setSelected(false);
                mBottomNewsImage.setSelected(false);
                mBottomNewsText.setSelected(false);
                mBottomSerach.setSelected(false);
                mBottomSerachImage.setSelected(false);
                mBottomSerachText.setSelected(false);
                mBottomCode.setSelected(false);
                mBottomCodeImage.setSelected(false);
                mBottomCodeText.setSelected(false);
                // Only initView and onClick call selectViewPager, and no page-change listener is
                // set on the pager here, so these selected states follow tab taps alone.
                mViewPager.setCurrentItem(3,false);
                StatusBarCompat.setStatusBarColor(this,0xFF23831B,false);
            }
        }
    }
}
