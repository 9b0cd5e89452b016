/*
 * Dialog cancel listener that reports a cancellation to the JavaScript side, passing the callback
 * string given at construction to the shared dispatcher.
 */
package de.pelrivo.webapp.library.utils;

import android.content.DialogInterface;

import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;

public class AppBridgeOnCancelListener implements DialogInterface.OnCancelListener {

    String callback;

    public AppBridgeOnCancelListener(String callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        JavaScriptDispatcher.getInstance().dispatchDialogButtonCancelled(callback);
    }
}
