/*
 * Builds the home page's channel tabs and news pages from a channel request, keeps the tab strip
 * and the ViewPager in step, and handles the avatar, search and channel buttons. onCreateView
 * inflates the layout, runs initView before initEvent, empties the application's user channel list
 * and then starts the request. Its onResult appends one tab, one Channel and one
 * NewsListFragmentEx per channel, so tab i and page i stand for the same channel. Swiping a page
 * and selecting a tab both recolor every tab and scroll the strip by the same rule, and selecting
 * a tab also moves the pager. onResume reloads the avatar from values stored in the application,
 * and onClick sends the three buttons to other activities or to a logout dialog.
 */
package com.torvivio.agricultural.fragment;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.torvivio.agricultural.AgriculturalApplication;
import com.torvivio.agricultural.R;
import com.torvivio.agricultural.activity.ChannelActivity;
import com.torvivio.agricultural.activity.LoginActivity;
import com.torvivio.agricultural.activity.SerachActivity;
import com.torvivio.agricultural.adapter.DefaultFragmentAdapter;
import com.torvivio.agricultural.model.Channel;
import com.torvivio.agricultural.model.ChannelItem;
import com.torvivio.agricultural.request.GetArctypeRequest;
import com.torvivio.agricultural.request.UserTrajectory;
import com.torvivio.agricultural.stdlib.IActivityCode;
import com.torvivio.agricultural.stdlib.Stdlib;
import com.torvivio.agricultural.stdlib.YActivity;
import com.torvivio.agricultural.stdlib.YWindow;
import com.torvivio.agricultural.view.CircleImageView;
import com.yuqianhao.dialog.BasisDialog;
import com.yuqianhao.view.TabHorizontalScrollView;
import com.yuqianhao.view.TabLinearLayout;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页的Fragment，第一个项
 */

public class NewFragment extends Fragment implements View.OnClickListener, IActivityCode
{
    /**
     * Set in onCreateView before initView runs, because initView looks up every child view in it.
     */
    private View mRootView;
    private TabHorizontalScrollView mTabHorizontalScrollView;
    private TabLinearLayout mTabLinearLayout;
    private ImageView mCannelButton;
    private ViewPager mViewpager;
    /**
     * The list handed to the adapter: entry i is the page for tab i, and both are appended
     * together in onResult.
     */
    private ArrayList<NewsListFragmentEx> mNewsFragmentlist;//设置新闻的容器
    private DefaultFragmentAdapter mDefaultFragmentAdapter;//新闻的适配器
    private CircleImageView userImage;
    private ImageView mSerachButton;
    private GetArctypeRequest mGetArctypeRequest;
    //频道列表容器
    private ArrayList<Channel> mChannelArrays;
    //退出功能开始-------------------------------------------------
    private BasisDialog mExitDialog;
    //退出功能结束-------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated without a parent, so the root's layout_* attributes from XML are not applied
        // here and the container decides its size.
        mRootView = inflater.inflate(R.layout.fragment_homepage , null, false);
        // initView must run first: it creates the adapter used below and the views that initEvent
        // attaches listeners to.
        initView();
        initEvent();


        //当进入新闻页面的时候，清除用户先前选中的频道数据
        AgriculturalApplication.getApplication().getUserArray().clear();
        // The adapter's list is still empty at this point, so this reports zero pages until the
        // request answers.
        mDefaultFragmentAdapter.notifyDataSetChanged();


