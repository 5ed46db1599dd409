/*
 * Robolectric tests that put each fragment into a bare YActivity and drive it by clicks, pulls and
 * carousel moves, checking what it shows, what it asks of the shared test server sServer and which
 * screen it starts with which request code. host adds the fragment so its view exists as soon as
 * host returns, and started then takes the next activity that host started for a result. The
 * news-list test goes on to build the ViewActivity it started from the captured intent, so that
 * screen is checked with the same article. The last test starts WXEntryActivity by itself and
 * checks only that it finishes.
 */
package com.torvivio.agricultural;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.obsessive.zbar.CaptureActivity;
import com.torvivio.agricultural.activity.AuditActivity;
import com.torvivio.agricultural.activity.SerachActivity;
import com.torvivio.agricultural.activity.ViewActivity;
import com.torvivio.agricultural.fragment.NewslistFragment;
import com.torvivio.agricultural.fragment.RetrospectFragment;
import com.torvivio.agricultural.fragment.SerachFragment;
import com.torvivio.agricultural.model.Article;
import com.torvivio.agricultural.stdlib.YActivity;
import com.torvivio.agricultural.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fragments and screens that no live screen opens, started by the host directly. */
@RunWith(RobolectricTestRunner.class)
public class FragmentsTest extends AppTestSupport {

    /** The app's base activity, as the fragments' host. */
    private static YActivity host(Fragment fragment) {
        // setup runs create, start and resume, so the host is already resumed when the fragment is
        // added to its content frame.
        YActivity activity = Robolectric.buildActivity(YActivity.class).setup().get();
        // commitNow runs the transaction at once rather than posting it, so fragment.getView() is
        // not null for callers that look up views right after host returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    private static ShadowActivity.IntentForResult started(YActivity activity) {
        // This takes the intent off the shadow's queue rather than peeking, so a second call gives
        // the next started activity, or null if there is none.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void newslistRefreshesLoadsPageTwoAndCarouselOpensViewActivity() {
        NewslistFragment fragment = new NewslistFragment();
        // tid picks the channel; "51" is the value the page requests below carry, so the request
        // counts match only this fragment's loads.
        fragment.tid = "51";
        YActivity activity = host(fragment);
        RecyclerView list = fragment.getView().findViewById(R.id.fragment_newslist_list);
        TextView carouselTitle = fragment.getView().findViewById(R.id.fragment_newslist_imgmsg);
        // Waits for the first answers before reading the list and the carousel; the first page
        // brings 10 items and the carousel title of its first image.
        idleUntilAnswered();
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("今年玉米生产者补贴标准公布", carouselTitle.getText().toString());

        // load more asks for page 2, and again after a refresh
        MaterialRefreshLayout refresh = fragment.getView().findViewById(R.id.fragment_newslist_swipelayout);
        // Runs twice: each pass refreshes back to 10 rows, then loads more to reach 15 (10 from
        // page 1 plus 5 from page 2), so pass i must leave exactly i page-2 requests, proving a
        // refresh does not stop the next load-more.
        for (int i = 1; i <= 2; i++) {
            pullDown(refresh);
            idleUntilAnswered();
            assertEquals(10, list.getAdapter().getItemCount());
            pullUpAtBottom(refresh);
            // Copies i into an effectively final local so the lambda below can use it.
            int pages = i;
            idleUntil(() -> count("{\"page\":\"2\",\"tid\":\"51\"}") == pages && list.getAdapter().getItemCount() == 15);
        }
        // a refresh that fails leaves no rows
        System.setProperty(AgriculturalApplication.SERVER_PROPERTY, "http://127.0.0.1:1");
        pullDown(refresh);
        idleUntilAnswered();
        System.setProperty(AgriculturalApplication.SERVER_PROPERTY, sServer.getBaseAddress());
        // getChildCount counts laid-out rows, so 0 shows the failed refresh cleared the list
        // instead of keeping the old page.
        assertEquals(0, list.getChildCount());

        // after a swipe back the title and a tap are those of the image shown (position 3 shows image 0)
        ViewPager carousel = fragment.getView().findViewById(R.id.fragment_newslist_images);
        // Steps one item at a time so each page change is handled in order, ending with a move
        // backward from 4 to 3.
        for (int item : new int[] {1, 2, 3, 4, 3}) {
            carousel.setCurrentItem(item);
        }
        assertEquals("今年玉米生产者补贴标准公布", carouselTitle.getText().toString());
        // The image is found by its Article tag id rather than by child index, so the tap hits the
        // view holding article 1001 whatever order the pager keeps its children in.
        views(carousel, ImageView.class).stream().filter(image -> ((Article) image.getTag()).getID().equals("1001")).findFirst().get().performClick();
        // The click starts the screen only after an answer comes back, hence the wait before
        // taking the intent.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = started(activity);
        assertEquals(103, next.requestCode);
        // The captured intent is replayed into a new ViewActivity, which loads and shows the
        // article itself.
        ActivityController<ViewActivity> controller = Robolectric.buildActivity(ViewActivity.class, next.intent).setup();
        ViewActivity view = controller.get();
        assertEquals("今年玉米生产者补贴标准公布", ((TextView) view.findViewById(R.id.activity_view_title)).getText().toString());
        // Pins only the layout of the meta line: any author, a numeric click count and a time in
        // 2017.
        assertTrue(((TextView) view.findViewById(R.id.activity_view_msg)).getText().toString().matches("作者:.+   点击量:\\d+    时间:2017-.+"));
        TextView body = view.findViewById(R.id.activity_view_text);
        assertTrue(body.getText().toString().startsWith("近日，省农业农村厅"));
        // One ImageSpan means the article body's single picture is shown inline in the text.
        assertEquals(1, ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class).length);

