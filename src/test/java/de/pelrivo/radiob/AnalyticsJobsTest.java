package de.pelrivo.radiob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** analytics.* reach the app's trackers; do-not-track stops AT Internet's hits. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RecordingWebView.class)
public class AnalyticsJobsTest {

    private static final String VIEW = "{\"page\":\"home\",\"chapter1\":\"radio\",\"chapter2\":\"live\",\"customVars\":{\"1\":\"a\",\"x\":\"b\"}}";

    private AppDriver app;
    private MockWebServer collector;

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            app.close();
        }
        collector.shutdown();
    }

    @Test
    public void trackersGetTheCallsAndDoNotTrackIsKept() throws Exception {
        collector = new MockWebServer();
        collector.start(InetAddress.getByName("127.0.0.1"), 5991);
        app = AppDriver.launch();
        assertTrue(app.waitForMainPage(60_000));
        app.pageFinished();

        assertEquals("{}", app.bridge("analytics.atinternetviewappeared", VIEW));
        HttpUrl hit = collector.takeRequest(5, TimeUnit.SECONDS).getRequestUrl();
        assertEquals("/hit", hit.encodedPath());
        assertEquals("radio::live::home", hit.queryParameter("p"));
        assertEquals("a", hit.queryParameter("x1"));

        assertEquals("{\"result\":false}", app.bridge("analytics.getdonottrack", "{}"));
        assertEquals("{}", app.bridge("analytics.setdonottrack", "{\"v\":true}"));
        assertEquals("{\"result\":true}", app.bridge("analytics.getdonottrack", "{}"));
        app.bridge("analytics.atinternetviewappeared", VIEW);
        assertNull(collector.takeRequest(1, TimeUnit.SECONDS));
        app.bridge("analytics.setdonottrack", "{\"v\":false}");
        assertEquals("{\"result\":false}", app.bridge("analytics.getdonottrack", "{}"));
        app.bridge("analytics.atinternetviewappeared", VIEW);
        RecordedRequest again = collector.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("radio::live::home", again.getRequestUrl().queryParameter("p"));

        // the app's other trackers are its own placeholders: their replies as the code gives them
        assertEquals("{}", app.bridge("analytics.matomopageview", "{\"title\":\"Start\",\"path\":\"/start\"}"));
        assertEquals("{}", app.bridge("analytics.bonusevent", "{\"params\":{\"x\":\"1\"}}"));
        assertEquals("{\"msg\":\"App doesn\\u0027t support Firebase Analytics\",\"error\":\"400\"}",
                app.bridge("analytics.firebaseevent", "{\"event\":\"e\"}"));
        assertEquals("{\"msg\":\"IVW not integrated in App\",\"error\":\"400\"}",
                app.bridge("analytics.ivwviewappeared", "{\"category\":\"c\"}"));
        assertEquals("{\"msg\":\"Feature : Usercentrics - Not Implemented for this App.\",\"error\":\"501\"}",
                app.bridge("analytics.getusercentrixconsent", "{\"id\":\"x\"}"));
    }
}
