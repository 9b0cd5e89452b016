package com.pelrivo.breakingpush.smartnotification.action.provider;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pelrivo.breakingpush.smartnotification.action.NotificationAction;

/**
 * Interface for creating a class that knows how to route button references into an action to
 * be performed in the sender's app. For example, the app might start an activity so the corresponding
 * action is opened on UI. Another good practice is to cancel the external notification that has been
 * clicked by the user.
 */
public interface NotificationActionProvider {
    /**
     * Retrieves an action containing a pending intent for starting a certain operation in the
     * app's UI.
     * @param context current context.
     * @param notificationId ID of the notification, i.e. to be cancelled.
     * @param buttonId ID of the button that is associated with this intent.
     * @param payload payload retrieved from external solution.
     * @return configured notification action.
     */
    @NonNull
    NotificationAction getActionForButtonReference(Context context, int notificationId, String buttonId, String payload);
}
