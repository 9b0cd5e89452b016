/*
 * Wraps Android runtime permission checks and requests behind one shared instance. Callers check
 * permissions with arePermissionsGranted or permissionGranted. askAndRequestPermission forwards to
 * requestPermission, which asks the system only for the permissions not yet granted and reports
 * whether all were already held. requestNotificationPermission asks for the notification
 * permission on API 33 and above and records in SettingsHelper that it asked, which
 * isNotificationPermissionAsked later reads back.
 */
package de.pelrivo.webapp.library.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashSet;

public class PermissionHelper {
    private final String KEY_NOTIFICATION_PERMISSION_ASKED = "notification.permission.asked";

    /**
     * Created eagerly when the class loads, so getInstance returns the same object every time.
     */
    private static final PermissionHelper instance = new PermissionHelper();

    private PermissionHelper() {
    }

    public static PermissionHelper getInstance() {
        synchronized (instance) {
            return instance;
        }
    }

    /**
     * Returns true only when every listed permission is already granted. Otherwise it starts the
     * system request for the missing ones and returns false, and the outcome arrives later through
     * the activity's permission result callback under requestCode. The HashSet drops duplicates,
     * so passing "A" twice requests it once.
     */
    private boolean requestPermission(Activity activity, int requestCode, String... permissions) {
        HashSet<String> permissionsToRequest = new HashSet<>();

        for (String permission : permissions) {
            if (!permissionGranted(activity, permission)) {
                if (!permissionsToRequest.contains(permission))
                    permissionsToRequest.add(permission);
            }
        }

        if (permissionsToRequest.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), requestCode);
            return false;
        } else
            return true;
    }

    public boolean arePermissionsGranted(Context context, String[] permissions) {
        // A null or empty array counts as all granted.
        if (permissions != null && permissions.length != 0) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }

        return true;
    }

    public boolean askAndRequestPermission(Activity activity, int requestCode, String... permissions) {
        return requestPermission(activity, requestCode, permissions);
    }

    public boolean isNotificationPermissionAsked(@NonNull Context context) {
        return SettingsHelper.getBoolean(context, KEY_NOTIFICATION_PERMISSION_ASKED, false);
    }

    public boolean permissionGranted(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestNotificationPermission(@NonNull Activity activity) {
        // Below API 33 nothing is requested and the asked flag stays unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PushUtils.hasNotificationPermission(activity))
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100009);

            // Stored even when notifications were already enabled and no dialog was shown.
            SettingsHelper.set(activity, KEY_NOTIFICATION_PERMISSION_ASKED, true);
        }
    }
}
