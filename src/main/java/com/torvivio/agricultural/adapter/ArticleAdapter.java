/*
 * Shows a RecyclerView list that mixes news articles with three advertisement layouts, picking
 * each row's layout and binding from the item's own type. Tapping an ad opens AdvertisViewActivity
 * with the ad's title, click URL and security value as extras. Tapping an article copies its
 * description, ID and image URL into adapter fields, logs the click when the host is
 * HompageActivity, and starts the article request. The request's onResult builds an ArticleContext
 * from the response plus those fields, puts it in the application store, caches the body to a file
 * once per ID, then starts WebViewActivity. The tap must therefore come before the result, and the
 * fields always hold the last tapped article.
 */
package com.torvivio.agricultural.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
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
import com.bumptech.glide.request.target.ViewTarget;
import com.torvivio.agricultural.AgriculturalApplication;
import com.torvivio.agricultural.R;
import com.torvivio.agricultural.activity.AdvertisViewActivity;
import com.torvivio.agricultural.activity.HompageActivity;
import com.torvivio.agricultural.activity.WebViewActivity;
import com.torvivio.agricultural.model.Advertis;
import com.torvivio.agricultural.model.Article;
import com.torvivio.agricultural.model.ArticleContext;
import com.torvivio.agricultural.request.GetArticleViewRequest;
import com.torvivio.agricultural.request.NewsClicks;
import com.torvivio.agricultural.request.UserTrajectory;
import com.torvivio.agricultural.stdlib.IActivityCode;
import com.torvivio.agricultural.stdlib.YActivity;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The START_ACTIVITY_ request codes used below are not declared in this class, so they come from
 * the IActivityCode interface.
 */
