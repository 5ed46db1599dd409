/*
 * Drives HomepageActivity_171009 through Robolectric against the test HTTP server. The tests cover
 * bottom-button paging and status-bar colour, how the page WebViews route tel, sms and other links
 * and the back key, and the news page's channel tabs, article list, avatar and logout. Each test
 * builds a fresh activity with start(). Page fragments are reached through the pager's adapter by
 * index, and web() unwraps the SDK WebView to the platform one, whose shadow records loads and
 * history. The test that swaps SERVER_PROPERTY puts sServer's base back in finally, so later tests
 * talk to sServer again.
 */
package com.torvivio.agricultural;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.WebView;
import com.torvivio.agricultural.activity.ChannelActivity;
import com.torvivio.agricultural.activity.HomepageActivity_171009;
import com.torvivio.agricultural.activity.LoginActivity;
import com.torvivio.agricultural.activity.SerachActivity;
import com.torvivio.agricultural.activity.WebViewActivity;
import com.torvivio.agricultural.view.CircleImageView;
import com.yuqianhao.view.TabLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomepageActivity_171009, which no live screen opens, started by the host directly. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestSupport {

    /**
     * setup() runs create, start, postCreate and resume and makes the activity visible, so the
     * pager's fragments get their views before a test reads them.
     */
    private static ActivityController<HomepageActivity_171009> start() {
        return Robolectric.buildActivity(HomepageActivity_171009.class,
                new Intent(RuntimeEnvironment.getApplication(), HomepageActivity_171009.class)).setup();
    }

    /**
     * The tests read getView() of what getItem returns, so they need getItem to hand back the
     * fragment the pager already attached; a fresh instance would have no view.
     */
    private static Fragment pageFragment(HomepageActivity_171009 activity, int index) {
        ViewPager pager = activity.findViewById(R.id.hp_viewpage);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /**
     * The page fragment's root view is the SDK WebView, and its getView() is cast to the platform
     * WebView. Only that platform WebView has a Robolectric shadow that records the last loaded
     * URL, the client and the back steps.
     */
    private static ShadowWebView web(HomepageActivity_171009 activity, int page) {
        return shadowOf((android.webkit.WebView) ((WebView) pageFragment(activity, page).getView()).getView());
    }

    @Test
    public void bottomButtonsSwitchPagesMarkTheButtonAndColourTheStatusBar() {
        HomepageActivity_171009 activity = start().get();
        ViewPager pager = activity.findViewById(R.id.hp_viewpage);
        int[] buttons = {R.id.hp_news, R.id.hp_serach, R.id.hp_code, R.id.hp_my};
        int[] texts = {R.id.hp_news_text, R.id.hp_serach_text, R.id.hp_code_text, R.id.hp_my_text};
        // Pages 0 and 3 expect the green bar, and pages 1 and 2 expect the white bar.
        int[] colours = {0xFF23831B, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF23831B};
        // The screen opens on page 0, so visiting 1, 2 and 3 first makes every click an actual
        // page change, and the final 0 checks the way back.
        for (int page : new int[] {1, 2, 3, 0}) {
            activity.findViewById(buttons[page]).performClick();
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < 4; i++) {
                assertEquals(i == page, activity.findViewById(texts[i]).isSelected());
            }
            assertEquals(colours[page], activity.getWindow().getStatusBarColor());
            boolean light = (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
            // The light flag (dark icons) must be on exactly for the white colour. Page 2, for
            // example, expects white and the flag set, while page 3 expects green and the flag
            // cleared.
            assertEquals(colours[page] == 0xFFFFFFFF, light);
        }
        // Every page has been shown by now, so each WebView has loaded its start address.
        assertEquals("https://www.farmnews.example/m", web(activity, 1).getLastLoadedUrl());
        assertEquals("http://portal.example", web(activity, 2).getLastLoadedUrl());
        assertEquals("http://www.farmnews.example/m/view.php?aid=1488", web(activity, 3).getLastLoadedUrl());

        // this screen holds no query page, so a scan's result or the camera grant is left alone
        shadowOf(activity).callOnActivityResult(110, 1, new Intent().putExtra("data", "6901234567892"));
        activity.onRequestPermissionsResult(201, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The activity must not finish or fail on either callback.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void webPagesSendTelAndSmsOutLoadOthersInPlaceAndStepBackOnBack() {
        HomepageActivity_171009 activity = start().get();
        // Showing page 1 first gives its fragment a view, which web() needs.
        activity.findViewById(R.id.hp_serach).performClick();
        ShadowWebView web = web(activity, 1);
        android.webkit.WebView view = (android.webkit.WebView) ((WebView) pageFragment(activity, 1).getView()).getView();

        // Returning true means the client handled the link itself. The spaces are dropped, so
        // "tel:0371 1234" dials "tel:03711234".
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "tel:0371 1234"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:03711234", dial.getDataString());
        web.getWebViewClient().shouldOverrideUrlLoading(view, "sms:106 5800");
        // The sms scheme becomes smsto, again without spaces: "sms:106 5800" gives
        // "smsto:1065800".
        assertEquals("smsto:1065800", shadowOf(activity).getNextStartedActivity().getDataString());

        // Any other URL loads in the same WebView instead of starting an activity.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.farmnews.example/m/list.php");
        assertEquals("https://www.farmnews.example/m/list.php", web.getLastLoadedUrl());
        // the page history a browser keeps; Robolectric's WebView keeps none by itself
        web.pushEntryToHistory("https://www.farmnews.example/m");
        web.pushEntryToHistory("https://www.farmnews.example/m/list.php");
        // With two entries the WebView can go back, so the first back key calls goBack once and
        // keeps the screen open. That leaves no earlier entry, so the second back key finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newsPageShowsAllChannelsListsArticlesAndOpensScreensWithRoundAvatar() {
        // The face address is stored before start so that the news page loads it into the avatar
        // when it is created.
        AgriculturalApplication.getApplication().putValue("face", sServer.getBaseAddress() + "/uploads/face-wang.png");
        ActivityController<HomepageActivity_171009> controller = start();
        HomepageActivity_171009 activity = controller.get();
        View news = pageFragment(activity, 0).getView();
        TabLinearLayout tabs = news.findViewById(R.id.fragment_homepage_linearlayout);
        // The channels and the article list arrive over HTTP, so the test waits for six tabs and a
        // list with ten rows rather than assuming one idle pass is enough.
        idleUntil(() -> tabs.childSize() == 6 && views(news, RecyclerView.class).stream().anyMatch(l -> l.getChildCount() == 10));
        assertEquals("首页", ((TextView) tabs.getChildView(0)).getText().toString());
        assertEquals("政策", ((TextView) tabs.getChildView(1)).getText().toString());
        // The selected first tab is drawn in 0xFF0000CC, and unselected tabs are drawn in
        // 0xFF404040.
        assertEquals(0xFF0000CC, ((TextView) tabs.getChildView(0)).getCurrentTextColor());
        assertEquals(0xFF404040, ((TextView) tabs.getChildView(1)).getCurrentTextColor());
        CircleImageView avatar = news.findViewById(R.id.fragment_homepage_userlogin);
        // A GlideDrawable shows that Glide fetched the face image, not that the default icon is
        // still there.
        idleUntil(() -> avatar.getDrawable() instanceof GlideDrawable);

        // The article list is found by its ten rows, since the page can hold other RecyclerViews.
        RecyclerView list = views(news, RecyclerView.class).stream().filter(l -> l.getChildCount() == 10).findFirst().get();
        list.getChildAt(0).performClick();
        // Opening an article waits for a background step, so the test idles until a started
        // activity appears.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        int[] buttons = {R.id.fragment_homepage_cannal, R.id.fragment_homepage_serachbutton, R.id.fragment_homepage_userlogin};
        Class<?>[] screens = {ChannelActivity.class, SerachActivity.class, LoginActivity.class};
        // getNextStartedActivityForResult removes what it returns, so each check sees only the
        // screen its own click started. No user name is stored yet, so the avatar opens
        // LoginActivity.
        for (int i = 0; i < buttons.length; i++) {
            news.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }

        // logging out forgets the face too, so coming back without a login keeps the default icon
        AgriculturalApplication.getApplication().putValue("userName", "农友小王");
        // Once a user name is stored, the avatar click shows a confirm dialog instead, and its
        // positive button logs out.
        avatar.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AgriculturalApplication.getApplication().getValue("face"));
        // Pausing and resuming makes the page refresh the avatar. With no face stored, it keeps
        // the default drawable.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(avatar.getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void newsPageWithNoChannelsShowsNoTabs() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the property is set.
        HttpServer noChannels = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noChannels.createContext("/", exchange -> {
            // Every path gets the same answer, an empty channel list, so the channel request is
            // answered whatever URL the app builds.
            byte[] body = "{\"channelList\":[]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noChannels.start();
        System.setProperty(AgriculturalApplication.SERVER_PROPERTY, "http://127.0.0.1:" + noChannels.getAddress().getPort());
        try {
            HomepageActivity_171009 activity = start().get();
            // The test waits until the channel request has been answered; otherwise the zero count
            // would pass before any tab could be added.
            idleUntilAnswered();
            assertEquals(0, ((TabLinearLayout) pageFragment(activity, 0).getView().findViewById(R.id.fragment_homepage_linearlayout)).childSize());
        } finally {
            System.setProperty(AgriculturalApplication.SERVER_PROPERTY, sServer.getBaseAddress());
            noChannels.stop(0);
        }
    }
}
