/*
 * Tests the in-app browser through the page bridge. AppDriver.launch starts the app with the
 * RecordingWebView shadow. bridge sends system.* commands and returns their JSON replies. JS_CALLS
 * collects the javascript: URLs sent back to the page. The single test opens the browser with
 * callbacks, headers and a user agent, then simulates a navigation through the WebViewClient. It
 * closes the browser three ways: through its JavaScript interface, with system.closeappbrowser,
 * and with the close button.
 */
package de.pelrivo.radiob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import de.pelrivo.webapp.library.R;

/** The in-app browser, opened and closed by the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RecordingWebView.class)
public class AppBrowserJobsTest {

    /**
     * Stays null if launch throws, which tearDown checks before closing.
     */
    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void openNavigateAndClose() throws Exception {
        app = AppDriver.launch();
        // waitForMainPage returns false after 60 000 ms without the main page, which fails the
        // test here.
        assertTrue(app.waitForMainPage(60_000));
        app.pageFinished();
        // Both views are looked up once, and the same instances are checked after each open and
        // close.
        View browser = app.activity.findViewById(R.id.app_browser);
        WebView web = app.activity.findViewById(R.id.web_alt_webview);

        // A single open passes every option: url, title, three callback names, a custom header, a
        // user agent and the close button.
        assertEquals("{\"status\":\"ok\"}", app.bridge("system.openappbrowser", "{\"url\":\"https://example.org/a\",\"title\":\"Hilfe\","
                + "\"callback\":\"onCb\",\"appBrowserClosedCallback\":\"onClosed\",\"urlChangedCallback\":\"onUrl\","
                + "\"customHeader\":{\"X-Test\":\"1\"},\"useragent\":\"TestAgent/1\",\"showClose\":true}"));
        assertEquals(View.VISIBLE, browser.getVisibility());
        // The shadow records the last URL given to loadUrl and the headers passed with it.
        assertEquals("https://example.org/a", shadowOf(web).getLastLoadedUrl());
        assertEquals(Map.of("X-Test", "1"), shadowOf(web).getLastAdditionalHttpHeaders());
        assertEquals("TestAgent/1", web.getSettings().getUserAgentString());

        // the web view follows a link: the page hears of the new URL, the title replaces "loading"
        WebViewClient client = shadowOf(web).getWebViewClient();
        String next = "https://example.org/b";
        // false means the WebView loads the link itself rather than handing it to the app.
        assertFalse(client.shouldOverrideUrlLoading(web, request(next)));
        // The calls come in the order a WebView makes them, and idle runs the JavaScript posted in
        // response.
        client.onPageStarted(web, next, null);
        client.onPageFinished(web, next);
        AppDriver.idle();
        // The URL reaches the page as a quoted JSON string with its slashes escaped as \/.
        assertTrue(AppDriver.JS_CALLS.toString(), AppDriver.JS_CALLS.contains("javascript:onUrl(\"https:\\/\\/example.org\\/b\")"));
        assertEquals("Hilfe", ((TextView) app.activity.findViewById(R.id.web_alt_header_text)).getText().toString());

        // the page in the browser closes it through its JS interface
        AppDriver.JS_CALLS.clear();
        // The interface is registered under the name KonsoleWebview. Reflection calls
        // konsoleWebviewClose on it with "done", since its class is not referenced here.
        Object konsole = shadowOf(web).getJavascriptInterface("KonsoleWebview");
        konsole.getClass().getMethod("konsoleWebviewClose", String.class).invoke(konsole, "done");
        AppDriver.idle();
        // "done" is passed unquoted to both callbacks.
        assertTrue(AppDriver.JS_CALLS.toString(), AppDriver.JS_CALLS.contains("javascript:onCb(done)"));
        assertTrue(AppDriver.JS_CALLS.toString(), AppDriver.JS_CALLS.contains("javascript:onClosed(done)"));
        assertEquals(View.GONE, browser.getVisibility());
        // Closing loads about:blank, so the WebView no longer shows the last page.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

        // opened again, the page closes it with system.closeappbrowser
        app.bridge("system.openappbrowser", "{\"url\":\"https://example.org/c\"}");
        assertEquals(View.VISIBLE, browser.getVisibility());
        assertEquals("{\"status\":\"ok\"}", app.bridge("system.closeappbrowser", "{}"));
        assertEquals(View.GONE, browser.getVisibility());

        // its close button calls the page's callbacks without a value
        AppDriver.JS_CALLS.clear();
        app.bridge("system.openappbrowser", "{\"url\":\"https://example.org/d\",\"callback\":\"onCb\",\"appBrowserClosedCallback\":\"onClosed\",\"showClose\":true}");
        // Clicking the close button passes no value, so both callbacks are called with empty
        // parentheses.
        app.activity.findViewById(R.id.web_alt_close).performClick();
        AppDriver.idle();
        assertTrue(AppDriver.JS_CALLS.toString(), AppDriver.JS_CALLS.containsAll(List.of("javascript:onCb()", "javascript:onClosed()")));
        assertEquals(View.GONE, browser.getVisibility());
    }

    /**
     * A minimal main-frame GET with a user gesture and no headers, built for
     * shouldOverrideUrlLoading.
     */
    private static WebResourceRequest request(String url) {
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
