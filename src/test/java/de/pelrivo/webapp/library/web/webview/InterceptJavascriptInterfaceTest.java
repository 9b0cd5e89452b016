// Not compiled yet: moves to src/test/java once AjaxWebViewClient and Utils compile with the core ring.
package de.pelrivo.webapp.library.web.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The intercept script goes into the page's head, and a body handed over through the JS interface
 * "interception" is paired with the request URL that carries AJAXINTERCEPT and the same id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterceptJavascriptInterfaceTest {

    @Test
    public void scriptGoesIntoHeadAndBodyReachesTheMarkedRequest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        String script;
        try (InputStream in = context.getAssets().open("interceptheader.html")) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String page = InterceptJavascriptInterface.enableIntercept(context,
                "<html><HEAD lang=\"de\"><title>t</title></HEAD><body></body></html>".getBytes(StandardCharsets.UTF_8));
        assertEquals("<html><HEAD lang=\"de\">" + script + "<title>t</title></HEAD><body></body></html>", page);
        assertTrue(script.contains("interception.customAjax(") && script.contains("'AJAXINTERCEPT'"));

        // what MainActivity.initMainWebView does; the request is then handed on to the app
        // (MainActivity.interceptRequest), here recorded instead
        WebView webView = new WebView(context);
        List<CustomWebResourceRequest> handedOn = new ArrayList<>();
        AjaxWebViewClient client = new AjaxWebViewClient(webView) {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, CustomWebResourceRequest request) {
                handedOn.add(request);
                return null;
            }
        };

        // the page's script: customAjax(id, body), then the XHR to url + "AJAXINTERCEPT" + id
        InterceptJavascriptInterface interception = (InterceptJavascriptInterface) shadowOf(webView).getJavascriptInterface("interception");
        interception.customAjax("17", "{\"seconds\":30}");
        client.shouldInterceptRequest(webView, request("file:///AppBridge/player.skipAJAXINTERCEPT17"));
        // the body is handed on once only
        client.shouldInterceptRequest(webView, request("file:///AppBridge/player.skipAJAXINTERCEPT17"));

        assertEquals("file:///AppBridge/player.skip", handedOn.get(0).getUrl().toString());
        assertEquals("{\"seconds\":30}", handedOn.get(0).getRequestBody());
        assertNull(handedOn.get(1).getRequestBody());
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }
}
