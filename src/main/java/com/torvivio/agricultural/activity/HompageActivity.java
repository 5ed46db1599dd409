/*
 * Builds a news home screen whose horizontal tab strip and ViewPager share one index: as onCreate
 * builds them, tab child i, mChannelArrays entry i, mNewsFragmentlist entry i and pager page i
 * describe the same channel. onCreate first adds a fixed channel, then GetArctypeRequest appends a
 * tab, Channel, ChannelItem and NewsListFragmentEx for each further channel the server returns.
 * Selecting a tab moves the pager, and swiping the pager recolors and scrolls the tabs, through
 * listeners set in initEvent and initView. The top buttons open channel editing, search or login,
 * and the back key opens an exit dialog instead of leaving.
 */
package com.torvivio.agricultural.activity;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvivio.agricultural.AgriculturalApplication;
import com.torvivio.agricultural.R;
import com.torvivio.agricultural.adapter.DefaultFragmentAdapter;
import com.torvivio.agricultural.fragment.NewsListFragmentEx;
import com.torvivio.agricultural.model.Channel;
import com.torvivio.agricultural.model.ChannelItem;
import com.torvivio.agricultural.request.GetArctypeRequest;
import com.torvivio.agricultural.request.UserTrajectory;
import com.torvivio.agricultural.stdlib.IActivityCode;
import com.torvivio.agricultural.stdlib.Stdlib;
import com.torvivio.agricultural.stdlib.YActivity;
import com.torvivio.agricultural.stdlib.YWindow;
import com.yuqianhao.dialog.BasisDialog;
import com.yuqianhao.view.TabHorizontalScrollView;
import com.yuqianhao.view.TabLinearLayout;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**首页*/
public class HompageActivity extends YActivity implements View.OnClickListener,IActivityCode {
    //频道列表请求
    private GetArctypeRequest               mGetArctypeRequest;
    //频道Fragment适配器
    private DefaultFragmentAdapter          mDefaultFragmentAdapter;
    //数据
    private ArrayList<Channel>              mChannelArrays;
    //频道
    private ViewPager                       mViewpager;
    /**
     * Backing list of the adapter; each entry is added together with its tab, so pager page i
     * matches tab child i.
     */
    private ArrayList<NewsListFragmentEx>   mNewsFragmentlist;
    //搜索按钮
    private ImageView                       mSerachButton;
    //导航栏
    private TabHorizontalScrollView         mTabHorizontalScrollView;
    //导航栏内部
    private TabLinearLayout                 mTabLinearLayout;
    //用户登录按钮
     private  ImageView                      mUserLoginButton;
    //频道编辑按钮
    private ImageView                       mCannelButton;
    //退出窗口
    private BasisDialog                     mExitDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The advertising request is started again only when the activity is being recreated from
        // saved state, and this happens before super.onCreate.
        if(savedInstanceState != null)
            AgriculturalApplication.getApplication().startAdvertisRequest();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        initView();
        initEvent();
        // The fixed channel is added before any request result, so it holds tab, channel and page
        // index 0.
        mTabLinearLayout.addView(createTabButton("政策",new Channel("政策","51")));
        //添加ChannelItem链表数据
        AgriculturalApplication.getApplication().getUserArray().clear();
        AgriculturalApplication.getApplication().getUserArray().add(new ChannelItem(0,"政策",0,1));
        NewsListFragmentEx mFragmentNewsList = new NewsListFragmentEx();
        mFragmentNewsList.tid = "51";
        mNewsFragmentlist.add(mFragmentNewsList);
        // The adapter must be told after each append, or the pager will not show the new page. The
        // next line marks tab 0 with the selected color by hand, because no page-selected event
        // fires for the page shown first.
        mDefaultFragmentAdapter.notifyDataSetChanged();
        ((TextView)mTabLinearLayout.getChildView(0)).setTextColor(0xFF0000CC);
        mGetArctypeRequest = new GetArctypeRequest(){
            @Override
            protected void onResult(JSONObject result, String message) {
                if(result != null){
                    try {
                        JSONArray mResult =     result.getJSONArray("channelList");
                        for(int index = 0;index < mResult.length();index++){
                            JSONObject item = mResult.optJSONObject(index);
                            // The titles 政策 and 首页 are skipped so the fixed first channel is not
                            // added twice; the empty branch is what keeps them out.
                            if(item.getString("title").equals("政策") || item.getString("title").equals("首页")){

                            }else
                            {
                                mTabLinearLayout.addView(createTabButton(item.getString("title"),new Channel(item.getString("title"),item.getString("tid"))));
                                NewsListFragmentEx mFragmentNewsList = new NewsListFragmentEx();
                                mFragmentNewsList.tid = item.getString("tid");
                                // ChannelItem ids are the server index plus 1, because 0 belongs
                                // to the fixed channel. Skipped entries still use up an index, so
                                // ids can have gaps: a list of [首页, 政策, 农业] gives 农业 the id 3.
                                AgriculturalApplication.getApplication().getUserArray().add(new ChannelItem(index + 1,item.getString("title"),0,1));
                                mNewsFragmentlist.add(mFragmentNewsList);
                                mDefaultFragmentAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        // A JSONException, such as one raised by a missing title or tid, ends the
                        // loop at that item; channels already appended stay in place.
                        e.printStackTrace();
                    }
                }
            }
        };
        mGetArctypeRequest.startRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so an avatar stored while the login screen was open is shown
        // on return; with no umLogin value, the current image stays.
        if (AgriculturalApplication.getApplication().getValue("umLogin") != null) {
            // The stored value must be a Map holding an iconurl string, or the casts fail.
            Map mUser  = (Map) AgriculturalApplication.getApplication().getValue("umLogin");
            Glide.with(this).load((String) mUser.get("iconurl")).into(mUserLoginButton);
        }
    }

    /**初始化View*/
    private void initView()
    {
        mSerachButton               = findViewById(R.id.homepage_serachbutton);
        mTabHorizontalScrollView    = findViewById(R.id.homepage_scrollview);
        mTabLinearLayout            = findViewById(R.id.homepage_linearlayout);
        mUserLoginButton            = findViewById(R.id.homepage_userlogin);
        mCannelButton               =  findViewById(R.id.fragment_homepage_cannal);
        //ViewPage
        mViewpager                  = findViewById(R.id.homepage_viewpager);
        // Keeps up to 5 pages on each side of the current one attached, so switching between
        // nearby channels does not rebuild their lists.
        mViewpager.setOffscreenPageLimit(5);
        mNewsFragmentlist           = new ArrayList<>();
        mChannelArrays              = new ArrayList<>();
        mDefaultFragmentAdapter     = new DefaultFragmentAdapter<>(getSupportFragmentManager(),mNewsFragmentlist);
        mViewpager.setAdapter(mDefaultFragmentAdapter);
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Every tab is recolored: the one at the new page index gets 0xFF0000CC and all
                // others get 0xFF404040, the same two values the tab strip uses.
                for(int i = 0;i < mTabLinearLayout.childSize();i++){
                    if(i == position){
                        ((TextView)mTabLinearLayout.getChildView(i)).setTextColor(0xFF0000CC);
                    }
                    else{
                        ((TextView)mTabLinearLayout.getChildView(i)).setTextColor(0xFF404040);
                    }
                }
                //一屏显示7个标签
                if(position >= 3 && (position < (mTabLinearLayout.childSize() - 1))){
                    // Each tab is one seventh of the screen width, so the strip scrolls until tab
                    // position-2 sits at its left edge. For example, at 1080 px a tab is 154 px
                    // wide and page 4 scrolls to 308 px. Pages 0 to 2 and the last tab do not
                    // scroll.
                    mTabHorizontalScrollView.smoothScrollTo((position - 2) * (YWindow.getWindowDisplayMetrics(HompageActivity.this).widthPixels / 7),0);
                }
                Stdlib.gc();
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        //退出选项
        mExitDialog = new BasisDialog(this);
        mExitDialog.setTitle("退出");
        mExitDialog.setContextMessage("您确定要退出吗？");
        // The label carries HTML font markup; the dialog is dismissed before finish so it closes
        // before the activity goes away.
        mExitDialog.setLeftButton("<font color=red>退出</font>",new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mExitDialog.dismiss();
                finish();
            }
        });
        mExitDialog.setRightButton("取消",new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mExitDialog.dismiss();
            }
        });
    }

    /**初始化事件*/
    private void initEvent()
    {
        mSerachButton.setOnClickListener(this);
        mUserLoginButton.setOnClickListener(this);
        mCannelButton.setOnClickListener(this);
        mUserLoginButton.setOnClickListener(this);
        //设置导航栏选择事件
        mTabLinearLayout.setOnScrollSelect(new TabLinearLayout.OnScrollSelect(){
            /**TabLinearLayout 选中标签*/
            @Override
            public void onScrollSelect(int position) {
                // Uses the same scroll rule and tab width as onPageSelected.
                if(position >= 3 && (position < (mTabLinearLayout.childSize() - 1))){
                    mTabHorizontalScrollView.smoothScrollTo((position - 2) * (YWindow.getWindowDisplayMetrics(HompageActivity.this).widthPixels / 7),0);
                }
                for(int i = 0;i < mTabLinearLayout.childSize();i++){
                    if(i == position){
                        ((TextView)mTabLinearLayout.getChildView(i)).setTextColor(0xFF0000CC);
                    }
                    else{
                        ((TextView)mTabLinearLayout.getChildView(i)).setTextColor(0xFF404040);
                    }
                }
                // Moving the pager also fires onPageSelected when the page changes, which repeats
                // the recoloring and scrolling for the same position.
                mViewpager.setCurrentItem(position,false);
            }
        });
    }
    /**导航栏创建新的标签 */
    private TextView createTabButton(String name)
    {
        // Unlike the overload below, this adds no Channel and sets no click listener, so a caller
        // using it must keep mChannelArrays and the pager lists in step itself.
        TextView textView = new TextView(this);
        // A width of one seventh of the screen fits seven tabs on screen, and it is the tab width
        // the scroll offsets in initView and initEvent assume.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        //average
        layoutParams.width = YWindow.getWindowDisplayMetrics(this).widthPixels / 7;
        textView.setLayoutParams(layoutParams);
        textView.setText(name);
        textView.setTextColor(0xFF404040);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
    /**导航栏创建新的标签 */
    private TextView createTabButton(String name,Object object)
    {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        //average
        layoutParams.width = YWindow.getWindowDisplayMetrics(this).widthPixels / 7;
        textView.setLayoutParams(layoutParams);
        textView.setText(name);
        // The cast requires a Channel; adding it here keeps mChannelArrays in step with the tab
        // children.
        mChannelArrays.add((Channel)object);
        textView.setTextColor(0xFF404040);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab tap logs the tab's visible text through UserTrajectory with the fixed
                // label [点击频道].
                UserTrajectory.getInstance().startRequest("",((TextView)v).getText().toString(),"[点击频道]");
            }
        });
        return textView;
    }

    /**获取当前标签文字*/
    public String getClickTagText()
    {
        // Returns the text of the tab at the pager's current index, or null when the strip has no
        // child at that index.
        for(int i = 0;i < mTabLinearLayout.childSize();i++){
            if(i == mViewpager.getCurrentItem()){
                return ((TextView)mTabLinearLayout.getChildView(i)).getText().toString();
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.fragment_homepage_cannal:
                startActivityForResult(ChannelActivity.class,START_ACTIVITY_CHANNEL);
                break;
            case R.id.homepage_serachbutton:
                startActivityForResult(SerachActivity.class,START_ACTIVITY_SERACH);
                break;
            case R.id.homepage_userlogin:
                // A missing userName value means nobody is logged in, so login opens directly;
                // otherwise the user must first confirm logging out.
                if(AgriculturalApplication.getApplication().getValue("userName") == null)
                    startActivityForResult(LoginActivity.class,START_ACTIVITY_LOGIN);
                else
                {
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
                    mBuilder.setTitle("注销登录");
                    mBuilder.setMessage("您当前已登录 "+AgriculturalApplication.getApplication().getValue("userName")+" 账号，您是要注销或者切换登录吗？");
                    mBuilder.setPositiveButton("是",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Both stored login values are removed and the avatar is reset to the
                            // default icon before login opens, so a cancelled login leaves the
                            // screen logged out.
                            AgriculturalApplication.getApplication().removeValue("userName");
                            AgriculturalApplication.getApplication().removeValue("umLogin");
                            mUserLoginButton.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_usericon));
                            startActivityForResult(LoginActivity.class,START_ACTIVITY_LOGIN);
                        }
                    });
                    mBuilder.setNegativeButton("否",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mBuilder.create().show();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always opens the exit dialog and consumes the event, so the activity closes
        // only through the dialog's exit button; other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            mExitDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
