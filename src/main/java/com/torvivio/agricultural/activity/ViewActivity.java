/*
 * Shows one article and lets the user share it from a popup at the bottom of the screen. The
 * article comes from an ArticleContext left in the application store under "ArticleContext", or
 * after recreation is rebuilt from the bundle that onSaveInstanceState wrote. The title, author
 * line and HTML body are rendered, and images in the body load through URLImageGetter. The
 * title-bar more button opens the popup. Its WeChat, WeChat circle and Weibo entries share a web
 * link through ShareAction, with results reported to this class's UMShareListener methods, while
 * both QQ entries open AuditActivity instead.
 */
package com.torvivio.agricultural.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.torvivio.agricultural.AgriculturalApplication;
import com.torvivio.agricultural.R;
import com.torvivio.agricultural.model.ArticleContext;
import com.torvivio.agricultural.stdlib.IActivityCode;
import com.torvivio.agricultural.stdlib.Stdlib;
import com.torvivio.agricultural.stdlib.URLImageGetter;
import com.torvivio.agricultural.stdlib.YActivity;

import java.io.ByteArrayOutputStream;

public class ViewActivity extends YActivity implements View.OnClickListener, UMShareListener {
    private ImageView mTitlebarBack;
    private ImageView mTitlebarMore;
    private TextView mTitlebarText;
    private TextView mViewTitle;
    private TextView mViewMsg;
    private TextView mViewText;

    private ArticleContext mArticleContext;
    private URLImageGetter mURLImageGetter;

    private PopupWindow mPopupWindow;
    private View mDialogView;

