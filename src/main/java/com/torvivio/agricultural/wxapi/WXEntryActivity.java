package com.torvivio.agricultural.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * Declares no members; all behavior is inherited from WXCallbackActivity.
 */
public class WXEntryActivity extends WXCallbackActivity {
}
