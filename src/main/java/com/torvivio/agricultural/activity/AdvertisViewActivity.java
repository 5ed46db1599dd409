/*
 * Shows an advert page in a JavaScript-enabled WebView, with the title and address taken from the
 * starting Intent's extras. Telephone links open the dialer, SMS links open a messaging app, and
 * every other link loads in the same WebView.
 */
package com.torvivio.agricultural.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.torvivio.agricultural.R;
import com.torvivio.agricultural.stdlib.YActivity;

import java.util.regex.Pattern;

/**
 * 广告页：标题栏显示广告标题，网页显示广告地址
 */
public class AdvertisViewActivity extends YActivity {
    /**
     * matches() needs the whole URL to fit, so only URLs that start with tel: qualify.
     */
    public static final Pattern telPattern = Pattern.compile("tel:.*");
    public static final Pattern smsPattern = Pattern.compile("sms:.*");

    private WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertis_view);
        initTitlebar(getIntent().getStringExtra("_AdvertisViewActivity_webtitle_"));
        mWebView = findViewById(R.id.activity_advertis_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        //电话和短信链接交给其他应用，其余链接在本页打开
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Spaces are stripped before parsing, so "tel:400 123" dials "tel:400123".
                if (telPattern.matcher(url).matches()) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.replace(" ", "")));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (smsPattern.matcher(url).matches()) {
                    // Takes the text after the first colon: "sms:138 000" becomes "smsto:138000".
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + url.split(":")[1].replace(" ", ""))));
                } else {
                    view.loadUrl(url);
                }
                // Returning true tells the WebView the app has handled each URL itself, including
                // the ones it passed back to loadUrl.
                return true;
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("_AdvertisViewActivity_weburl_"));
    }
}
