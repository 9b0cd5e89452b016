package de.pelrivo.webapp.library.web.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import de.pelrivo.webapp.library.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The JavaScript interface "interception": the intercept script (assets/interceptheader.html)
 * hands each XHR body over with its id, and AjaxWebViewClient pairs it with the request URL that
 * carries AJAXINTERCEPT plus the same id.
 */
public class InterceptJavascriptInterface {

    private static final String INTERCEPT_SCRIPT_ASSET = "interceptheader.html";

    /**
     * Matches <head> and <head ...> in any case, but not <header>, because after "head" it needs
     * whitespace or >.
     */
    private static final Pattern HEAD_TAG = Pattern.compile("<head(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);

    private final AjaxWebViewClient webViewClient;

    public InterceptJavascriptInterface(AjaxWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    /**
     * Called from page JavaScript on a WebView background thread, not the main thread.
     */
    @JavascriptInterface
    public void customAjax(final String id, final String body) {
        webViewClient.addAjaxRequest(id, body);
    }

    /**
     * @return the page with the intercept script at the start of its head (or of the page, when it
     * has no head)
     */
    public static String enableIntercept(Context context, byte[] html) throws IOException {
        // The page is decoded as UTF-8 whatever charset it declares.
        String page = new String(html, StandardCharsets.UTF_8);
        String script;

        // The asset is read again on every call.
        try (InputStream in = context.getAssets().open(INTERCEPT_SCRIPT_ASSET)) {
            script = new String(Utils.consumeInputStream(in), StandardCharsets.UTF_8);
        }

        Matcher head = HEAD_TAG.matcher(page);
        // Only the first head tag is used; with none, the script goes before the whole page.
        int position = head.find() ? head.end() : 0;

        return page.substring(0, position) + script + page.substring(position);
    }
}