public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IActivityCode {

    private LayoutInflater mLayoutInflater = null;
    /**
     * Held by reference rather than copied; each item's getType() drives both the layout chosen in
     * onCreateViewHolder and the branch taken in onBindViewHolder.
     */
    private ArrayList<Article> mArticleList = null;
    private Activity mActivity = null;

    /**
     * These three fields are written only by an article row's click listener and read later in
     * onResult, so they describe the most recently tapped article.
     */
    private String mDescription = null;
    private String mContentID = null;
    private String mImageURL = null;
    /**
     * One request object is shared by every article row, and its result handler is defined once in
     * the constructor.
     */
    private GetArticleViewRequest mGetArticleViewRequest = null;

    public ArticleAdapter(Activity activity, ArrayList<Article> articleList) {

        mActivity = activity;
        mArticleList = articleList;
        mLayoutInflater = mActivity.getLayoutInflater();

        mGetArticleViewRequest = new GetArticleViewRequest() {

            @Override
            protected void onResult(JSONObject json, String resultStr) {
                // A null response does nothing. A missing key throws JSONException, which is
                // printed, and WebViewActivity is then not started.
                JSONObject data = null;
                if (json != null) {
                    try {
                        data = json.getJSONObject("data");
                        ArticleContext articleContext = new ArticleContext();
                        articleContext.setWriteName(data.getString("writer"));
                        articleContext.setTitle(data.getString("title"));
                        articleContext.setCreateDate(data.getString("pubdate"));
                        articleContext.setContext(data.getString("content"));
                        articleContext.setClickLength(data.getString("click"));
                        articleContext.setContentText(mDescription);
                        // The page URL is a fixed view address with the stored content ID appended
                        // as the aid parameter.
                        articleContext.setUrl("http://www.agri-news.example/m/view.php?aid=" + mContentID);
                        articleContext.setPictureUrl(mImageURL);
                        articleContext.setID(mContentID);

                        // The store is written before the file save, so it holds the new context
                        // even if saveData then throws.
                        AgriculturalApplication.getApplication().putValue("ArticleContext", articleContext);
                        // An IOException from the save goes to the handler below and skips the
                        // activity start, so a failed write keeps the web view closed.
                        saveData(articleContext);

                        ((YActivity) mActivity).startActivityForResult(WebViewActivity.class, START_ACTIVITY_ARTICLEVIEW);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
    }

    // Caches the article body locally, once per article ID.
    private void saveData(ArticleContext articleContext) throws IOException {
        // An ID already recorded returns at once, so each article's body is written at most once
        // per recorded ID.
        if (AgriculturalApplication.getApplication().hasURLFile(articleContext.getID())) {
            return;
        }

        // The ID is recorded before the file is opened, so a write that throws still makes later
        // calls for that ID return early.
        AgriculturalApplication.getApplication().addURLFile(articleContext.getID());
        // The file path is the URL address with the ID appended directly, and the body is written
        // as GB2312. The file is closed whether or not the write succeeds.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(AgriculturalApplication.getApplication().getUrlAddress() + articleContext.getID()), "gb2312"));
        try {
            writer.write(articleContext.getContext());
        } finally {
            writer.close();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the four types below create a holder; any other view type returns null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case -1:
                viewHolder = new AdvertisLeft(mLayoutInflater.inflate(R.layout.item_adva, parent, false));
                break;
            case -2:
                viewHolder = new AdvertisBig(mLayoutInflater.inflate(R.layout.item_advc, parent, false));
                break;
            case -3:
                viewHolder = new AdvertisThree(mLayoutInflater.inflate(R.layout.item_advb, parent, false));
                break;
            case 0:
                viewHolder = new ArticleAdapterViewHolder(mLayoutInflater.inflate(R.layout.item_news, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Article article = mArticleList.get(position);
        // The branch must match the holder created for the same type in onCreateViewHolder, and
        // the negative types also require the list item to be an Advertis for the cast.
        switch (article.getType()) {
            case -1: {
                AdvertisLeft advA = (AdvertisLeft) holder;
                final Advertis advertis = (Advertis) mArticleList.get(position);

                advA.mContext.setText(advertis.getAdvContext());
                advA.mTitle.setText(advertis.getAdvTitle());
                // The single-image ad layout loads only the first ad image.
                Glide.with(mActivity).load(advertis.getAdvImageA()).into(advA.mImage);

                // A new listener is set on every bind, so a recycled row opens the ad it currently
                // shows.
                advA.mRootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, AdvertisViewActivity.class);
                        intent.putExtra("_AdvertisViewActivity_webtitle_", advertis.getAdvTitle());
                        intent.putExtra("_AdvertisViewActivity_weburl_", advertis.getAdvClickURL());
                        intent.putExtra("_AdvertisViewActivity_security_", advertis.getSecurity());
                        // From Lollipop (API 21) the activity starts with a scene transition
                        // bundle; older versions start without it. Both use the same request code,
                        // so the host's result handling does not depend on the version.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mActivity.startActivityForResult(intent, START_ACTIVITY_ADVERTISACTIVITY, ActivityOptions.makeSceneTransitionAnimation(mActivity).toBundle());
                        } else {
                            mActivity.startActivityForResult(intent, START_ACTIVITY_ADVERTISACTIVITY);
                        }
                    }
                });

                break;
            }

            case -2: {
                // Same binding as type -1 but into the large ad layout.
                AdvertisBig advC = (AdvertisBig) holder;
                final Advertis advertis = (Advertis) mArticleList.get(position);

                advC.mContext.setText(advertis.getAdvContext());
                advC.mTitle.setText(advertis.getAdvTitle());
                Glide.with(mActivity).load(advertis.getAdvImageA()).into(advC.mImage);

                advC.mRootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, AdvertisViewActivity.class);
                        intent.putExtra("_AdvertisViewActivity_webtitle_", advertis.getAdvTitle());
                        intent.putExtra("_AdvertisViewActivity_weburl_", advertis.getAdvClickURL());
                        intent.putExtra("_AdvertisViewActivity_security_", advertis.getSecurity());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mActivity.startActivityForResult(intent, START_ACTIVITY_ADVERTISACTIVITY, ActivityOptions.makeSceneTransitionAnimation(mActivity).toBundle());
                        } else {
                            mActivity.startActivityForResult(intent, START_ACTIVITY_ADVERTISACTIVITY);
                        }
                    }
                });

                break;
            }

            case -3: {
                // The three-image layout loads each of the ad's three images into its own view;
                // title, text and click handling match the other ad types.
                AdvertisThree advB = (AdvertisThree) holder;
                final Advertis advertis = (Advertis) mArticleList.get(position);

                advB.mContext.setText(advertis.getAdvContext());
                advB.mTitle.setText(advertis.getAdvTitle());
                Glide.with(mActivity).load(advertis.getAdvImageA()).into(advB.mImageA);
                Glide.with(mActivity).load(advertis.getAdvImageB()).into(advB.mImageB);
                Glide.with(mActivity).load(advertis.getAdvImageC()).into(advB.mImageC);

                advB.mRootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, AdvertisViewActivity.class);
                        intent.putExtra("_AdvertisViewActivity_webtitle_", advertis.getAdvTitle());
                        intent.putExtra("_AdvertisViewActivity_security_", advertis.getSecurity());
                        intent.putExtra("_AdvertisViewActivity_weburl_", advertis.getAdvClickURL());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mActivity.startActivityForResult(intent, START_ACTIVITY_ADVERTISACTIVITY, ActivityOptions.makeSceneTransitionAnimation(mActivity).toBundle());
                        } else {
                            mActivity.startActivityForResult(intent, START_ACTIVITY_ADVERTISACTIVITY);
                        }
                    }
                });

                break;
            }

            case 0:
                final ArticleAdapterViewHolder articleHolder = (ArticleAdapterViewHolder) holder;
                articleHolder.mTitle.setText(article.getTitle());
                articleHolder.mText.setText(article.getText());
                articleHolder.mAddTime.setText(article.getAddTime());
                // The image skips the memory cache and is kept on disk in both original and
                // transformed form. A custom target sets the drawable on the row's image view. The
                // target is tied to that view, so binding a recycled row cancels its earlier load.
                Glide.with(mActivity).load(article.getImageUrl()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(new ViewTarget<ImageView, GlideDrawable>(articleHolder.mImage) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        articleHolder.mImage.setImageDrawable(resource);
                    }
                });
                articleHolder.mRootView.setOnClickListener(new View.OnClickListener() {

                    // These values are captured when the row is bound, so the tap reports the item
                    // shown at bind time, not whatever the list holds later.
                    private String contentID = article.getID();
                    private String imageurl = article.getImageUrl();
                    private String description = article.getText();
                    private String mArticleTitle = article.getTitle();

                    @Override
                    public void onClick(View v) {

                        // onResult reads these shared fields after the response arrives; a second
                        // tap before then overwrites them, and the later article's description, ID
                        // and image URL are used.
                        mDescription = description;
                        mContentID = contentID;
                        mImageURL = imageurl;

                        // Click tracking runs only when the host is HompageActivity. A missing
                        // userName value is sent as an empty string, together with the host's
                        // current tag text and the article title.
                        if (mActivity instanceof HompageActivity) {
                            UserTrajectory.getInstance().startRequest(
                                    AgriculturalApplication.getApplication().getValue("userName") == null ? "" : AgriculturalApplication.getApplication().getValue("userName").toString(), ((HompageActivity) mActivity).getClickTagText(),
                                    mArticleTitle);
                            NewsClicks.getInstance().startRequest(mArticleTitle);
                        }
                        // The response is handled by the onResult defined in the constructor.
                        mGetArticleViewRequest.startRequest(article.getID());
                    }
                });

                break;

            // Types not listed leave the holder unbound.
            default:
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is the view type, so it feeds onCreateViewHolder's switch; for
        // example an item of type -3 gets an AdvertisThree holder.
        return mArticleList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mArticleList.size();
    }

    /**
     * Holder for type 0 news rows; child views are looked up once per inflated row, and the root
     * view takes the click listener.
     */
    public static class ArticleAdapterViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImage = null;
        public TextView mTitle = null;
        public TextView mText = null;
        public TextView mAddTime = null;
        public View mRootView = null;

        public ArticleAdapterViewHolder(View itemView) {
            super(itemView);

            mImage = itemView.findViewById(R.id.item_news_image);
            mTitle = itemView.findViewById(R.id.item_news_title);
            mText = itemView.findViewById(R.id.item_news_text);
            mAddTime = itemView.findViewById(R.id.item_news_date);
            mRootView = itemView;
        }
    }

    /**
     * Holder for type -2 rows inflated from item_advc.
     */
    public static class AdvertisBig extends RecyclerView.ViewHolder {

        public ImageView mImage = null;
        public TextView mTitle = null;
        public TextView mContext = null;
        public View mRootView = null;

        public AdvertisBig(View itemView) {
            super(itemView);

            mImage = itemView.findViewById(R.id.advc_image);
            mTitle = itemView.findViewById(R.id.advc_title);
            mContext = itemView.findViewById(R.id.advc_context);
            mRootView = itemView;
        }
    }

    /**
     * Holder for type -1 rows inflated from item_adva.
     */
    public static class AdvertisLeft extends RecyclerView.ViewHolder {

        public ImageView mImage = null;
        public TextView mTitle = null;
        public TextView mContext = null;
        public View mRootView = null;

        public AdvertisLeft(View itemView) {
            super(itemView);

            mImage = itemView.findViewById(R.id.adva_image);
            mTitle = itemView.findViewById(R.id.adva_title);
            mContext = itemView.findViewById(R.id.adva_context);
            mRootView = itemView;
        }
    }

    /**
     * Holder for type -3 rows inflated from item_advb, with three image views.
     */
    public static class AdvertisThree extends RecyclerView.ViewHolder {

        public ImageView mImageA = null;
        public ImageView mImageB = null;
        public ImageView mImageC = null;
        public TextView mTitle = null;
        public TextView mContext = null;
        public View mRootView = null;

        public AdvertisThree(View itemView) {
            super(itemView);

            mImageA = itemView.findViewById(R.id.advb_iamgea);
            mImageB = itemView.findViewById(R.id.advb_imageb);
            mImageC = itemView.findViewById(R.id.advb_imagec);
            mTitle = itemView.findViewById(R.id.advb_title);
            mContext = itemView.findViewById(R.id.advb_context);
            mRootView = itemView;
        }
    }
}
