/*
 * Asks Firebase Cloud Messaging for the current registration token without blocking. On success
 * the token is saved in preferences under the configured push key, and console registration is
 * started right after. A failed task is logged and dropped. An exception thrown while starting the
 * request is caught, logged and printed, so callers never see it.
 */
package com.pelrivo.breakingpush.helper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelrivo.breakingpush.BreakingPush;
import com.pelrivo.breakingpush.ConfigurationManager;
import com.pelrivo.breakingpush.console.ConsoleManager;
import com.pelrivo.breakingpush.utils.PreferencesHelper;
import com.pelrivo.breakingpush.utils.PushLog;

public final class FirebasePushTokenHelper extends PushTokenHelper {

    @Override
    public void getPushToken() {
        PushLog.d(TAG, "FirebasePushTokenHelper - getPushToken");

        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                PushLog.e(TAG, "Fetching FCM registration token failed - ", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();
                            // The token is saved before the console call, so the stored value is
                            // already current when registration starts.
                            PreferencesHelper.with(BreakingPush.getInstance().getContext()).putString(ConfigurationManager.getConfigurationKeyPushKey(), token);
                            ConsoleManager.getInstance().registerWithConsoleInternal();
                        }
                    });
        } catch (Exception e) {
            PushLog.e(TAG, "Error :: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
