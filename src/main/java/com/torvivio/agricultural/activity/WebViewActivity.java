/*
 * Shows one article in a WebView, loaded from a local file named by the article ID, with a title
 * bar, five configurable bottom buttons and a share popup anchored at the bottom. onCreate takes
 * the article from an application-wide value store, or from the saved-instance bundle after
 * recreation. It then builds the views, WebView, popup and bottom actions in an order where each
 * step uses fields the earlier ones set. Clicks from the title bar, bottom bar and popup all route
 * through the single onClick switch. Shares go through the share SDK with this activity as
 * listener, and the summary copy reads the same local file off the UI thread before copying the
 * result on it.
 */
package com.torvivio.agricultural.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.torvivio.agricultural.AgriculturalApplication;
import com.torvivio.agricultural.R;
import com.torvivio.agricultural.model.ArticleContext;
import com.torvivio.agricultural.model.ButtonClick;
import com.torvivio.agricultural.stdlib.Stdlib;
import com.torvivio.agricultural.stdlib.YActivity;
import com.torvivio.agricultural.stdlib.YThread;
import com.torvivio.agricultural.stdlib.YWindow;
import com.yuqianhao.dialog.BasisDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends YActivity implements View.OnClickListener,UMShareListener {

    private TextView mTitlebarText;
    private ImageView mTitlebarMore;
    private ImageView mTitlebarBack;

    /**
     * Built in initBottomEvent and shown only from the contact button when that button's
     * ButtonClick is the default one.
     */
    private BasisDialog mBottomContactDialog;

    private View mBottomContact;
    private View mBottomPosted;
    private View mBottomCooperation;
    private View mBottomQuery;
    private View mBottomPromote;

    private View mShareCopyContext;
    private View mShareUrlContext;
    private View mShareURL;
    private View mShareWeibo;
    private View mShareWeichatFriends;
    private View mShareWeichat;
    private View mShareQQFriendss;
    private View mShareQQ;
    /**
     * Inflated share layout hosted by mPopupWindow; its eight child views get this activity as
     * click listener.
     */
    private View mDialogView;
    private PopupWindow mPopupWindow;
    private WebView mWebView;
    /**
     * Read from the intent or the saved bundle and written back in onSaveInstanceState; the page
     * itself is loaded from the article ID, not from this value.
     */
    private String mLoadUrl=null;
    /**
     * Source of the title, ID, URL, thumbnail and description for the page and for every share and
     * copy action; it stays null only when onCreate returned early.
     */
    private ArticleContext mArticleContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_webview);
        StatusBarCompat.setStatusBarColor(this,Color.WHITE,true);
        // After recreation the bundle, not the intent, supplies the URL.
        if (savedInstanceState!=null){
            mLoadUrl = savedInstanceState.getString("url");
        }else{
            mLoadUrl = getIntent().getStringExtra("url");
        }
        initData(savedInstanceState);
        // With no article to show, initData has finished the activity and nothing is set up.
        if (mArticleContext == null) {
            return;
        }
        // Order matters: initView assigns mWebView and the bottom views that initWebView and
        // initBottomEvent use, and initDialogView inflates mDialogView before initDialogEvent and
        // initPopupWindow use it.
        initView(savedInstanceState);
        initWebView();
        initDialogView();
        initDialogEvent();
        initPopupWindow();
        initBottomEvent();
    }

    private void initBottomEvent() {
        ArrayList<ButtonClick> clickList = AgriculturalApplication.ButtonClickList;
        // Tags are attached only when exactly five entries exist, matched by position: the first
        // goes to contact, then posted, cooperation, query and promote. With any other count the
        // bottom views keep no tag.
        if (clickList!=null&&clickList.size()==5){
            ArrayList<View> views = new ArrayList<>();
            views.add(mBottomContact);
            views.add(mBottomPosted);
            views.add(mBottomCooperation);
            views.add(mBottomQuery);
            views.add(mBottomPromote);
            int index = 0;
            for (ButtonClick buttonClick : clickList) {
                views.get(index++).setTag(buttonClick);
            }
        }
        // The contact dialog is built whatever the list holds, since a default contact button
        // shows it.
        mBottomContactDialog = new BasisDialog(this);
        mBottomContactDialog.setTitle("联系我们");
        mBottomContactDialog.setContextMessage("您可以通过以下两种方式联系到我们，通过 热线电话 功能可以申请补贴或者补贴申报，或者您有滞销产品可以通过 联系QQ 来获取帮助！");
        // The left button dials the hotline through Stdlib.call and the right one copies the
        // account number to the clipboard; both close the dialog afterwards.
        mBottomContactDialog.setLeftButton("<font color=#0000ff>拨打热线</font>", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Stdlib.call("4001234567");
                mBottomContactDialog.dismiss();
            }
        });
        mBottomContactDialog.setRightButton("<font color=#0000ff>联系QQ</font>", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Stdlib.copyClipboard("123456789");
                showToast("QQ号已经粘贴到您的剪辑版！");
                mBottomContactDialog.dismiss();
            }
        });
    }

    /**
     * Takes the article handed over through the application value store and removes the entry, so
     * it is consumed once; a later recreation rebuilds the article from the bundle instead.
     */
    private void initData(Bundle savedInstanceState) {
        mArticleContext = (ArticleContext) AgriculturalApplication.getApplication().getValue("ArticleContext");
        if (mArticleContext==null&&savedInstanceState==null){
            finish();
        }
        AgriculturalApplication.getApplication().removeValue("ArticleContext");
        // A saved bundle wins over any store value: a fresh ArticleContext is filled from the keys
        // written in onSaveInstanceState.
        if(savedInstanceState!=null){
            mArticleContext = new ArticleContext();
            mArticleContext.setClickLength(savedInstanceState.getString("click"));
            mArticleContext.setContext(savedInstanceState.getString("content"));
            mArticleContext.setCreateDate(savedInstanceState.getString("date"));
            mArticleContext.setTitle(savedInstanceState.getString("title"));
            mArticleContext.setWriteName(savedInstanceState.getString("write"));
            mArticleContext.setID(savedInstanceState.getString("id"));
            // The share URL is not saved; it is rebuilt from the ID, so a saved ID of 42 gives a
            // URL ending in aid=42.
            mArticleContext.setUrl("http://www.portal.example/m/view.php?aid="+mArticleContext.getID());
            mArticleContext.setPictureUrl(savedInstanceState.getString("litpic"));
            mArticleContext.setContentText(savedInstanceState.getString("description"));
        }
    }

    /**
     * Writes the same keys initData reads back, so key names must stay in step between the two
     * methods.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url",mLoadUrl);
        outState.putString("title",mArticleContext.getTitle());
        outState.putString("click",mArticleContext.getClickLength());
        outState.putString("write",mArticleContext.getWriteName());
        outState.putString("date",mArticleContext.getCreateDate());
        outState.putString("content",mArticleContext.getContext());
        outState.putString("id",mArticleContext.getID());
        outState.putString("litpic",mArticleContext.getPictureUrl());
        outState.putString("description",mArticleContext.getContentText());
    }

    private void initWebView() {
        mWebView.setDrawingCacheEnabled(true); //开启Drawing Cache
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // The page is a local file whose path is the application's URL address with the article ID
        // appended, the same path the summary copy reads.
        mWebView.loadUrl("file://"+AgriculturalApplication.getApplication().getUrlAddress()+mArticleContext.getID());
        webSettings.setUseWideViewPort(true);
        //设置其他模式
        webSettings.setDefaultTextEncodingName("gb2312");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        // Returning true keeps the WebView on the article: every link it would follow is passed to
        // Stdlib.openURL instead.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Stdlib.openURL(WebViewActivity.this,url);
                return true;
            }
        });
    }

    private void initPopupWindow() {
        // The true flag makes the popup focusable, so it takes touch and key focus while shown.
        mPopupWindow = new PopupWindow(mDialogView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        // Setting a background drawable, even an empty one, is what lets PopupWindow dismiss on
        // outside touches on older Android releases.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity, undoing the 0.5 dimming applied when the popup is
                // opened.
                YWindow.setWindowBackgroundAlpha(WebViewActivity.this,1.0f);
            }
        });
    }

    /**
     * All eight share targets use the one onClick, which tells them apart by view ID.
     */
    private void initDialogEvent() {
        mShareQQ.setOnClickListener(this);
        mShareQQFriendss.setOnClickListener(this);
        mShareWeichat.setOnClickListener(this);
        mShareWeichatFriends.setOnClickListener(this);
        mShareWeibo.setOnClickListener(this);
        mShareURL.setOnClickListener(this);
        mShareUrlContext.setOnClickListener(this);
        mShareCopyContext.setOnClickListener(this);
    }

    private void initDialogView() {
        // Inflated without a parent because the view belongs to mPopupWindow, not to the activity
        // layout.
        mDialogView = getLayoutInflater().inflate(R.layout.dialog_share, null, false);
        mShareQQ = mDialogView.findViewById(R.id.dialog_share_qq);
        mShareQQFriendss = mDialogView.findViewById(R.id.dialog_share_qqkj);
        mShareWeichat = mDialogView.findViewById(R.id.dialog_share_weichat);
        mShareWeichatFriends = mDialogView.findViewById(R.id.dialog_share_wxpyq);
        mShareWeibo = mDialogView.findViewById(R.id.dialog_share_wb);
        mShareURL = mDialogView.findViewById(R.id.dialog_share_url);
        mShareUrlContext = mDialogView.findViewById(R.id.dialog_share_urlcontext);
        mShareCopyContext = mDialogView.findViewById(R.id.dialog_share_fz);
    }

    private void initView(Bundle savedInstanceState) {
        mWebView = findViewById(R.id.activity_web_webview);
        mTitlebarMore  = findViewById(R.id.titlebar_more);
        mTitlebarBack = findViewById(R.id.titlebar_back);
        mTitlebarText = findViewById(R.id.titlebar_title);
        mTitlebarBack.setOnClickListener(this);
        mTitlebarMore.setOnClickListener(this);
        // The title bar shows the stored article title, not the page's own title.
        mTitlebarText.setText(mArticleContext.getTitle());

        mBottomContact = findViewById(R.id.activity_webview_lianxi);
        mBottomPosted = findViewById(R.id.activity_webview_fabu);
        mBottomCooperation = findViewById(R.id.activity_webview_hezuo);
        mBottomQuery = findViewById(R.id.activity_webview_chaxun);
        mBottomPromote = findViewById(R.id.activity_webview_tuiguang);

        mBottomContact.setOnClickListener(this);
        mBottomPosted.setOnClickListener(this);
        mBottomCooperation.setOnClickListener(this);
        mBottomQuery.setOnClickListener(this);
        mBottomPromote.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One switch handles title bar, bottom bar and share popup clicks by view ID.
        switch (v.getId()){
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.titlebar_more:
                // Dims the window to half opacity before showing the popup; the dismiss listener
                // set in initPopupWindow undoes it.
                YWindow.setWindowBackgroundAlpha(this,0.5f);
                mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                break;
            case R.id.activity_webview_lianxi:
                // c is declared in this case and reassigned in the later ones, as Java scopes a
                // case declaration to the whole switch. A non-default tag opens its own click URL
                // and returns; a default one falls through to the built-in action below.
                ButtonClick c = (ButtonClick) v.getTag();
                if (!c.isDefault()){
                    Stdlib.openURL(this,c.click);
                    return;
                }
                mBottomContactDialog.show();
                break;
            case R.id.activity_webview_tuiguang:
                c = (ButtonClick) v.getTag();
                if (!c.isDefault()){
                    Stdlib.openURL(this,c.click);
                    return;
                }
                Stdlib.openURL(this,"http://www.portal.example/m/view.php?aid=1488");
                break;
            case R.id.activity_webview_hezuo:
                c = (ButtonClick) v.getTag();
                if (!c.isDefault()){
                    Stdlib.openURL(this,c.click);
                    return;
                }
                Stdlib.openURL(this,"http://zs.portal.example/");
                break;
            case R.id.activity_webview_fabu:
                c = (ButtonClick) v.getTag();
                if (!c.isDefault()){
                    Stdlib.openURL(this,c.click);
                    return;
                }
                Stdlib.openURL(this,"http://www.mobile.example/mobile/mobile.php?action=device");
                break;

            case R.id.activity_webview_chaxun:
                c = (ButtonClick) v.getTag();
                if (!c.isDefault()){
                    Stdlib.openURL(this,c.click);
                    return;
                }
                Stdlib.openURL(this,"http://www.query.example/");
                break;

            // Each social share builds a web card from the article URL, thumbnail, title and
            // description, sends it to one target with this activity as callback, and closes the
            // popup; the five share cases differ only in the target constant.
            case R.id.dialog_share_qq:
                UMWeb qweb = new UMWeb(mArticleContext.getUrl());
                qweb.setThumb(new UMImage(this, mArticleContext.getPictureUrl()));
                qweb.setTitle(mArticleContext.getTitle());
                qweb.setDescription(mArticleContext.getContentText());
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(qweb)
                        .setCallback(this)
                        .share();
                mPopupWindow.dismiss();
                break;
            case R.id.dialog_share_qqkj:
                UMWeb qqweb = new UMWeb(mArticleContext.getUrl());
                qqweb.setThumb(new UMImage(this, mArticleContext.getPictureUrl()));
                qqweb.setTitle(mArticleContext.getTitle());
                qqweb.setDescription(mArticleContext.getContentText());
                new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE)
                        .withMedia(qqweb)
                        .setCallback(this)
                        .share();
                mPopupWindow.dismiss();
                break;
            case R.id.dialog_share_weichat:
                UMWeb wxweb = new UMWeb(mArticleContext.getUrl());
                wxweb.setThumb(new UMImage(this, mArticleContext.getPictureUrl()));
                wxweb.setTitle(mArticleContext.getTitle());
                wxweb.setDescription(mArticleContext.getContentText());
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(wxweb)
                        .setCallback(this)
                        .share();
                mPopupWindow.dismiss();
                break;
            case R.id.dialog_share_wxpyq:
                UMWeb wxpyqweb = new UMWeb(mArticleContext.getUrl());
                wxpyqweb.setThumb(new UMImage(this, mArticleContext.getPictureUrl()));
                wxpyqweb.setTitle(mArticleContext.getTitle());
                wxpyqweb.setDescription(mArticleContext.getContentText());
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(wxpyqweb)
                        .setCallback(this)
                        .share();
                mPopupWindow.dismiss();
                break;
            case R.id.dialog_share_wb:
                UMWeb wbweb = new UMWeb(mArticleContext.getUrl());
                wbweb.setThumb(new UMImage(this, mArticleContext.getPictureUrl()));
                wbweb.setTitle(mArticleContext.getTitle());
                wbweb.setDescription(mArticleContext.getContentText());
                new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
                        .withMedia(wbweb)
                        .setCallback(this)
                        .share();
                mPopupWindow.dismiss();
                break;

            case R.id.dialog_share_url:
                Stdlib.copyClipboard(mArticleContext.getUrl());
                showToast("复制成功");
                mPopupWindow.dismiss();
                break;
            case R.id.dialog_share_urlcontext:
                // Title and URL are joined with no separator between them.
                Stdlib.copyClipboard(mArticleContext.getTitle()+mArticleContext.getUrl());
                showToast("复制成功");
                mPopupWindow.dismiss();
                break;
            case R.id.dialog_share_fz:
                // File reading and text extraction run on the thread started here; the clipboard,
                // toast and popup dismissal are posted back through StartUIThread because they
                // touch views.
                YThread.startThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BufferedInputStream reader = new BufferedInputStream(new FileInputStream(AgriculturalApplication.getApplication().getUrlAddress()+mArticleContext.getID()));
                            // The buffer is sized to the file length, so the whole file is
                            // requested in a single read.
                            byte[] tempbytes = new byte[(int) new File(AgriculturalApplication.getApplication().getUrlAddress() + mArticleContext.getID()).length()];
                            reader.read(tempbytes, 0, tempbytes.length);
                            reader.close();
                            // Decoded as gb2312, the same encoding the WebView is told to use.
                            String read = new String(tempbytes, "gb2312");
                            // Text before the content div is dropped. If the marker is missing,
                            // indexOf returns -1 and substring throws, so the catch prints the
                            // trace, nothing is copied and the popup stays open.
                            read = read.substring(read.indexOf("<div class=\"content\">"));
                            String chinese = getChinese(read);
                            // The summary is the bracketed title, the URL, a space, then the
                            // extracted text with each run of three commas removed; for example,
                            // five commas in a row become two.
                            final String result ="【"+mArticleContext.getTitle()+"】"+mArticleContext.getUrl()+" " + chinese.replaceAll(",{3}","");
                            YThread.StartUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    Stdlib.copyClipboard(result);
                                    showToast("复制摘要成功");
                                    mPopupWindow.dismiss();
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    // Collects runs of Chinese characters and punctuation until about 150 characters are gathered
    public static String getChinese(String context) {
        // The class covers CJK ideographs from U+4E00 to U+9FA5 plus full-width punctuation and
        // the ASCII comma, so markup and Latin text split the input into separate runs.
        String patternStr = "([\u4e00-\u9fa5\\！\\,\\。\\（\\）\\《\\》\\“\\”\\？\\：\\；\\【\\】]+)";
        String chinese = "";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(context);
        boolean result = matcher.find();
        // The length is checked before each append, so the result can pass 150: with 140
        // characters gathered and a next run of 30, the method returns 170. With no match it
        // returns an empty string.
        while (result && chinese.length()<150) {
            chinese = chinese + matcher.group(0);
            result = matcher.find();
        }
        return chinese;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so a return from the target app can finish the share
        // and trigger this activity's share callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Nothing is shown when a share begins; only the three outcome callbacks show a toast.
     */
    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        Toast.makeText(this, "分享完成", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        // A null exception message is concatenated as the text null.
        Toast.makeText(this, "分享失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
    }
}
