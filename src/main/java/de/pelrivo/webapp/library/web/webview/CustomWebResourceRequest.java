/*
 * Wraps a WebView resource request so that it can also carry a request body and a replacement URL.
 * Method, headers, gesture and main-frame queries pass through to the wrapped request.
 */
package de.pelrivo.webapp.library.web.webview;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Map;

/**
 * Request needs to carry the original request's body
 * as well as a facility to replace the original url
 */
public class CustomWebResourceRequest implements WebResourceRequest {

    private final WebResourceRequest mRequest;
    private final String mRequestBody;
    private final Uri mUri;


    public CustomWebResourceRequest(WebResourceRequest request, String body, Uri uri) {
        mRequest = request;
        mRequestBody = body;
        // A null uri falls back to the wrapped request's own URL, so getUrl never needs a separate
        // check.
        if (uri != null) {
            mUri = uri;
        } else {
            mUri = request.getUrl();
        }
    }

    @Override
    public String getMethod() {
        return mRequest.getMethod();
    }

    public String getRequestBody() {
        return mRequestBody != null ? mRequestBody : null;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return mRequest.getRequestHeaders();
    }

    @Override
    public Uri getUrl() {
        return mUri;
    }

    @Override
    public boolean hasGesture() {
        return mRequest.hasGesture();
    }

    /**
     * Callers check this before reading the body, because getRequestBody returns null when no body
     * was given.
     */
    public boolean hasRequestBody() {
        return mRequestBody != null;
    }

    @Override
    public boolean isForMainFrame() {
        return mRequest.isForMainFrame();
    }

    @Override
    public boolean isRedirect() {
        // Any caller asking about redirect status gets an exception rather than an answer.
        throw new UnsupportedOperationException("Redirection not possible");
    }

}
