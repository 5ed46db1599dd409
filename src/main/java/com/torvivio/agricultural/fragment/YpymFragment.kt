/*
 * Shows a web page in a Tencent WebView inside a fragment, loading the URL passed to setUrl or a
 * fixed fallback address. setUrl must be called before the view is created, because the page is
 * loaded in onCreateView. Links matching the telephone pattern open the dialer, links matching the
 * SMS pattern open a message composer, and all others load in the same WebView. onWebViewBack lets
 * the host step back through page history.
 */
package com.torvivio.agricultural.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.torvivio.agricultural.R
import com.torvivio.agricultural.activity.AdvertisViewActivity

class YpymFragment : Fragment() {

    private lateinit var webView: WebView
    /**
     * Null until setUrl is called, in which case onCreateView loads the fallback address.
     */
    private var webViewUrl: String? = null

    fun setUrl(url: String) {
        webViewUrl = url
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (inflater != null) {
            val rootView = inflater.inflate(R.layout.fragment_code_ypym, null, false)
            webView = rootView.findViewById<View>(R.id.fragment_ypym_webview) as WebView
            webView.settings.javaScriptEnabled = true
            webView.settings.setAppCacheEnabled(true)
            webView.loadUrl(webViewUrl ?: "http://portal.example")
            webView.settings.useWideViewPort = true
            webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
            webView.settings.databaseEnabled = true
            webView.webViewClient = object : WebViewClient() {

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (AdvertisViewActivity.telPattern.matcher(url!!).matches()) {
                        // Spaces are removed from the whole link before it becomes the dial URI.
                        val uri: Uri = Uri.parse(url.replace(" ".toRegex(), ""))
                        val it: Intent = Intent(Intent.ACTION_DIAL, uri)
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(it)
                    } else if (AdvertisViewActivity.smsPattern.matcher(url).matches()) {
                        // The number is the part after the first ':' of the sms link
                        val uri: Uri = Uri.parse("smsto:" + url.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].replace(" ".toRegex(), ""))
                        val it: Intent = Intent(Intent.ACTION_SENDTO, uri)
                        startActivity(it)
                    } else {
                        view!!.loadUrl(url)
                    }
                    // Returning true for every link stops the WebView from handling it itself, so
                    // ordinary links are loaded explicitly in the else branch.
                    return true
                }
            }

            return rootView
        }
        return null
    }

    /**
     * Returns true when it went back one page, so the caller can consume the back press; webView
     * must already be set by onCreateView.
     */
    fun onWebViewBack(): Boolean {
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
            return true
        } else
            return false
    }
}
