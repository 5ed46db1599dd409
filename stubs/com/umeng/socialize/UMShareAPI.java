// Stand-in for the Umeng social SDK, which can't be had here. No platform client (QQ, WeChat,
// Weibo) is installed or reachable, so every sign-in answers at once with an error saying so.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static UMShareAPI sInstance;

    private UMShareAPI() {
    }

    // One shared instance serves every activity
    public static synchronized UMShareAPI get(Activity activity) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onError(platform, 0, new Throwable(notInstalled(platform)));
        }
    }

    // Nothing was started, so no result is awaited
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // "未安装QQ客户端" and the like: the client app the platform needs
    static String notInstalled(SHARE_MEDIA platform) {
        if (platform == null) {
            return "未选择平台";
        }
        switch (platform) {
            case QQ:
            case QZONE:
                return "未安装QQ客户端";
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "未安装微信客户端";
            default:
                return "未安装新浪微博客户端";
        }
    }
}
