/*
 * Receives the broadcasts fired from notification actions. It decodes the event from the action
 * string and forwards the event, notification ID and action data to the manager singleton. After a
 * delete or a click it asks the manager to drop the group summary if only the summary is left.
 */
package com.pelrivo.breakingpush.smartnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrivo.breakingpush.utils.PushLog;

/**
 * Action Receiver used for the SmartNotification.
 */
public class SmartNotificationActionReceiver extends BroadcastReceiver {

    public static final String TAG = "SmartNotificationActionReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Context applicationContext = context.getApplicationContext();
            String action = intent.getAction();
            // The action must start with an event name followed by a dot, e.g. "DELETE.x" yields
            // DELETE; without a dot, indexOf gives -1 and substring throws.
            NotificationEventInternal notificationEventInternal = NotificationEventInternal.valueOf(action
                    .substring(0, action.indexOf(".")));
            // Falls back to -1 when the intent carries no ID extra.
            int notificationID = intent.getIntExtra(SmartNotificationManager.EXTRA_KEY_ID, -1);

            String actionData = intent.getStringExtra(SmartNotificationManager.EXTRA_ACTION_DATA);

            PushLog.v(TAG, "onReceive - Notification ID: " + notificationID + " action: " + notificationEventInternal
                    + " actionData: " + actionData);

            SmartNotificationManager.getInstance(context).performAction(context, notificationID,
                    notificationEventInternal, actionData);

            if (notificationEventInternal == NotificationEventInternal.DELETE
                    || notificationEventInternal == NotificationEventInternal.NOTIFICATION_CLICK) {
                SmartNotificationManager.getInstance(context).removeGroupNotificationIfEmpty(applicationContext);
            }

        } catch (Exception e) {
            // Any exception, including an unknown event name rejected by valueOf, is logged and
            // swallowed here.
            PushLog.w(TAG, "Error while creating action. message : " + e.getMessage());
        }

    }
}
