/*
 * Robolectric tests of the launcher home and the screens it opens, each run against the shared
 * test server sServer. Before every test startHome launches the home and waits until the tab strip
 * holds five channels and the first news page lists 10 articles plus 3 adverts, so each test
 * begins from that loaded state. rows, page and tabColor read the ViewPager's fragments and the
 * tab views; rows keeps only the title texts of article and advert rows, in view order. Tests then
 * tap, swipe or pull and check what is shown, what is requested and which activity is started,
 * building that activity from the captured intent where its own screen is checked.
 */
package com.torvivio.agricultural;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.cjj.MaterialRefreshLayout;
import com.torvivio.agricultural.activity.AdvertisViewActivity;
import com.torvivio.agricultural.activity.ChannelActivity;
import com.torvivio.agricultural.activity.SerachActivity;
import com.torvivio.agricultural.activity.WebViewActivity;
import com.torvivio.agricultural.adapter.ArticleAdapter;
import com.torvivio.agricultural.model.Article;
import com.torvivio.agricultural.model.ArticleContext;
import com.yuqianhao.view.TabLinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home (the LAUNCHER) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {
    /**
     * Kept so a test can recreate or tear down the home; mHome stays the instance from before any
     * recreate.
     */
    private ActivityController<? extends Activity> mHomeController;
    private Activity mHome;
    private TabLinearLayout mTabs;
    private ViewPager mPager;

    @Before
    public void startHome() throws Exception {
        mHomeController = launchHome();
        mHome = mHomeController.get();
        mTabs = mHome.findViewById(R.id.homepage_linearlayout);
        mPager = mHome.findViewById(R.id.homepage_viewpager);
        // 10 + 3 is the first page's ten articles plus the three adverts placed among them.
        idleUntil(() -> mTabs.childSize() == 5 && rows(0).size() == 10 + 3);
    }

    /** The rows the news page at index shows, as their title texts. */
    private List<String> rows(int index) {
        List<String> titles = new ArrayList<>();
        View page = page(index);
        // A page whose fragment has no view yet gives an empty list instead of failing, so
        // idleUntil can poll before the page is built.
        if (page != null) {
            // Filtering by the four title ids keeps one text per row, skipping summaries and other
            // texts in the same rows.
            for (TextView text : views(page.findViewById(R.id.fragment_newslist_list), TextView.class)) {
                if (text.getId() == R.id.item_news_title || text.getId() == R.id.adva_title
                        || text.getId() == R.id.advb_title || text.getId() == R.id.advc_title) {
                    titles.add(text.getText().toString());
                }
            }
        }
        return titles;
    }

    private View page(int index) {
        // Gives null while that page's fragment has no view.
        return ((FragmentPagerAdapter) mPager.getAdapter()).getItem(index).getView();
    }

    private int tabColor(int index) {
        // The text colour tells the selected tab (0xFF0000CC) from the others (0xFF404040).
        return ((TextView) mTabs.getChildView(index)).getCurrentTextColor();
    }

    @Test
    public void startShowsPolicyTabThenTheServersChannelsEachWithItsPage() {
        // Each recorded request is the path followed by its JSON body; the advert list is asked
        // with an empty body at start.
        assertTrue(sServer.getRequests().contains("/Zhihuinongye/getAdvertisingServlet {}"));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < mTabs.childSize(); i++) {
            titles.add(((TextView) mTabs.getChildView(i)).getText().toString());
        }
        // The fixed 政策 tab comes first, then the channels the server sent.
        assertEquals(List.of("政策", "种植", "养殖", "农机", "市场"), titles);
        assertEquals(5, mPager.getAdapter().getCount());
        assertEquals(0xFF0000CC, tabColor(0));
        assertEquals("今年玉米生产者补贴标准公布", rows(0).get(0));

        // the pages that a rotation restores keep their channels
        mHomeController.recreate();
        // The old views are gone after recreate, so this scans the new window for any list that
        // again shows 13 rows, meaning a restored page still loads its channel.
        idleUntil(() -> views(mHomeController.get().getWindow().getDecorView(), RecyclerView.class).stream().anyMatch(list -> list.getChildCount() == 10 + 3));
    }

    @Test
    public void tabTapAndSwipeSwitchPageAndColours() {
        View tab = mTabs.getChildView(2);
        // Taps the centre of tab 2 in the strip's coordinates: x is the tab's left edge plus half
        // its width, y half its height.
        tap(mTabs, tab.getLeft() + tab.getWidth() / 2f, tab.getHeight() / 2f);
        assertEquals(2, mPager.getCurrentItem());
        assertEquals(0xFF0000CC, tabColor(2));
        assertEquals(0xFF404040, tabColor(0));
        // The tap also reports a channel click carrying the channel's name.
        assertTrue(awaitRequest("[点击频道]").contains("\"userChannel\":\"养殖\""));
        // The 养殖 page ends with 2 rows.
        idleUntil(() -> rows(2).size() == 2);

        // A swipe by setCurrentItem must move the tab colours as a tap does.
        mPager.setCurrentItem(1);
        // 10 + 2: the 种植 page's ten articles and two adverts.
        idleUntil(() -> rows(1).size() == 10 + 2);
        assertEquals(0xFF0000CC, tabColor(1));
        assertEquals(0xFF404040, tabColor(2));
    }

    @Test
    public void newsPageShowsCarouselAndListWithAdvertsAndPullsRefreshAndLoadMore() {
        TextView carouselTitle = page(0).findViewById(R.id.fragment_newslist_imgmsg);
        assertEquals("今年玉米生产者补贴标准公布", carouselTitle.getText().toString());
        ViewPager carousel = page(0).findViewById(R.id.fragment_newslist_images);
        idleUntil(() -> carousel.getChildCount() > 0
                && views(carousel, ImageView.class).stream().allMatch(image -> image.getDrawable() instanceof GlideDrawable));
        // Moving the main looper's clock on by 2.5 s lets the carousel advance by itself to the
        // next image, and the title follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("农机购置补贴政策全面实施", carouselTitle.getText().toString());

        // an advert after every ADVERTINGSPCK (3) articles, highest priority first
        List<String> rows = rows(0);
        // With three articles before each advert, rows 0 to 2 are articles, 3 an advert, 4 to 6
        // articles, 7 an advert, 8 to 10 articles and 11 an advert, which makes 13 rows with row
        // 12.
        assertEquals(List.of("优质玉米种子限时优惠", "新款拖拉机展销会", "有机肥料厂家直销"), List.of(rows.get(3), rows.get(7), rows.get(11)));

        MaterialRefreshLayout refresh = page(0).findViewById(R.id.fragment_newslist_swipelayout);
        // Counted before the pull, so the check below proves exactly one more page-1 request.
        int firstPages = count("{\"page\":\"1\",\"tid\":\"51\"}");
        pullDown(refresh);
        idleUntilAnswered();
        assertEquals(firstPages + 1, count("{\"page\":\"1\",\"tid\":\"51\"}"));
        // The refreshed page must rebuild the same rows, adverts in the same places.
        assertEquals(rows, rows(0));

        pullUpAtBottom(refresh);
        awaitRequest("{\"page\":\"2\",\"tid\":\"51\"}");
        // 15 + 3: five page-2 articles join the 13 rows with no new advert, and the first 12 rows
        // stay as they were.
        idleUntil(() -> rows(0).size() == 15 + 3);
        assertEquals(rows.subList(0, 12), rows(0).subList(0, 12));
        assertEquals("农民合作社规范提升行动开展", rows(0).get(17));

        // each return to the page shows page 1 with its adverts, and the carousel its images, once
        for (int i = 0; i < 2; i++) {
            mPager.setCurrentItem(1);
            mPager.setCurrentItem(0);
            // Each return to the page reloads it, so the rows match the page-1 list again and not
            // the 18-row list.
            idleUntilAnswered();
            assertEquals(rows, rows(0));
        }
        // Six swipes forward must leave the pager with 3 child views.
        for (int item = 1; item <= 6; item++) {
            carousel.setCurrentItem(item);
        }
        assertEquals(3, carousel.getChildCount());
        // After the returns, load-more still asks for page 2 (not page 3), one more time.
        int secondPages = count("{\"page\":\"2\",\"tid\":\"51\"}");
        pullUpAtBottom(refresh);
        idleUntil(() -> count("{\"page\":\"2\",\"tid\":\"51\"}") == secondPages + 1);

        // after a swipe back the title and a tap are those of the image shown (position 5 shows image 2)
        carousel.setCurrentItem(5);
        assertEquals("耕地地力保护补贴发放工作启动", carouselTitle.getText().toString());
        views(carousel, ImageView.class).stream().filter(image -> ((Article) image.getTag()).getID().equals("1003")).findFirst().get().performClick();
        idleUntil(() -> shadowOf(mHome).peekNextStartedActivityForResult() != null);
        // The tap stores the article's context in the application under "ArticleContext" before
        // the next screen starts.
        assertEquals("1003", ((ArticleContext) AgriculturalApplication.getApplication().getValue("ArticleContext")).getID());
    }

    @Test
    public void rowBoundAgainKeepsItsNewImageWhenTheOldOneComesLate() throws Exception {
        // Holds back the slow server's answer until the row already shows its new image.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 takes any free port; binding to the loopback address with a backlog of 1 serves
        // the single image request.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Accepts one connection, waits for the latch, then writes a bare HTTP/1.0 response
            // with a PNG body; closing the socket ends the body.
            new Thread(() -> {
                try (Socket socket = slow.accept()) {
                    release.await();
                    OutputStream out = socket.getOutputStream();
                    out.write("HTTP/1.0 200 OK\r\nContent-Type: image/png\r\n\r\n".getBytes());
                    out.write(getClass().getResourceAsStream("/portal/picture.png").readAllBytes());
                } catch (IOException | InterruptedException e) {
                    // not asked, or asked and given up
                }
            }).start();
            ArrayList<Article> articles = new ArrayList<>();
            // The first article's image comes from the slow server, the second from sServer.
            for (String image : new String[] {"http://127.0.0.1:" + slow.getLocalPort() + "/old.png", sServer.getBaseAddress() + "/uploads/new.png"}) {
                Article article = new Article();
                article.setImageUrl(image);
                articles.add(article);
            }
            ArticleAdapter adapter = new ArticleAdapter(mHome, articles);
            ArticleAdapter.ArticleAdapterViewHolder row = (ArticleAdapter.ArticleAdapterViewHolder)
                    adapter.onCreateViewHolder(page(0).findViewById(R.id.fragment_newslist_list), 0);
            // Binding position 0 and then position 1 to the same holder acts out a recycled row:
            // the old image load is started and then replaced.
            adapter.onBindViewHolder(row, 0);
            adapter.onBindViewHolder(row, 1);
            // The new image arrives first, while the old one is still held back.
            idleUntil(() -> row.mImage.getDrawable() instanceof GlideDrawable);
            Drawable shown = row.mImage.getDrawable();
            release.countDown();
            // Runs the main looper for about a second after the release so any late result of the
            // old load has time to reach the row.
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // assertSame checks the very drawable instance is kept, not just an equal-looking one.
            assertSame(shown, row.mImage.getDrawable());
        }
    }

    @Test
    public void carouselArticleThatComesAfterTheHomeIsGoneIsDropped() {
        ViewPager carousel = page(0).findViewById(R.id.fragment_newslist_images);
        idleUntil(() -> carousel.getChildCount() > 0);
        // The click asks the server for the article; the home is then torn down before the answer
        // comes, and idleUntilAnswered must finish without an error.
        views(carousel, ImageView.class).get(0).performClick();
        mHomeController.pause().stop().destroy();
        idleUntilAnswered();
    }

    @Test
    public void rowTapCachesArticleAndOpensItWithTrajectoryAndClick() throws Exception {
        RecyclerView list = page(0).findViewById(R.id.fragment_newslist_list);
        // Child 1 is the second article, id 1002.
        list.getChildAt(1).performClick();
        // The tap sends three requests: the article by aid, a trajectory record naming the article
        // and its channel, and a click count by article name.
        awaitRequest("/apiv/view.php {\"aid\":\"1002\"}");
        assertTrue(awaitRequest("\"userArticle\":\"农机购置补贴政策全面实施\"").contains("\"userChannel\":\"政策\""));
        awaitRequest("/Zhihuinongye/newsClicksServlet {\"articleName\":\"农机购置补贴政策全面实施\"}");
        idleUntil(() -> shadowOf(mHome).peekNextStartedActivityForResult() != null);

        Intent next = shadowOf(mHome).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The article page is cached in a file named by the application's url address plus the
        // article id.
        File cached = new File(AgriculturalApplication.getApplication().getUrlAddress() + "1002");
        // The cached page is read as gb2312, the charset it is stored in.
        String body = new String(Files.readAllBytes(cached.toPath()), Charset.forName("gb2312"));
        assertTrue(body.contains("<div class=\"content\">"));

        WebViewActivity article = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        assertEquals("农机购置补贴政策全面实施", ((TextView) article.findViewById(R.id.titlebar_title)).getText().toString());
        View webView = article.findViewById(R.id.activity_web_webview);
        // The view is the Tencent X5 WebView; under Robolectric getView gives the system WebView,
        // whose last URL must be the cached file.
        assertEquals("file://" + cached.getPath(), shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) webView).getView()).getLastLoadedUrl());
    }

    @Test
    public void advertRowsShowAndOpenTheirPageWhoseTelAndSmsLinksGoOut() {
        RecyclerView list = page(0).findViewById(R.id.fragment_newslist_list);
        // Each entry is the row index, its title id, its text id, then its image ids: row 7 uses
        // the advc layout and row 11 the advb layout with three images.
        int[][] rows = {{3, R.id.adva_title, R.id.adva_context, R.id.adva_image},
                {7, R.id.advc_title, R.id.advc_context, R.id.advc_image},
                {11, R.id.advb_title, R.id.advb_context, R.id.advb_iamgea, R.id.advb_imageb, R.id.advb_imagec}};
        String[] texts = {"高产抗倒伏玉米新品种，购种满十袋送一袋。", "多款大马力拖拉机现场展示，可享农机购置补贴。", "生物有机肥、复合肥、叶面肥，一站配齐。"};
        for (int i = 0; i < rows.length; i++) {
            View advert = list.getChildAt(rows[i][0]);
            assertEquals(texts[i], ((TextView) advert.findViewById(rows[i][2])).getText().toString());
            for (int j = 3; j < rows[i].length; j++) {
                ImageView image = advert.findViewById(rows[i][j]);
                // Every image of the advert must load before the row counts as shown.
                idleUntil(() -> image.getDrawable() instanceof GlideDrawable);
            }
        }
        // Tapping the advert at row 3 passes its title to AdvertisViewActivity as an extra.
        list.getChildAt(3).performClick();
        Intent next = shadowOf(mHome).getNextStartedActivityForResult().intent;
        assertEquals("优质玉米种子限时优惠", next.getStringExtra("_AdvertisViewActivity_webtitle_"));

        AdvertisViewActivity page = Robolectric.buildActivity(AdvertisViewActivity.class, next).setup().get();
        assertEquals("优质玉米种子限时优惠", ((TextView) page.findViewById(R.id.titlebar_title)).getText().toString());
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.activity_advertis_webview)).getView();
        assertEquals("http://www.agri-portal.example/adv/seed.html", shadowOf(web).getLastLoadedUrl());
        // Returning true means the link is handled outside the page; the dial intent drops the
        // space, so "tel:400 123" becomes "tel:400123".
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:400 123"));
        assertEquals("tel:400123", shadowOf(page).getNextStartedActivity().getDataString());
        // An sms link becomes an ACTION_SENDTO intent whose scheme is smsto.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:10086");
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        // An ordinary http link stays in the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.agri-portal.example/adv/more.html");
        assertEquals("http://www.agri-portal.example/adv/more.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void searchListsMatchingArticlesAndOpensOne() {
        mHome.findViewById(R.id.homepage_serachbutton).performClick();
        Intent next = shadowOf(mHome).getNextStartedActivityForResult().intent;
        assertEquals(SerachActivity.class.getName(), next.getComponent().getClassName());
        SerachActivity search = Robolectric.buildActivity(SerachActivity.class, next).setup().get();
        // An empty search only toasts and asks nothing.
        search.findViewById(R.id.activity_serach_button).performClick();
        assertEquals("请您输入您要搜索的内容！", ShadowToast.getTextOfLatestToast());

        ((TextView) search.findViewById(R.id.activity_serach_edittext)).setText("补贴");
        search.findViewById(R.id.activity_serach_button).performClick();
        RecyclerView list = search.findViewById(R.id.activity_serach_list);
        // 补贴 matches six articles; the list is shown once they arrive.
        idleUntil(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        list.getChildAt(0).performClick();
        idleUntil(() -> shadowOf(search).peekNextStartedActivityForResult() != null);
        assertEquals(WebViewActivity.class.getName(), shadowOf(search).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("今年玉米生产者补贴标准公布", ((ArticleContext) AgriculturalApplication.getApplication().getValue("ArticleContext")).getTitle());
    }

    @Test
    public void channelButtonListsTheUsersChannelsAndTapTogglesOne() {
        mHome.findViewById(R.id.fragment_homepage_cannal).performClick();
        Intent next = shadowOf(mHome).getNextStartedActivityForResult().intent;
        assertEquals(ChannelActivity.class.getName(), next.getComponent().getClassName());
        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, next).setup().get();
        RecyclerView list = channels.findViewById(R.id.activity_channel_list);
        // One row for each of the user's five channels; 种植 starts selected.
        assertEquals(5, list.getChildCount());
        assertEquals("种植", ((TextView) list.getChildAt(1).findViewById(R.id.item_channel_text)).getText().toString());
        assertTrue(list.getChildAt(1).findViewById(R.id.item_channel_image).isSelected());

        list.getChildAt(1).performClick();
        idleUntil(() -> !list.getChildAt(1).findViewById(R.id.item_channel_image).isSelected());
        // The tap also stores 0 as the selected flag of the user's channel at index 1.
        assertEquals(0, AgriculturalApplication.getApplication().getUserArray().get(1).getSelected());
        list.getChildAt(1).performClick();
        idleUntil(() -> list.getChildAt(1).findViewById(R.id.item_channel_image).isSelected());
    }

    @Test
    public void backOpensExitDialogWhoseButtonsCancelOrClose() {
        // Back does not finish the home at once; it opens an exit dialog.
        mHome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        button(dialog.getWindow().getDecorView(), "取消").performClick();
        assertFalse(dialog.isShowing());
        assertFalse(mHome.isFinishing());

        mHome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出").performClick();
        assertTrue(mHome.isFinishing());
    }
}
