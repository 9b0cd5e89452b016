package app.autofill;

import android.view.autofill.AutofillManager;

// Cast helpers for platform autofill callbacks.
public abstract class AutofillCallbacks {

    // Casts the callback object to an Android callback type.
    public static AutofillManager.AutofillCallback asAutofillCallback(
            Object callback) {
        // Unchecked cast: a non-callback object throws ClassCastException; null passes through as
        // null.
        return (AutofillManager.AutofillCallback) callback;
    }
}
