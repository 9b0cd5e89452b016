/*
 * Builds and shows platform AlertDialogs with a title, a message and up to three buttons. The two
 * shorter methods both delegate to the full overload. That overload adds a button only when its
 * label is non-empty, sets a cancel listener only when one is given, and then shows the dialog
 * right away.
 */
package de.pelrivo.webapp.library.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class DialogHelper {

    /**
     * Shows a dialog with only a neutral button, since the positive and negative labels are passed
     * as null and those buttons are left out.
     */
    public static void showCustomSystemInfoDialog (Context context, String title, String text, String neutralBtnText, @Nullable DialogInterface.OnClickListener neutralCallback, @Nullable DialogInterface.OnCancelListener cancelCallback) {
        showCustomSystemInfoDialog (context, title, text, neutralBtnText, neutralCallback, null, null, null, null, cancelCallback);
    }

    /*
    • null → nothing
    • "" → nothing
    • "something" → shown
    null --> nothing text "" --> nothing text "something" --> shown
     */
    public static void showCustomSystemInfoDialog (Context context, String title, String text,
                                                   @Nullable String positiveBtnText, @Nullable DialogInterface.OnClickListener positiveCallback,
                                                   @Nullable String negativeBtnText, @Nullable DialogInterface.OnClickListener negativeCallback,
                                                   @Nullable String neutralBtnText, @Nullable DialogInterface.OnClickListener neutralCallback,
                                                   @Nullable DialogInterface.OnCancelListener cancelCallback) {

        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
        dlgAlert.setTitle(title);
        dlgAlert.setMessage(text);

        // A null callback still adds the button, and AlertDialog then just dismisses the dialog
        // when it is tapped.
        if (StringUtils.isNotEmpty(positiveBtnText))
            dlgAlert.setPositiveButton(positiveBtnText, positiveCallback);

        if (StringUtils.isNotEmpty(negativeBtnText))
            dlgAlert.setNegativeButton(negativeBtnText, negativeCallback);

        if (StringUtils.isNotEmpty(neutralBtnText))
            dlgAlert.setNeutralButton(neutralBtnText, neutralCallback);

        // Without a listener, cancelling by back press or outside touch still closes the dialog,
        // but nothing is notified.
        if (cancelCallback != null)
            dlgAlert.setOnCancelListener(cancelCallback);

        dlgAlert.show();
    }

    /**
     * Shows a single OK button using the platform's localized label, with no callback and no
     * cancel listener.
     */
    public static void showDefaultSystemInfoDialog (Context context, String title, String text) {
        showCustomSystemInfoDialog(context, title,
                text,
                context.getString(android.R.string.ok), null,
                null,null,
                null,null,
                null);
    }
}
