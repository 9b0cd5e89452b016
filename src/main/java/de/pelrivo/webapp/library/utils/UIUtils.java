package de.pelrivo.webapp.library.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import de.pelrivo.webapp.library.Application;

/**
 * UI settings that the app's UIHelper decides.
 */
public class UIUtils {

    /**
     * Keeps the activity in portrait when the app's UIHelper applies an orientation.
     */
    public static void orientationConfigs(Activity activity) {
        UIHelper uiHelper = Application.getUiHelper();

        // Without a UIHelper, or when it applies no orientation, the requested orientation is left
        // as it is.
        if (uiHelper != null && uiHelper.orientationApplied()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
