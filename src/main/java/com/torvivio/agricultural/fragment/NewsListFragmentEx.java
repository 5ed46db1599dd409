/*
 * Shows one news channel, picked by tid, as a page with an auto-advancing image carousel above an
 * article list that refreshes on pull-down and loads further pages on pull-up. Three request
 * objects built in onCreateView feed it. The list request fills mArticleList and spreads this
 * channel's ads through it. The image request builds one tagged ImageView per article for the
 * pager. The view request fetches a clicked carousel article, writes its content to a file and
 * opens WebViewActivity. ImageHandler advances the carousel with delayed messages, while the page
 * listener keeps its counter and mIndex in step with swipes; onFragmentVisible uses the requests,
 * so onCreateView must have run first.
 */
package com.torvivio.agricultural.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.torvivio.agricultural.AgriculturalApplication;
import com.torvivio.agricultural.R;
import com.torvivio.agricultural.activity.WebViewActivity;
import com.torvivio.agricultural.adapter.ArticleAdapter;
import com.torvivio.agricultural.adapter.ImageAdapter;
import com.torvivio.agricultural.model.Advertis;
import com.torvivio.agricultural.model.Article;
import com.torvivio.agricultural.model.ArticleContext;
import com.torvivio.agricultural.request.GetArticleListRequest;
import com.torvivio.agricultural.request.GetArticleViewRequest;
import com.torvivio.agricultural.stdlib.IActivityCode;
import com.torvivio.agricultural.stdlib.ViewPagerFragment;
import com.torvivio.agricultural.stdlib.YActivity;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragmentEx extends ViewPagerFragment implements View.OnClickListener, IActivityCode
{
    private MaterialRefreshLayout mMaterialRefreshLayout;
    private RecyclerView mNewsList;
    /**
     * Channel id sent with every list and image request and compared with each ad's channel;
     * onSaveInstanceState keeps it across rebuilds.
     */
    public String tid;
    private ArticleAdapter mArticleAdapter;
    private ArrayList<Article> mArticleList;
    private GetArticleListRequest mGetArticleListRequest;
    private GetArticleViewRequest mGetArticleViewRequest;

    /**
     * True from a pull-down refresh until its answer arrives; it blocks a second refresh and makes
     * onResult replace the list.
     */
    private boolean isRefreshData = false;
    /**
     * True from a load more until its answer arrives; it blocks a second load more while one is
     * pending.
     */
    private boolean isRefreshLoad = false;
    /**
     * Last list page asked for; set back to 1 on refresh or when the page is shown, and raised
     * before each load more.
     */
    private int mPageIndex = 1;
    private ViewPager mImageViewpager;
    /**
     * One ImageView per carousel article, each tagged with its Article; onPageSelected and onClick
     * read them by index.
     */
    private ArrayList<ImageView> mImageArray;
    private ImageAdapter mImageAdapter;
    private ImageHandler mImageHandler;
    private GetArticleListRequest mImageListRequest;
    private TextView mImageText;
    private ArrayList<Article> mTmpArticleList;
    /**
     * Set in onClick, together with the two fields below, before the view request starts; its
     * onResult reads them because the answer itself lacks the picture and summary.
     */
    private String tmpImageURL = null;
    private String mContextText;
    private String mContentID;
    /**
     * One more than the index of the image whose title is shown; starting at 1 makes onClick pick
     * image 0 before any page change.
     */
    private int mIndex = 1;
    private int mAdvIndex = 0;
    /**
     * This channel's ads in sorted order, rebuilt by addAdverti and consumed in order by the list
     * request's insertion loop.
     */
    private ArrayList<Advertis> mAddArrayList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // A page that Android rebuilds, for example after a rotation, gets its channel id back.
        if (savedInstanceState != null) {
            tid = savedInstanceState.getString("tid");
        }
        mRootView = inflater.inflate(R.layout.fragment_newslist, null, false);
        mImageViewpager = mRootView.findViewById(R.id.fragment_newslist_images);
        mImageViewpager.setOnClickListener(this);
        mNewsList = mRootView.findViewById(R.id.fragment_newslist_list);
        // Returning false stops the RecyclerView from scrolling vertically by itself.
        mNewsList.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mImageText = mRootView.findViewById(R.id.fragment_newslist_imgmsg);
        mArticleList = new ArrayList<Article>();
        mTmpArticleList = new ArrayList<Article>();
        mArticleAdapter = new ArticleAdapter(getActivity(), mArticleList);
        mNewsList.setAdapter(mArticleAdapter);

        mMaterialRefreshLayout = mRootView.findViewById(R.id.fragment_newslist_swipelayout);
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A second pull while a refresh answer is pending sends nothing, so only one
                // page-1 request is out at a time.
                if (!isRefreshData) {
                    mPageIndex = 1;
                    mGetArticleListRequest.startRequest("1", tid);
                    isRefreshData = true;
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                if (!isRefreshLoad) {
                    // Pre-increment: from page 1, the first load more asks for "2", the next for
                    // "3".
                    mGetArticleListRequest.startRequest(String.valueOf(++mPageIndex), tid);
                    isRefreshLoad = true;
                }
            }
        });
        // A weak reference does not keep the fragment reachable, so delayed messages still queued
        // for a discarded fragment just return in handleMessage.
        mImageHandler = new ImageHandler(new WeakReference<>(this));
        mImageArray = new ArrayList<ImageView>();
        mImageViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager shows image position % count, whichever way it moved. After each
                // selection, mIndex - 1 is the image whose title is shown.
                mIndex = position % mImageArray.size();
                // For example, position 7 with 3 images gives 7 % 3 = 1, so image 1's title shows
                // and mIndex becomes 2.
                mImageText.setText(((Article) (mImageArray.get(mIndex).getTag())).getTitle());
                mIndex++;
                // Passes the new position so the handler's next advance continues from the page
                // now shown, not from where it was before a swipe.
                mImageHandler.sendMessage(Message.obtain(mImageHandler, ImageHandler.MSG_PAGE_CHANGED, position, 0));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // handleMessage removes any queued MSG_UPDATE_IMAGE before switching on
                        // this message, so the pending advance is dropped and the carousel rests
                        // while dragged.
                        mImageHandler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Once the drag settles, the timer restarts after MSG_DELAY.
                        mImageHandler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
                        break;
                    default:
                        break;
                }
            }
        });
        mImageViewpager.setCurrentItem(Integer.MAX_VALUE / 2);

        mGetArticleListRequest = new GetArticleListRequest() {

            // This mIndex belongs to the list request and hides the fragment's carousel mIndex; it
            // is the list position of the last ad placed, and mLoadIndex counts the ads already
            // placed.
            private int mIndex = 0;
            private int mLoadIndex = 0;

            @Override
            protected void onResult(JSONObject result, String resultStr) {
                // Re-reads this channel's ads so the loop below uses the application's current ad
                // list.
                addAdverti();
                // Page 1 (a refresh, or the reload when the page is shown while no load more is out)
                // replaces the whole list. A load more keeps the articles but drops the ads, so they
                // can be spread again over the longer list.
                if (isRefreshData || !isRefreshLoad) {
                    mMaterialRefreshLayout.finishRefresh();
                    mArticleList.clear();
                    mArticleAdapter.notifyDataSetChanged();
                    isRefreshData = false;
                } else {
                    isRefreshLoad = false;
                    mMaterialRefreshLayout.finishRefreshLoadMore();
                    for (int i = 0; i < mArticleList.size(); i++) {
                        if (mArticleList.get(i) instanceof Advertis) {
                            mArticleList.remove(i);
                            mArticleAdapter.notifyDataSetChanged();
                        }
                    }
                }
                if (result != null) {
                    try {
                        JSONArray array = result.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            Article article = new Article();
                            // getString throws JSONException for a missing key, so one incomplete
                            // item ends parsing, keeping the articles added before it.
                            article.setID(object.getString("id"));
                            article.setAddTime(object.getString("pubdate"));
                            article.setImageUrl(object.getString("litpic"));
                            article.setText(object.getString("description"));
                            article.setTitle(object.getString("title"));
                            article.setType(0);
                            mArticleList.add(article);
                            mArticleAdapter.notifyDataSetChanged();
                        }
                        // Both flags were cleared above for this answer, so the counters reset
                        // unless the other kind of request is still pending; after a reset, ads
                        // are placed again from the top.
                        if (!isRefreshData && !isRefreshLoad) {
                            mIndex = 0;
                            mLoadIndex = 0;
                        }
                        for (int i = 0; i < mArticleList.size(); i++) {
                            if (mArticleList.get(i) instanceof Advertis) {
                                mArticleList.remove(i);
                            }
                        }

                        // Insert the remaining ads every ADVERTINGSPCK articles
                        for (int i = mLoadIndex; i < mAddArrayList.size(); i++) {
                            Advertis advertis = mAddArrayList.get(i);
                            // With a spacing of 5 and 12 articles: the first ad goes in at 5 (size
                            // 13, mIndex 6), the second at 11 (size 14, mIndex 12), and the third
                            // would need 17 > 14, so the loop returns.
                            mIndex = mIndex + AgriculturalApplication.ADVERTINGSPCK;
                            if (mIndex > mArticleList.size()) {
                                // mLoadIndex still points at the first unplaced ad, so a later,
                                // longer list can take the rest.
                                return;
                            }
                            mArticleList.add(mIndex, advertis);
                            mArticleAdapter.notifyDataSetChanged();
                            mIndex++;
                            mLoadIndex++;
                        }
                    } catch (JSONException e) {
                        // On a JSON error the list keeps whatever was added before it.
                        e.printStackTrace();
                    }
                }
            }
        };

        mImageListRequest = new GetArticleListRequest() {
            @Override
            protected void onResult(JSONObject result, String resultStr) {
                // An answer that comes after the fragment left its activity is dropped.
                if (result != null && getActivity() != null) {
                    try {
                        JSONArray array = result.getJSONArray("data");
                        // Each answer replaces the images, and the title shown is image 0's again.
                        mImageArray.clear();
                        mIndex = 1;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            Article article = new Article();
                            article.setID(object.getString("id"));
                            article.setAddTime(object.getString("pubdate"));
                            article.setImageUrl(object.getString("litpic"));
                            article.setText(object.getString("description"));
                            article.setTitle(object.getString("title"));
                            // Glide fills the view through a SimpleTarget when the image is ready,
                            // so each slide is blank until its download ends.
                            final ImageView tempImageView = new ImageView(getActivity());
                            tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            tempImageView.setOnClickListener(NewsListFragmentEx.this);
                            Glide.with(getActivity())
                                    .load(article.getImageUrl())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            tempImageView.setImageDrawable(resource);
                                        }
                                    });
                            mImageArray.add(tempImageView);
                            // The tag carries the Article that onPageSelected and onClick read
                            // back for the title and the article to open.
                            tempImageView.setTag(article);
                        }
                        // With no images, the pager has no adapter and auto-advance never starts.
                        if (mImageArray.size() == 0) {
                            mImageViewpager.setAdapter(null);
                            return;
                        }
                        mImageText.setText(((Article) (mImageArray.get(0).getTag())).getTitle());
                        mImageAdapter = new ImageAdapter(mImageArray);
                        mImageViewpager.setAdapter(mImageAdapter);
                        // Starts the auto-advance after MSG_DELAY; if an earlier chain is still
                        // queued, the next message handled removes duplicates, so chains merge
                        // into one.
                        mImageHandler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        mGetArticleViewRequest = new GetArticleViewRequest() {
            @Override
            protected void onResult(JSONObject result, String resultStr) {
                if (result != null && getActivity() != null) {
                    try {
                        JSONObject object = result.getJSONObject("data");
                        ArticleContext context = new ArticleContext();
                        context.setWriteName(object.getString("writer"));
                        context.setTitle(object.getString("title"));
                        // Picture and summary come from the carousel article saved in onClick, not
                        // from this answer.
                        context.setPictureUrl(tmpImageURL);
                        context.setCreateDate(object.getString("pubdate"));
                        context.setContext(object.getString("content"));
                        context.setUrl("http://news.example/m/view.php?aid=" + mContentID);
                        context.setClickLength(object.getString("click"));
                        context.setContentText(mContextText);
                        context.setID(mContentID);
                        // saveData and the activity start share one try, so an IOException while
                        // saving skips storing the context and opening the page.
                        saveData(context);
                        // The context is handed on through the application's value store under the
                        // key "ArticleContext".
                        AgriculturalApplication.getApplication().putValue("ArticleContext", context);
                        ((YActivity) getActivity()).startActivityForResult(WebViewActivity.class, START_ACTIVITY_ARTICLEVIEW);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        return mRootView;
    }

    @Override
    protected void onFragmentVisible()
    {
        // Each time the fragment becomes visible, the carousel and the first page are requested
        // again, and their answers replace what the page showed.
        mPageIndex = 1;
        mImageListRequest.startImageRequest(tid);
        mGetArticleListRequest.startRequest("1", tid);
        // Refreshes mAddArrayList now; the list answer calls it again before placing ads.
        addAdverti();
    }

    /**
     * Rebuilds mAddArrayList with only the ads whose channel equals tid, sorted by Advertis'
     * natural order; with no ads at all it stays empty and the insertion loop places nothing.
     */
    private void addAdverti() {
        ArrayList<Advertis> advertisArray = AgriculturalApplication.getApplication().getAdvertisArray();
        mAddArrayList = new ArrayList<Advertis>();
        if (advertisArray == null || advertisArray.size() == 0) {
            return;
        } else {
            mAddArrayList.clear();
            for (Advertis advertis : advertisArray) {
                // With a null tid, equals returns false, so no ad is kept.
                if (advertis.getAdvTid().equals(tid)) {
                    mAddArrayList.add(advertis);
                }
            }
            Collections.sort(mAddArrayList);
        }
    }

    @Override
    protected void onFragmentHides() {

    }

    @Override
    public void onClick(View v) {
        // Clicks on the pager itself end here; only the carousel ImageViews, which also use this
        // listener, go on.
        if (v.getId() == R.id.fragment_newslist_images) {
            return;
        }
        // Opens the image whose title is shown rather than reading v's tag: after position 7 with
        // 3 images, mIndex is 2, so image 1 opens.
        Article article = (Article) mImageArray.get(mIndex - 1).getTag();
        tmpImageURL = article.getImageUrl();
        mContextText = article.getText();
        mContentID = article.getID();
        mGetArticleViewRequest.startRequest(article.getID());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back at the start of onCreateView when the fragment is rebuilt.
        outState.putString("tid", tid);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The carousel timer stops with its view. The next view's carousel answer starts it again.
        mImageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Writes an article's content once per ID, to a file named by the ID under the application's
     * URL address, in GB2312; an ID already recorded returns without writing.
     */
    private void saveData(ArticleContext context) throws IOException {
        if (AgriculturalApplication.getApplication().hasURLFile(context.getID())) {
            return;
        }
        AgriculturalApplication.getApplication().addURLFile(context.getID());
        BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(AgriculturalApplication.getApplication().getUrlAddress() + context.getID()), "gb2312"));
        try {
            fw.write(context.getContext());
        } finally {
            // The writer closes even when write throws, and the exception still reaches the
            // caller.
            fw.close();
        }
    }

    /**
     * Handler that drives the carousel on the looper of the thread that creates it; each
     * MSG_UPDATE_IMAGE schedules the next one, so one message keeps the carousel moving until a
     * drag or onDestroyView clears the queue.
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
         * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会出现轮播的图片会是用户滑动前的。
         */
        protected static final int MSG_PAGE_CHANGED  = 4;

        // 轮播间隔时间
        protected static final long MSG_DELAY = 2000;

        private WeakReference<NewsListFragmentEx> weakReference;
        /**
         * Pager position the next advance moves on from; MSG_PAGE_CHANGED sets it and
         * MSG_UPDATE_IMAGE raises it by one.
         */
        private int                                  currentItem = 0;

        protected ImageHandler(WeakReference<NewsListFragmentEx> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewsListFragmentEx fragment = weakReference.get();
            if (fragment == null) {
                // Fragment已经回收，无需再处理UI了
                return;
            }
            // 检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
            if (fragment.mImageHandler.hasMessages(MSG_UPDATE_IMAGE)) {
                fragment.mImageHandler.removeMessages(MSG_UPDATE_IMAGE);
            }
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    currentItem++;
                    // Changing the page calls onPageSelected, which sends MSG_PAGE_CHANGED with
                    // this same position, keeping currentItem in step.
                    fragment.mImageViewpager.setCurrentItem(currentItem);
                    // 准备下次播放
                    fragment.mImageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_KEEP_SILENT:
                    // 只要不发送消息就暂停了
                    break;
                case MSG_BREAK_SILENT:
                    fragment.mImageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // 记录当前的页号，避免播放的时候页面显示不正确。
                    currentItem = msg.arg1;
                    break;
                default:
                    break;
            }
        }
    }
}