    private View mShareQQ;
    private View mShareQQFriendss;
    private View mShareWeichat;
    private View mShareWeichatFriends;
    private View mShareWeibo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        initView(savedInstanceState);
        initEvent();
        // The share layout must be inflated before its listeners are set and before
        // initPopupWindow wraps it.
        initDialogView();
        initDialogEvent();
        initPopupWindow();
    }

    /**
     * Encodes as PNG first. While the output is larger than 12 << 10 = 12288 bytes, it re-encodes
     * as JPEG at falling quality. The PNG quality argument has no effect, since PNG is lossless.
     */
    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

        int option = 100;
        // Qualities run 100, 99, and so on. After the pass at 2, option becomes 1 and the loop
        // stops, so 2 is the lowest quality tried and the result can still be over 12288 bytes.
        while (baos.toByteArray().length > (12 << 10) && option != 1) {
            baos.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, option, baos);
            option--;
        }

        return baos.toByteArray();

    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    private void initPopupWindow() {
        // The width fills the screen and the height wraps the share layout; the final true makes
        // the popup focusable.
        mPopupWindow = new PopupWindow(mDialogView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        // An empty background drawable goes with outside touchability, because on older platform
        // versions PopupWindow dismisses on outside touches only when a background is set.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    }

    private void initDialogEvent() {
        mShareQQ.setOnClickListener(this);
        mShareQQFriendss.setOnClickListener(this);
        mShareWeichat.setOnClickListener(this);
        mShareWeichatFriends.setOnClickListener(this);
        mShareWeibo.setOnClickListener(this);
    }

    private void initDialogView() {
        mDialogView = getLayoutInflater().inflate(R.layout.dialog_share, null, false);
        mShareQQ = mDialogView.findViewById(R.id.dialog_share_qq);
        mShareQQFriendss = mDialogView.findViewById(R.id.dialog_share_qqkj);
        mShareWeichat = mDialogView.findViewById(R.id.dialog_share_weichat);
        mShareWeichatFriends = mDialogView.findViewById(R.id.dialog_share_wxpyq);
        mShareWeibo = mDialogView.findViewById(R.id.dialog_share_wb);
    }

    private void initView(Bundle savedInstanceState) {
        mTitlebarBack = findViewById(R.id.titlebar_back);
        mTitlebarMore = findViewById(R.id.titlebar_more);
        mTitlebarText = findViewById(R.id.titlebar_title);
        mViewTitle = findViewById(R.id.activity_view_title);
        mViewMsg = findViewById(R.id.activity_view_msg);
        mViewText = findViewById(R.id.activity_view_text);
        // The stored article is removed right after it is read, so this value is used only once.
        mArticleContext = (ArticleContext) AgriculturalApplication.getApplication().getValue("ArticleContext");
        AgriculturalApplication.getApplication().removeValue("ArticleContext");
        // After recreation the bundle replaces any stored value. The link URL is not saved; it is
        // rebuilt from the saved id.
        if (savedInstanceState != null) {
            mArticleContext = new ArticleContext();
            mArticleContext.setClickLength(savedInstanceState.getString("click"));
            mArticleContext.setContext(savedInstanceState.getString("content"));
            mArticleContext.setCreateDate(savedInstanceState.getString("date"));
            mArticleContext.setTitle(savedInstanceState.getString("title"));
            mArticleContext.setWriteName(savedInstanceState.getString("write"));
            mArticleContext.setID(savedInstanceState.getString("id"));
            mArticleContext.setUrl("http://www.farmnews.example/m/view.php?aid=" + mArticleContext.getID());
            mArticleContext.setPictureUrl(savedInstanceState.getString("litpic"));
            mArticleContext.setContentText(savedInstanceState.getString("description"));
        }
        mTitlebarText.setText(mArticleContext.getTitle());
        // The strong tags make Html.fromHtml render the title in bold.
        mViewTitle.setText(Html.fromHtml("<html><strong>" + mArticleContext.getTitle() + "</strong></html>"));
        mViewMsg.setText("作者:" + mArticleContext.getWriteName() + "   点击量:" + mArticleContext.getClickLength() + "    时间:" + mArticleContext.getCreateDate());
        mURLImageGetter = new URLImageGetter(this, mViewText);
        // The body is trimmed through Stdlib.trimHemlHeadContent and then parsed as HTML, with
        // mURLImageGetter supplying drawables for img tags. The null tag handler leaves unknown
        // tags to the default handling.
        mViewText.setText(Html.fromHtml(Stdlib.trimHemlHeadContent(mArticleContext.getContext()), mURLImageGetter, null));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones initView reads. The URL is left out because initView
        // derives it from the id.
        outState.putString("title", mArticleContext.getTitle());
        outState.putString("click", mArticleContext.getClickLength());
        outState.putString("write", mArticleContext.getWriteName());
        outState.putString("date", mArticleContext.getCreateDate());
        outState.putString("content", mArticleContext.getContext());
        outState.putString("id", mArticleContext.getID());
        outState.putString("litpic", mArticleContext.getPictureUrl());
        outState.putString("description", mArticleContext.getContentText());
    }

    private void initEvent() {
        mTitlebarBack.setOnClickListener(this);
        mTitlebarMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both QQ entries open AuditActivity for a result instead of sharing, and they leave
            // the popup open.
            case R.id.dialog_share_qq:
            case R.id.dialog_share_qqkj:
                startActivityForResult(AuditActivity.class, IActivityCode.START_ACTIVITY_AUDIT);
                break;
            case R.id.dialog_share_weichat:
                // Each share builds a web link from the article URL, a thumbnail from the picture
                // URL, and the title and description. The popup closes right after share() is
                // called, before any result reaches onResult, onError or onCancel.
                UMWeb web = new UMWeb(mArticleContext.getUrl());
                UMImage image = new UMImage(this, mArticleContext.getPictureUrl());
                web.setThumb(image);
                web.setTitle(mArticleContext.getTitle());
                web.setDescription(mArticleContext.getContentText());
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(this).share();
                mPopupWindow.dismiss();
                break;
            case R.id.dialog_share_wxpyq:
                UMWeb webCircle = new UMWeb(mArticleContext.getUrl());
                UMImage imageCircle = new UMImage(this, mArticleContext.getPictureUrl());
                webCircle.setThumb(imageCircle);
                webCircle.setTitle(mArticleContext.getTitle());
                webCircle.setDescription(mArticleContext.getContentText());
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(webCircle).setCallback(this).share();
                mPopupWindow.dismiss();

                break;
            case R.id.dialog_share_wb:
                UMWeb wbweb = new UMWeb(mArticleContext.getUrl());
                UMImage wbimage = new UMImage(this, mArticleContext.getPictureUrl());
                wbweb.setThumb(wbimage);
                wbweb.setTitle(mArticleContext.getTitle());
                wbweb.setDescription(mArticleContext.getContentText());
                new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).withMedia(wbweb).setCallback(this).share();
                mPopupWindow.dismiss();
                break;
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.titlebar_more:
                // Anchoring to the decor view places the popup at the bottom centre of the whole
                // window.
                mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets UMShareAPI finish platform share flows; results from the AuditActivity
        // request also pass through here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        Toast.makeText(this, "分享完成", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        // The throwable's message is appended directly, so a null message shows as "null".
        Toast.makeText(this, "分享失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        Toast.makeText(this, "分项取消", Toast.LENGTH_LONG).show();
    }
}