        //请求网络申请频道
        mGetArctypeRequest = new GetArctypeRequest()
        {
            @Override
            protected void onResult(JSONObject result, String errormsg)
            {
                // A null result means no channels arrived; nothing is added and the strip stays
                // empty.
                if(result!= null)
                {
                    try
                    {
                        // Each element of channelList must hold title and tid. A missing key
                        // throws JSONException, which ends the loop but keeps the channels already
                        // built.
                        JSONArray jsonArray = result.getJSONArray("channelList");
                        for (int i=0; i < jsonArray.length() ; i++ )
                        {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            // createTabButton also appends channelObj to mChannelArrays, so that
                            // list follows tab order.
                            Channel channelObj = new Channel(jsonObject.getString("title"),jsonObject.getString("tid"));
                            mTabLinearLayout.addView(createTabButton(jsonObject.getString("title"), channelObj));

                            // One page per channel, told through tid which channel to load before
                            // the adapter gets it.
                            NewsListFragmentEx NewsFragmentList = new NewsListFragmentEx();
                            //设置频道id
                            NewsFragmentList.tid = jsonObject.getString("tid");

                            //将频道添加到容器收藏
                            //才开始有户没选中之前默认为 0 字段，由于默认需要显示用户选中的频道，所以默认为1， 收藏频道列表学用关键字 1
                            AgriculturalApplication.getApplication().getUserArray().add(new ChannelItem(i , jsonObject.getString("title") , 0, 1));


                            // Appended after its tab, so a reply of three channels gives tabs 0,
                            // 1, 2 that line up one to one with pages 0, 1, 2.
                            mNewsFragmentlist.add(NewsFragmentList);
                            // Called once per channel so the pager's page count grows with each
                            // one.
                            mDefaultFragmentAdapter.notifyDataSetChanged();
                        }

                        //默认选择第一项
                        if (mTabLinearLayout.childSize() > 0)
                        {
                            ((TextView)mTabLinearLayout.getChildView(0)).setTextColor(Color.rgb(0, 0, 204));
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

            }
        };

        //频道请求
        mGetArctypeRequest.startRequest();

        return mRootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A umLogin entry wins over face: when both are stored, only the umLogin icon is loaded.
        if(AgriculturalApplication.getApplication().getValue("umLogin") != null)
        {
            // Unchecked cast: the stored value must be a Map of strings holding an iconurl key.
            Map<String , String> umLogin = (Map<String, String>) AgriculturalApplication.getApplication().getValue("umLogin");

            String iconUrl = umLogin.get("iconurl");
            Glide.with(this).load(iconUrl).into(userImage);
        }
        else if(AgriculturalApplication.getApplication().getValue("face") != null)
        {
            String src = (String) AgriculturalApplication.getApplication().getValue("face");
            // A blank face path such as "  " is skipped and the current avatar stays.
            if (src.trim().length() != 0)
            {
                // Uses a SimpleTarget and sets the drawable on the view by hand in
                // onResourceReady, instead of loading straight into the ImageView.
                Glide.with(this).load(src).into(new SimpleTarget<GlideDrawable>()
                {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation)
                    {
                        userImage.setImageDrawable(resource);
                    }
                });
            }
        }
    }

    //视图初始化
    private void initView()
    {
        //用户登录按钮
        userImage = mRootView.findViewById(R.id.fragment_homepage_userlogin);
        // The avatar shares this fragment's onClick with the search and channel buttons, which
        // initEvent wires up.
        userImage.setOnClickListener(this);

        //搜索按钮
        mSerachButton = mRootView.findViewById(R.id.fragment_homepage_serachbutton);
        //标签可滑动的容器
        mTabHorizontalScrollView = mRootView.findViewById(R.id.fragment_homepage_scrollview);
        //标签容器
        mTabLinearLayout = mRootView.findViewById(R.id.fragment_homepage_linearlayout);
        //频道选择按钮
        mCannelButton = mRootView.findViewById(R.id.fragment_homepage_cannal);

        //ViewPage容器页
        mViewpager = mRootView.findViewById(R.id.fragment_homepage_viewpager);

        //设置最大缓存页
        mViewpager.setOffscreenPageLimit(5);

        //新闻
        mNewsFragmentlist =  new ArrayList<NewsListFragmentEx>();
        //频道
        mChannelArrays = new ArrayList<Channel>();

        //新闻的适配器
        mDefaultFragmentAdapter = new DefaultFragmentAdapter(getChildFragmentManager() , mNewsFragmentlist);
        //第一进入首页，刷新所有新闻
        mViewpager.setAdapter(mDefaultFragmentAdapter);
        //当ViewPage改变的时候
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            // Runs on swipes and on setCurrentItem calls from tab selection. The selected page's
            // tab turns blue (0,0,204) and every other tab turns grey (64,64,64).
            @Override
            public void onPageSelected(int position)
            {
                //当用户滑动ViewPage的页，那么进行设置对应的项模块，超过某个项时进行偏移设置
                for (int j = 0; j < mTabLinearLayout.childSize() ; j ++)
                {
                    if(j == position)
                    {
                        ((TextView)mTabLinearLayout.getChildView(j)).setTextColor(Color.rgb(0, 0, 204));
                    }
                    else
                    {
                        ((TextView)mTabLinearLayout.getChildView(j)).setTextColor(Color.rgb(64, 64, 64));
                    }
                }

                //限制边界，不允许超过当前滑动
                if (position >= 3 && position < mTabLinearLayout.childSize() - 1)
                {
                    // Each tab is widthPixels/7 wide. On a 1080-pixel screen that is 154 per tab,
                    // so selecting page 5 scrolls to (5-2)*154 = 462 and keeps tabs 3 and 4
                    // visible to its left. Pages 0–2 and the last tab leave the scroll where it
                    // is.
                    mTabHorizontalScrollView.smoothScrollTo((position - 2) * (YWindow.getWindowDisplayMetrics(getActivity()).widthPixels/7) , 0);
                }

                //用户滑动屏幕，手动GC操作
                Stdlib.gc();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        mExitDialog = new BasisDialog(getActivity());
        mExitDialog.setTitle("退出");
        mExitDialog.setContextMessage("您确定要退出吗？");
        // The left button closes the dialog and finishes the host activity; the right button only
        // closes the dialog.
        mExitDialog.setLeftButton("<font color=red>退出</font>" , new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mExitDialog.dismiss();
                getActivity().finish();
            }
        });
        mExitDialog.setRightButton("取消" , new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mExitDialog.dismiss();
            }
        });
    }

    //事件初始化
    private void initEvent()
    {
        // Both buttons share onClick, which tells them apart by view id.
        mSerachButton.setOnClickListener(this);
        mCannelButton.setOnClickListener(this);


        // Tab selection mirrors onPageSelected: the same scroll rule and colors, then the pager
        // jumps to the chosen page.
        mTabLinearLayout.setOnScrollSelect(new TabLinearLayout.OnScrollSelect()
        {
            @Override
            public void onScrollSelect(int position)
            {
                //限制边界，不允许超过当前滑动
                if (position >= 3 && position < mTabLinearLayout.childSize() - 1)
                {
                    mTabHorizontalScrollView.smoothScrollTo((position - 2) * (YWindow.getWindowDisplayMetrics(getActivity()).widthPixels/7), 0);
                }

                for (int j = 0; j < mTabLinearLayout.childSize() ; j ++)
                {
                    if(j == position)
                    {
                        ((TextView)mTabLinearLayout.getChildView(j)).setTextColor(Color.rgb(0, 0, 204));
                    }
                    else
                    {
                        ((TextView)mTabLinearLayout.getChildView(j)).setTextColor(Color.rgb(64, 64, 64));
                    }
                }

                // false switches pages without animation. If the page changes, onPageSelected then
                // runs and recolors the tabs again.
                mViewpager.setCurrentItem(position ,false);
            }
        });
    }

    //创建标签文本，不带点击事件
    private TextView createTabButton(String text)
    {
        // Same look as the two-argument version, but with no click listener and nothing added to
        // mChannelArrays.
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.width = YWindow.getWindowDisplayMetrics(getActivity()).widthPixels/7;
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        textView.setTextColor(Color.rgb(64, 64, 64));
        textView.setGravity(Gravity.CENTER);

        return textView;
    }

    //创建标签文本，带点击事件
    private TextView createTabButton(String text , Object channel)
    {
        final TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Width is fixed at a seventh of the screen, overriding WRAP_CONTENT above, so seven tabs
        // fill the screen and the rest are reached by scrolling.
        layoutParams.width = YWindow.getWindowDisplayMetrics(getActivity()).widthPixels/7;
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        // The cast requires channel to be a Channel; anything else throws ClassCastException
        // before the tab is finished.
        mChannelArrays.add((Channel) channel);
        textView.setTextColor(Color.rgb(64, 64, 64));
        textView.setGravity(Gravity.CENTER);

        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each click reports the tab's visible title to UserTrajectory with the label
                // [点击频道].
                UserTrajectory.getInstance().startRequest("" , ((TextView)v).getText().toString() , "[点击频道]");
            }
        });

        return textView;
    }

    /**
     * Returns the title of the tab whose index equals the pager's current page, or null when there
     * are no tabs or the page index is past the last tab.
     */
    public String getClickTagText()
    {
        for (int j = 0; j < mTabLinearLayout.childSize() ; j ++)
        {
            if(j == mViewpager.getCurrentItem())
            {
                return ((TextView)mTabLinearLayout.getChildView(j)).getText().toString();
            }
        }

        return null;
    }

    /**
     * The cases use request codes from IActivityCode, reachable unqualified because the fragment
     * implements it. The host activity must be a YActivity, or the cast throws.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            //频道
            case R.id.fragment_homepage_cannal:
            {
                ((YActivity)getActivity()).startActivityForResult(ChannelActivity.class , START_ACTIVITY_CHANNEL);
                break;
            }

            //搜索框
            case R.id.fragment_homepage_serachbutton:
            {
                ((YActivity)getActivity()).startActivityForResult(SerachActivity.class , START_ACTIVITY_SERACH);
                break;
            }

            //用户头像
            case R.id.fragment_homepage_userlogin:
            {
                // Logged-in state is judged only by a stored userName; without one, the login
                // screen opens directly.
                if(AgriculturalApplication.getApplication().getValue("userName") == null)
                {
                    ((YActivity)getActivity()).startActivityForResult(LoginActivity.class , START_ACTIVITY_LOGIN);
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("注销登录");
                    builder.setMessage("您当前已登录 " + AgriculturalApplication.getApplication().getValue("userName") + " 账号，您是要注销或者切换登录吗？");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // The login keys are removed so that the next onResume does not load
                            // either avatar again.
                            AgriculturalApplication.getApplication().removeValue("userName");
                            AgriculturalApplication.getApplication().removeValue("umLogin");
                            AgriculturalApplication.getApplication().removeValue("face");
                            // Puts the bundled default icon back on the view, since the old avatar
                            // would otherwise stay shown.
                            userImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_usericon));
                            ((YActivity)getActivity()).startActivityForResult(LoginActivity.class , START_ACTIVITY_LOGIN);
                        }
                    });

                    builder.setNegativeButton("否", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }

                break;
            }
        }
    }
}
