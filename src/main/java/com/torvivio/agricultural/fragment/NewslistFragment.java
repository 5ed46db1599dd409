/*
 * Shows a news feed for the category in tid: an auto-advancing image carousel above a paged
 * article list. onCreateView wires the views and sends the first list page and the carousel
 * request. The list request's onResult either replaces or extends mArticleList, depending on the
 * isRefreshData and isRefreshLoad flags. The carousel request's onResult builds one ImageView per
 * article and starts the timer. ImageHandler drives the carousel on the main thread, the pager
 * listener pauses it during drags and reports manual page changes, and tapping a carousel image
 * fetches that article's full text and opens the viewer.
 */
package com.torvivio.agricultural.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.torvivio.agricultural.AgriculturalApplication;
import com.torvivio.agricultural.R;
import com.torvivio.agricultural.activity.ViewActivity;
import com.torvivio.agricultural.adapter.ArticleAdapter;
import com.torvivio.agricultural.adapter.ImageAdapter;
import com.torvivio.agricultural.model.Article;
import com.torvivio.agricultural.model.ArticleContext;
import com.torvivio.agricultural.request.GetArticleListRequest;
import com.torvivio.agricultural.request.GetArticleViewRequest;
import com.torvivio.agricultural.stdlib.IActivityCode;
import com.torvivio.agricultural.stdlib.YActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IActivityCode supplies START_ACTIVITY_ARTICLEVIEW, which is used unqualified below.
 */
public class NewslistFragment extends Fragment implements View.OnClickListener,IActivityCode {

    /**
     * Each flag blocks a second request of its kind until onResult clears it. onResult lets page 1
     * (a refresh, or any answer while no load more is out) replace the list, and appends a load
     * more's answer.
     */
    private boolean isRefreshData = false, isRefreshLoad = false;
    /**
     * The page shown last. Page 1's answer sets it back to 1, and load-more increments it before
     * sending, so the first load-more sends "2" and the next sends "3".
     */
    private int mPageIndex = 1;

    private ImageHandler mImageHandler;

    private View mRootView;
    private RecyclerView mNewsList;
    private MaterialRefreshLayout mMaterialRefreshLayout;
    private ViewPager mImageViewpager;
    private TextView mImageText;
    private ImageAdapter mImageAdapter;
    /**
     * One past the mImageArray index whose title is showing. onPageSelected sets it from the pager
     * position, and onClick reads mIndex - 1.
     */
    private int mIndex = 1;
    /**
     * Category id sent with every list and carousel request. Set it before onCreateView runs,
     * since the first requests go out from there and from onResume.
     */
    public String tid = "0";

    private GetArticleListRequest mGetArticleListRequest,mImageListRequest;
    private GetArticleViewRequest mGetArticleViewRequest;

    private ArrayList<Article> mArticleList;
    private ArrayList<ImageView> mImageArray;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_newslist, null, false);
        mImageViewpager = mRootView.findViewById(R.id.fragment_newslist_images);
        mImageViewpager.setOnClickListener(this);
        mNewsList = mRootView.findViewById(R.id.fragment_newslist_list);
        // The list never scrolls vertically by itself, so vertical drags are left to the views
        // around it.
        mNewsList.setLayoutManager(new LinearLayoutManager(getActivity()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        mImageText = mRootView.findViewById(R.id.fragment_newslist_imgmsg);

        mArticleList = new ArrayList<Article>();
        // The adapter holds the same mArticleList instance. Clearing or adding to the list
        // followed by notifyDataSetChanged is how rows change.
        final ArticleAdapter mArticleAdapter = new ArticleAdapter(getActivity(),mArticleList);
        mNewsList.setAdapter(mArticleAdapter);

        mMaterialRefreshLayout = mRootView.findViewById(R.id.fragment_newslist_swipelayout);
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                if (!isRefreshData) {
                    // The flag goes up only after the request is sent. onResult lowers it, so
                    // repeated pulls send nothing until the answer arrives.
                    mGetArticleListRequest.startRequest("1",tid);
                    isRefreshData = true;
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                if (!isRefreshLoad) {
                    mGetArticleListRequest.startRequest(String.valueOf(++mPageIndex),tid);
                    isRefreshLoad = true;
                }
            }
        });

