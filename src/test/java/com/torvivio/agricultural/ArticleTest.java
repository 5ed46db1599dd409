package com.torvivio.agricultural;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivio.agricultural.activity.WebViewActivity;
import com.torvivio.agricultural.model.ButtonClick;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article screen opened from a home row: sharing, bottom buttons, recreation. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends AppTestSupport {
    private static final String TITLE = "农机购置补贴政策全面实施";
    private static final String URL = "http://www.agri-news.example/m/view.php?aid=1002";

    private ActivityController<WebViewActivity> mController;
    private WebViewActivity mArticle;

    @Before
    public void openArticle() throws Exception {
        // launchHome waits for the adverts, so the list rows are laid out with adverts in place.
        Activity home = launchHome().get();
        idleUntil(() -> {
            RecyclerView list = home.findViewById(R.id.fragment_newslist_list);
            // Waits for at least two rows because row 1 is the one tapped.
            return list != null && list.getChildCount() > 1;
        });
        ((RecyclerView) home.findViewById(R.id.fragment_newslist_list)).getChildAt(1).performClick();
        idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        // The screen is started for a result, so its Intent is taken from the started-for-result
        // queue and built by hand, as Robolectric does not start it.
        mController = Robolectric.buildActivity(WebViewActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup();
        mArticle = mController.get();
    }

    private String clipboard() {
        // Reads the primary clip as text; it fails with a NullPointerException when nothing has
        // been copied yet.
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    private PopupWindow openShare() {
        mArticle.findViewById(R.id.titlebar_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Opening the popup dims the window to 0.5.
        assertEquals(0.5f, mArticle.getWindow().getAttributes().alpha, 0);
        return popup;
    }

    /**
     * Some starts go through the activity and others through the Application context, so both
     * queues are checked, the activity's first.
     */
    private Intent nextStarted() {
        Intent intent = shadowOf(mArticle).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void sharePopupDimsSharesThroughStandInAndCopies() {
        // Each platform pairs by index with the missing-client message in answers.
        int[] platforms = {R.id.dialog_share_qq, R.id.dialog_share_qqkj, R.id.dialog_share_weichat, R.id.dialog_share_wxpyq, R.id.dialog_share_wb};
        String[] answers = {"未安装QQ客户端", "未安装QQ客户端", "未安装微信客户端", "未安装微信客户端", "未安装新浪微博客户端"};
        for (int i = 0; i < platforms.length; i++) {
            PopupWindow popup = openShare();
            popup.getContentView().findViewById(platforms[i]).performClick();
            // Each platform reports that its client is missing, and the failure closes the popup
            // and brings alpha back to 1.0.
            assertEquals("分享失败" + answers[i], ShadowToast.getTextOfLatestToast());
            assertFalse(popup.isShowing());
            assertEquals(1.0f, mArticle.getWindow().getAttributes().alpha, 0);
        }

        openShare().getContentView().findViewById(R.id.dialog_share_url).performClick();
        assertEquals(URL, clipboard());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        openShare().getContentView().findViewById(R.id.dialog_share_urlcontext).performClick();
        // Copying with the text puts the title directly before the address, with nothing between
        // them.
        assertEquals(TITLE + URL, clipboard());

        PopupWindow popup = openShare();
        popup.getContentView().findViewById(R.id.dialog_share_fz).performClick();
        // The summary copy arrives later, so the test waits for its toast before reading the
        // clipboard.
        idleUntil(() -> "复制摘要成功".equals(ShadowToast.getTextOfLatestToast()));
        // The summary is the title in 【】, the address, a space and the start of the article's
        // text; over 150 characters means it holds more than a few words.
        assertTrue(clipboard().startsWith("【" + TITLE + "】" + URL + " 新一轮农机购置补贴政策已经全面实施补贴机具种类进一步扩大"));
        assertTrue(clipboard().length() > 150);
        assertFalse(popup.isShowing());
    }

    @Test
    public void bottomButtonsContactDialogAndAddresses() {
        // The contact button opens a dialog whose buttons are found by their text.
        mArticle.findViewById(R.id.activity_webview_lianxi).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        button(dialog, "拨打热线").performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());

        mArticle.findViewById(R.id.activity_webview_lianxi).performClick();
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "联系QQ").performClick();
        assertEquals("123456789", clipboard());
        assertEquals("QQ号已经粘贴到您的剪辑版！", ShadowToast.getTextOfLatestToast());

        // Each button pairs by index with the address it must open through ACTION_VIEW.
        int[] buttons = {R.id.activity_webview_fabu, R.id.activity_webview_hezuo, R.id.activity_webview_chaxun, R.id.activity_webview_tuiguang};
        String[] addresses = {"http://www.mobile.example/mobile/mobile.php?action=device", "http://zs.portal.example/",
                "http://www.query.example/", "http://www.portal.example/m/view.php?aid=1488"};
        for (int i = 0; i < buttons.length; i++) {
            mArticle.findViewById(buttons[i]).performClick();
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(addresses[i], view.getDataString());
        }

        // The button's tag is its ButtonClick; changing click makes the same button open the new
        // address.
        ButtonClick posted = (ButtonClick) mArticle.findViewById(R.id.activity_webview_fabu).getTag();
        posted.click = "http://www.agri-portal.example/post";
        // The finally puts click back to "default" even if the assertion fails, so the change does
        // not carry into later tests in the same process.
        try {
            mArticle.findViewById(R.id.activity_webview_fabu).performClick();
            assertEquals("http://www.agri-portal.example/post", nextStarted().getDataString());
        } finally {
            posted.click = "default";
        }
    }

    @Test
    public void recreatedArticleScreenKeepsItsArticle() {
        // Recreation rebuilds the activity with the same Intent, which must be enough to show the
        // article again.
        mController.recreate();
        WebViewActivity recreated = mController.get();
        assertFalse(recreated.isFinishing());
        assertEquals(TITLE, ((TextView) recreated.findViewById(R.id.titlebar_title)).getText().toString());
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) recreated.findViewById(R.id.activity_web_webview)).getView();
        // The article loads from the cache file named by its aid, 1002, in the Application's cache
        // folder.
        assertEquals("file://" + AgriculturalApplication.getApplication().getUrlAddress() + "1002", shadowOf(web).getLastLoadedUrl());
        recreated.findViewById(R.id.titlebar_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_share_url).performClick();
        // After recreation the copied address has portal in place of agri-news.
        assertEquals(URL.replace("agri-news", "portal"), clipboard());

        // a fresh start with no article closes the screen
        assertTrue(Robolectric.buildActivity(WebViewActivity.class).setup().get().isFinishing());
    }
}
