package de.pelrivo.webapp.library.views.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;
import de.pelrivo.webapp.library.web.webbridge.commands.SystemCommands;

import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;

/**
 * Regelt die WebView in dem AppBrowser.
 */
public class InAppWebViewClient extends WebViewClient {

    private TextView header;

    /**
     * When true, every navigation is handed to an ACTION_VIEW intent before any scheme check.
     */
    private boolean openLinksExtern = SystemCommands.APP_BROWSER_DEFAULT_OPEN_LINKS_EXTERN;

    private static final String TAG = "InAppWebViewClient";

    /**
     * Name of a JavaScript callback told of each new URL; null or empty turns the report off.
     */
    private String urlChangedCallback = null;

    /**
     * Its visibility marks a load in progress; onPageFinished updates the header and hides the bar
     * only while it is VISIBLE.
     */
    private ProgressBar progressBar;

    private String appBrowserTitle;

    //
    // EVENTS
    //

    @Override
    public void onPageFinished(WebView view, String url) {

        // clear the history once about:blank has been loaded
        if (StringUtils.equalsIgnoreCase("about:blank", url)) {
            // Dropping the back stack here makes about:blank a reset point, so going back cannot
            // reach pages shown before it.
            view.clearHistory();
        }

        if (progressBar.getVisibility() == View.VISIBLE) {
            header.setText(appBrowserTitle);

            progressBar.setVisibility(View.GONE);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    //
    // SETTER
    //

    public void setAppBrowserTitle(String title) {
        this.appBrowserTitle = title;
    }

    public void setHeader(TextView header) {
        this.header = header;
    }

    /**
     * A null Boolean fails on unboxing into the primitive field with a NullPointerException.
     */
    public void setOpenLinksExtern(Boolean openExtern) {
        this.openLinksExtern = openExtern;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setUrlChangedCallback(String callback) {
        this.urlChangedCallback = callback;
    }

    //
    // PUBLIC
    //

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        // The report goes out for every request, including ones then opened in another app or not
        // loaded at all.
        if (StringUtils.isNotEmpty(this.urlChangedCallback)) {
            JavaScriptDispatcher.getInstance().dispatchOnAppBrowserUrlChanged(this.urlChangedCallback, request.getUrl().toString());
        }

        // Parameter zum Oeffnen der URL im normalen Browser gesetzt?
        if (this.openLinksExtern) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(request.getUrl());
            // With no matching activity, ActivityNotFoundException is caught and the load is
            // still consumed.
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            // Returning true tells the WebView not to load the URL, whether or not an app was
            // found.
            return true;
        }

        // Intent URLs
        if (StringUtils.startsWithIgnoreCase(request.getUrl().toString(), "intent://")) {
            try {
                // URI_INTENT_SCHEME turns the URL into an Intent with its action, data and extras;
                // a malformed URL throws URISyntaxException and falls through to return false.
                Intent intent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    // With BROWSABLE added and component and selector cleared, the intent resolves
                    // only through its action, data and categories, never to a component named
                    // inside the URL.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    PackageManager packageManager = view.getContext().getPackageManager();
                    ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        view.getContext().startActivity(intent);
                    } else {
                        // If the URL carries no browser_fallback_url extra, nothing is opened and
                        // the navigation is still consumed by the return true below.
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (!StringUtils.isEmpty(fallbackUrl)) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                            view.getContext().startActivity(browserIntent);
                        }
                    }
                    return true;
                }
            } catch (URISyntaxException e) {
            }
            return false;
        } else if (
            StringUtils.startsWithIgnoreCase(request.getUrl().toString(), "tel:") ||
            StringUtils.startsWithIgnoreCase(request.getUrl().toString(), "mailto:")
        ) {
            try {
                Uri url = request.getUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(url);

                // For tel:12345 with no dialer this resolves to null, nothing starts, and true is
                // still returned, so the WebView does not load it.
                if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                    try {
                        view.getContext().startActivity(intent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        if (ex.getMessage() != null) {
                            ex.getMessage();
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        // Allowed Schemes (HTTP/HTTPS)
        if (StringUtils.equalsIgnoreCase(request.getUrl().getScheme(), "http") || StringUtils.equalsIgnoreCase(request.getUrl().getScheme(), "https")) {
            // The base implementation returns false, so http and https pages load inside this
            // WebView.
            return super.shouldOverrideUrlLoading(view, request);
        }

        // Non Allowed Schemes open in External App if available
        try {
            // Any other scheme, such as a market: link, goes to ACTION_VIEW; a start failure is
            // only logged and true is still returned.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(request.getUrl());
            view.getContext().startActivity(intent);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
