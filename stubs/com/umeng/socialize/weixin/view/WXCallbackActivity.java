// Stand-in for the Umeng social SDK's WeChat callback screen, which can't be had here. No
// WeChat client is installed, so there is never an answer to hand on: it just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
