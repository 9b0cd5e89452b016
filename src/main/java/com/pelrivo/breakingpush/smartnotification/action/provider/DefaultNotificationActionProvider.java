package com.pelrivo.breakingpush.smartnotification.action.provider;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.pelrivo.breakingpush.smartnotification.action.NotificationAction;

/**
 * Default implementation for a {@link NotificationActionProvider} that launches the app's main
 * activity when the user clicks a button in an external notification.
 */
public final class DefaultNotificationActionProvider implements NotificationActionProvider {
    private final int pendingIntentFlags;

    /**
     * Constructs a new instance for the given application context.
     * @param applicationContext application context.
     */
    public DefaultNotificationActionProvider(Context applicationContext) {
        // FLAG_CANCEL_CURRENT replaces any earlier intent that has the same request code, so
        // extras from the previous button never linger; FLAG_IMMUTABLE stops the receiver from
        // changing them.
        pendingIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    /**
     * Retrieves an action containing a pending intent for starting the application's main
     * activity from outside the application.
     * @param context current context.
     * @param notificationId ID of the notification, i.e. to be cancelled.
     * @param buttonId ID of the button that is associated with this intent.
     * @param payload payload retrieved from external solution.
     * @return configured notification action.
     */
    @NonNull
    @Override
    public NotificationAction getActionForButtonReference(Context context, int notificationId, String buttonId, String payload) {
        PackageManager packageManager = context.getPackageManager();
        // Null if the package has no launcher activity, and in that case the next call throws a
        // NullPointerException.
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        //noinspection ConstantConditions
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The launched activity reads these extras, for example to cancel the notification by its
        // ID and act on the payload.
        intent.putExtra("notification_id", notificationId);
        intent.putExtra("payload", payload);

        // The request code is derived from the notification and button IDs, so each button gets
        // its own slot and CANCEL_CURRENT only replaces an earlier intent for the same button.
        int requestCode = (notificationId + ":" + buttonId).hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, pendingIntentFlags);

        return new NotificationAction.Builder(pendingIntent).build();

    }
}
