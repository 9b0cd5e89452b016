/*
 * Lets page JavaScript read the user session data from a Usercentrics object, returning an empty
 * string when that object is null or not enabled.
 */
package de.pelrivo.webapp.library.web.appbrowser;

import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import de.pelrivo.webapp.library.interfaces.cmp.Usercentrics;

public class UsercentricsJSInterface {

    private final Usercentrics newUsercentrics;

    private static final String TAG = "Usercentrics-JS";

    public UsercentricsJSInterface(@NonNull Usercentrics newUsercentrics) {
        this.newUsercentrics = newUsercentrics;
    }

    @JavascriptInterface
    public String getUserSessionData() {

        if (newUsercentrics != null && newUsercentrics.isEnabled()) {
            return newUsercentrics.getUserSessionData();
        }
        return "";
    }

}
