/*
 * Exposes a bridge method that the in-app browser page calls to close itself: it passes the given
 * value to up to two page callbacks through JavaScriptDispatcher and then asks the hosting
 * MainActivity to close the browser.
 */
package de.pelrivo.webapp.library.web.appbrowser;

import android.content.Context;
import android.webkit.JavascriptInterface;

import de.pelrivo.webapp.library.activity.MainActivity;
import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;

import org.apache.commons.lang3.StringUtils;

public class AppBrowserJSInterface {

    private final Context context;
    private final String callback;

    private final String closedCallback;

    /**
     * Ctor.
     *
     *  @param callback JS Callback
     */
    @SuppressWarnings("unused")
    public AppBrowserJSInterface(Context c, String callback) {
        this.callback = callback;
        this.context = c;
        // With this constructor only callback is notified on close.
        this.closedCallback = null;
    }

    public AppBrowserJSInterface(Context c, String callback, String closedCallback) {
        this.callback = callback;
        this.closedCallback = closedCallback;
        this.context = c;
    }

    /**
     * JS bridge Methode fuer das Schliessen der WebView.
     *
     * @param value Wert welcher an die WebSeite zurueck gegeben werden soll.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void konsoleWebviewClose(String value) {

        if (StringUtils.isNotEmpty(this.callback)) {
            // String.valueOf turns a null value into the text null.
            JavaScriptDispatcher.getInstance().dispatchOnAppBrowserClosed(this.callback, String.valueOf(value));
        }
        if (StringUtils.isNotEmpty(this.closedCallback)) {
            JavaScriptDispatcher.getInstance().dispatchOnAppBrowserClosed(this.closedCallback, String.valueOf(value));
        }

        // The Context has to be a MainActivity, or the cast throws ClassCastException.
        if (this.context != null) {
            ((MainActivity)context).closeAppBrowser();
        }

    }

}
