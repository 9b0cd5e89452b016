package de.pelrivo.webapp.library.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityUtils {
    /**
     * Make sure to call this method after the view has been rendered! Otherwise you get empty text
     * description.
     */
    public static void requestFocus(View view) {
        // A null view is ignored, and nothing is scheduled.
        if (view == null) {
            return;
        }
        // The event is posted to the main looper one second later, so the view has time to lay out
        // and get its text before the focus event reads it.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED),
                1000);
    }
}
