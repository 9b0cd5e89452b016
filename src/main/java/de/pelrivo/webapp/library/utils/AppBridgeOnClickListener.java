/*
 * Dialog click listener that forwards the clicked button index, which, with the callback string
 * given at construction, to the shared JavaScript dispatcher.
 */
package de.pelrivo.webapp.library.utils;

import android.content.DialogInterface;

import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;

public class AppBridgeOnClickListener implements DialogInterface.OnClickListener {

    String callback;

    public AppBridgeOnClickListener(String callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JavaScriptDispatcher.getInstance().dispatchDialogButtonClicked(callback, which);

    }
}