//		视图适配
        mImageHandler = new ImageHandler(new WeakReference<>(this));
        mImageArray = new ArrayList<>();

        mImageViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:    //用户正在滑动
                        // handleMessage drops any pending tick before acting, and KEEP_SILENT
                        // posts no new one, so the carousel stays halted while the finger is down.
                        mImageHandler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);   //发信息保持 Handler 消息为零
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:	     //滑动结束，即切换完毕或者加载完毕
                    	// This also fires when an automatic scroll settles, which queues a second
                    	// tick beside the one the handler just posted. The next tick handled
                    	// removes the other, so only one chain of ticks keeps running.
                    	mImageHandler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,ImageHandler.MSG_DELAY);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The title is that of image position % count, the one the pager shows, whichever
                // way it moved.
                mIndex = position % mImageArray.size();
                mImageText.setText(((Article)mImageArray.get(mIndex).getTag()).getTitle());
                mIndex++;
                //通知 Handler 记录新的页号
                mImageHandler.sendMessage(Message.obtain(mImageHandler, ImageHandler.MSG_PAGE_CHANGED, position, 0));
            }
        });
        // Integer.MAX_VALUE / 2 leaves room to page in both directions. The handler's currentItem
        // still starts at 0 until MSG_PAGE_CHANGED arrives.
        mImageViewpager.setCurrentItem(Integer.MAX_VALUE / 2);  //初始处在最中间

        mGetArticleListRequest = new GetArticleListRequest() {
            @Override
            protected void onResult(JSONObject response, String errorMsg) {
                // Page 1 from onCreateView or onResume arrives with both flags false, so it also
                // takes this replace branch.
                if (isRefreshData || !isRefreshLoad) {
                    mMaterialRefreshLayout.finishRefresh();
                    mArticleList.clear();
                    mArticleAdapter.notifyDataSetChanged();
                    mPageIndex = 1;
                    isRefreshData = false;
                }else {
                    isRefreshLoad = false;
                    mMaterialRefreshLayout.finishRefreshLoadMore();
                }
                // A failed answer on the replace branch leaves the list empty, because it was
                // already cleared. A failed load more leaves the list as it was.
                if (response != null) {
                    try {
                        JSONObject data;
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            data = jsonArray.optJSONObject(i);
                            Article article = new Article();
                            // getString throws JSONException for a missing key, which ends the
                            // loop. Articles added before that point stay in the list.
                            article.setID(data.getString("id"));
                            article.setAddTime(data.getString("pubdate"));
                            article.setImageUrl(data.getString("litpic"));
                            article.setText(data.getString("description"));
                            article.setTitle(data.getString("title"));
                            article.setType(0);
                            mArticleList.add(article);
                            // Runs once per parsed article, so rows appear while the loop is still
                            // going.
                            mArticleAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Sent while both flags are false. onResume sends page 1 again, so on first show two
        // page-1 answers each clear and refill the list.
        mGetArticleListRequest.startRequest("1",tid);

        mImageListRequest = new GetArticleListRequest() {
            @Override
            protected void onResult(JSONObject response, String errorMsg) {
                // An answer that comes after the fragment left its activity is dropped.
                if (response != null && getActivity() != null) {
                    JSONObject data;
                    try {
                        // Items are appended to mImageArray, and each one's Article is stored as
                        // its tag for onPageSelected and onClick to read.
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            data = jsonArray.optJSONObject(i);
                            Article article = new Article();
                            article.setID(data.getString("id"));
                            article.setAddTime(data.getString("pubdate"));
                            article.setImageUrl(data.getString("litpic"));
                            article.setText(data.getString("description"));
                            article.setTitle(data.getString("title"));
                            ImageView item = new ImageView(getActivity());
                            item.setScaleType(ImageView.ScaleType.FIT_XY);
                            // Every carousel image shares the fragment's onClick, which opens the
                            // article whose title is showing.
                            item.setOnClickListener(NewslistFragment.this);
                            // The image loads asynchronously into the view, with Glide caching on
                            // disk.
                            Glide.with(getActivity()).load(article.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(item);
                            mImageArray.add(item);
                            item.setTag(article);
                        }
                        // With no items, neither the adapter nor the timer is set up, so
                        // onPageSelected never runs on an empty array.
                        if (mImageArray.size() == 0) {
                            return;
                        }
                        // Shows the first title right away, because onPageSelected has not fired
                        // yet.
                        mImageText.setText(((Article)mImageArray.get(0).getTag()).getTitle());
                        mImageAdapter = new ImageAdapter(mImageArray);
                        mImageViewpager.setAdapter(mImageAdapter);

                        //定时器
                        mImageHandler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mImageListRequest.startImageRequest(tid);

        mGetArticleViewRequest = new GetArticleViewRequest() {
            @Override
            protected void onResult(JSONObject response, String errorMsg) {
                if (response != null && getActivity() != null) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        ArticleContext contexts = new ArticleContext();
                        contexts.setWriteName(data.getString("writer"));
                        contexts.setTitle(data.getString("title"));
                        contexts.setCreateDate(data.getString("pubdate"));
                        contexts.setContext(data.getString("content"));
                        contexts.setClickLength(data.getString("click"));

                        // The parsed article is put in the application store under
                        // "ArticleContext" before the viewer opens. A missing key throws before
                        // either step runs.
                        AgriculturalApplication.getApplication().putValue("ArticleContext",contexts);
                        ((YActivity)getActivity()).startActivityForResult(ViewActivity.class,START_ACTIVITY_ARTICLEVIEW);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the pager view itself are ignored. Only the image items reach the article
        // request.
        if (v.getId() != R.id.fragment_newslist_images) {
            // With 3 images and pager position 7, onPageSelected left mIndex at 7 % 3 + 1 = 2, so
            // this reads image 1, the one whose title is showing.
            Article article = (Article) mImageArray.get(mIndex - 1).getTag();

            mGetArticleViewRequest.startRequest(article.getID());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on every resume without raising isRefreshData. The answer still replaces
        // the list unless a load more is out.
        mGetArticleListRequest.startRequest("1",tid);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The carousel timer stops with its view. The next view's carousel answer starts it again.
        mImageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs the carousel timer on the main thread. It reaches the fragment only through a weak
     * reference and does nothing once the fragment is gone.
     */
    private static class ImageHandler extends Handler {
        /**
         * 请求更新显示的View。
         */
        protected static final int MSG_UPDATE_IMAGE  = 1;
        /**
         * 请求暂停轮播。
         */
        protected static final int MSG_KEEP_SILENT   = 2;
        /**
         * 请求恢复轮播。
         */
        protected static final int MSG_BREAK_SILENT  = 3;
        /**
         * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使下一页的页号出错。
         */
        protected static final int MSG_PAGE_CHANGED  = 4;

        //轮播间隔（毫秒）
        protected static final long MSG_DELAY = 2000;
        /**
         * Pager position the next tick starts from. MSG_PAGE_CHANGED overwrites it, so after a
         * manual swipe to position 40 the next tick shows 41.
         */
        private int currentItem = 0;
        //使用弱引用避免Handler泄露
        private WeakReference<NewslistFragment> weakReference;
        protected ImageHandler(WeakReference<NewslistFragment> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewslistFragment fragment =weakReference.get();
            if (fragment==null) {
                //Fragment已经回收，无需再处理UI了
                return ;
            }
            //检查消息队列并移除未发送的消息，避免发送重复的消息
            if (fragment.mImageHandler.hasMessages(MSG_UPDATE_IMAGE)) {
                // Before any message is handled, a queued tick is removed, so a pause, a resume or
                // a tick never leaves two ticks pending.
                fragment.mImageHandler.removeMessages(MSG_UPDATE_IMAGE);
            }
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    // Example: the recorded position 7 becomes 8. The resulting onPageSelected
                    // then reports 8 back through MSG_PAGE_CHANGED.
                    currentItem++;
                    fragment.mImageViewpager.setCurrentItem(currentItem);
                    //准备下次播放
                    fragment.mImageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_KEEP_SILENT:
                    //只要不发送消息就暂停了
                    break;
                case MSG_BREAK_SILENT:
                    // Resumes after one full delay rather than at once.
                    fragment.mImageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    //记录当前的页号，避免播放的时候页面显示不正确
                    currentItem = msg.arg1;
                    break;
            }
        }
    }
}
