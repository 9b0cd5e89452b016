/*
 * Reports whether the app's notifications are enabled, via NotificationManagerCompat;
 * PermissionHelper checks this before asking.
 */
package de.pelrivo.webapp.library.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class PushUtils {

    public static boolean hasNotificationPermission(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

}