        view.findViewById(R.id.titlebar_more).performClick();
        // The share menu is a popup window, so it is read from the application shadow rather than
        // from the activity's views.
        View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        share.findViewById(R.id.dialog_share_weichat).performClick();
        assertEquals("分享失败未安装微信客户端", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.dialog_share_qq).performClick();
        // The QQ entry does not toast here but starts AuditActivity for a result.
        assertEquals(AuditActivity.class.getName(), shadowOf(view).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // recreate destroys and rebuilds the activity; the title bar must still show the article
        // title after the rebuild.
        controller.recreate();
        assertEquals("今年玉米生产者补贴标准公布", ((TextView) controller.get().findViewById(R.id.titlebar_title)).getText().toString());
    }

    @Test
    public void newslistLeftBeforeItsAnswersDropsThem() {
        NewslistFragment fragment = new NewslistFragment();
        YActivity activity = host(fragment);
        // Removing the fragment right after adding it detaches it while its first requests are
        // still pending; the test passes if those late answers raise nothing.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // the answers come with no activity to show them in, and are dropped
        idleUntilAnswered();
    }

    @Test
    public void retrospectQueryToastsAndQrAsksForCameraOrOpensScanner() {
        RetrospectFragment fragment = new RetrospectFragment();
        YActivity activity = host(fragment);
        // The code query button only toasts and starts nothing.
        fragment.getView().findViewById(R.id.fragment_code_button).performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());

        fragment.getView().findViewById(R.id.fragment_code_qrcode).performClick();
        // Tapping 拒绝 in the explanation dialog must close it without asking the system for the
        // camera permission.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拒绝").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        fragment.getView().findViewById(R.id.fragment_code_qrcode).performClick();
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "授权").performClick();
        assertEquals(RetrospectFragment.CAMERA_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // With the permission already granted, the tap skips the dialog and opens the scanner with
        // request code 110.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        fragment.getView().findViewById(R.id.fragment_code_qrcode).performClick();
        ShadowActivity.IntentForResult next = started(activity);
        assertEquals(110, next.requestCode);
        assertEquals(CaptureActivity.class.getName(), next.intent.getComponent().getClassName());
    }

    @Test
    public void serachFragmentButtonOpensSearch() {
        SerachFragment fragment = new SerachFragment();
        YActivity activity = host(fragment);
        fragment.getView().findViewById(R.id.fragment_serach_button).performClick();
        ShadowActivity.IntentForResult next = started(activity);
        assertEquals(104, next.requestCode);
        assertEquals(SerachActivity.class.getName(), next.intent.getComponent().getClassName());
    }

    @Test
    public void wxEntryActivityStarts() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)).setup().get();
        // Started with a bare intent, WXEntryActivity has finished by the end of setup.
        assertTrue(activity.isFinishing());
    }
}
