/*
 * Receives FCM messages and token refreshes. Each message is logged on the delivery thread, and
 * the rest of the work is posted to the main looper. There it sets the BreakingPush context and
 * stops if the app's notifications are disabled. It builds a notification from the data payload
 * only when at least one channel is subscribed. New tokens are passed on to
 * BreakingPush.onTokenRefresh.
 */
package com.pelrivo.breakingpush.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.breakingpush.BreakingPush;
import com.pelrivo.breakingpush.ConfigurationManager;
import com.pelrivo.breakingpush.smartnotification.SmartNotificationManager;
import com.pelrivo.breakingpush.utils.PushLog;

public class KonsoleFirebaseMessagingService extends FirebaseMessagingService {
    protected static String TAG = "KonsoleFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushLog.d(BreakingPush.TAG, "onMessageReceived - From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            PushLog.d(BreakingPush.TAG, "onMessageReceived - Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            PushLog.d(TAG, "onMessageReceived - Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Posting to the main looper means the notification is built after onMessageReceived has
        // returned; the runnable keeps hold of remoteMessage until then.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = getApplicationContext();
                BreakingPush.getInstance().setContext(context);

                SmartNotificationManager.getInstance(context);
                if (!SmartNotificationManager.getInstance(context).areNotificationsEnabled(context)) {
                    PushLog.e(TAG, "Notifications are disabled for this app!");
                    return;
                }

                // With no subscribed channels the message is logged as ignored and nothing is
                // shown.
                if (ConfigurationManager.getInstance().getAllSubscribedChannels().size() > 0) {

                    // Only the data map drives the notification; the notification body is only
                    // logged above.
                    SmartNotificationManager.getInstance(context).createNotificationFromData(context, remoteMessage.getData(), -1);

                } else {
                    PushLog.w(TAG, "onMessageReceived - Message received but ignored because device is not subscribed to any channel");
                }
            }
        });

    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        BreakingPush.getInstance().onTokenRefresh(token);

    }

}
