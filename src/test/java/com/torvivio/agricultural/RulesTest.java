/*
 * Checks two rules through the running application and two text helpers. A request to any host is
 * sent to the base address held in the SERVER_PROPERTY system property, keeping its path, and is
 * left unchanged once that property is cleared. The article screen's Chinese-text summary and
 * Stdlib's page trim are also checked.
 */
package com.torvivio.agricultural;

import com.torvivio.agricultural.activity.WebViewActivity;
import com.torvivio.agricultural.stdlib.Stdlib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;

/** The rules the app rests on: the server setting and the article text rules. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestSupport {

    @Test
    public void settingMovesRequestsToItsBaseKeepingPathAndUnsetLeavesTheCodesAddress() {
        Request request = new Request.Builder().url("http://www.agri-portal.example:8192/Zhihuinongye/userLoginServlet").build();
        assertEquals(sServer.getBaseAddress() + "/Zhihuinongye/userLoginServlet",
                AgriculturalApplication.getApplication().createRequestCall(request).request().url().toString());
        // The finally block puts sServer's base back, so later tests in the same JVM still find
        // the property set.
        System.clearProperty(AgriculturalApplication.SERVER_PROPERTY);
        try {
            assertEquals(request.url(), AgriculturalApplication.getApplication().createRequestCall(request).request().url());
        } finally {
            System.setProperty(AgriculturalApplication.SERVER_PROPERTY, sServer.getBaseAddress());
        }
    }

    @Test
    public void summaryCollectsChineseRunsUntilAboutOneHundredFiftyCharacters() {
        // Text with no Chinese characters gives the empty string, not null.
        assertEquals("", WebViewActivity.getChinese("<p>abc 123</p>"));
        // full-width commas split runs, ASCII commas and 。！ stay in them
        assertEquals("甲乙丙丁,戊。己！", WebViewActivity.getChinese("<p>甲乙，丙丁,戊。</p><b>己！</b>"));
        String hundred = "农".repeat(100);
        String eighty = "田".repeat(80);
        // The first two runs give 100 + 80 = 180 characters, which passes 150, so the third run of
        // ten is dropped. The 80-character run is kept whole, which shows the length is checked
        // between runs rather than inside one.
        assertEquals(hundred + eighty, WebViewActivity.getChinese(hundred + "<br/>" + eighty + "<br/>" + "麦".repeat(10)));
    }

    @Test
    public void headTrimDropsEverythingBeforeTheContentAndTheRelatedReading() {
        String page = "<html><head><title>标题</title></head><body><div class=\"article\"><div class=\"content\">"
                + "<p>正文</p></div><h2>相关阅读</h2><ul><li>别的</li></ul></div></body></html>";
        // Everything up to the content div's opening tag is removed, and so is the related-reading
        // heading with its list. Only one of the two closing divs after the text remains.
        assertEquals("<p>正文</p></div></body></html>", Stdlib.trimHemlHeadContent(page));
    }
}
