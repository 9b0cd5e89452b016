package com.pelrivo.breakingpush;

import com.pelrivo.breakingpush.console.ConsoleManager;
import com.pelrivo.breakingpush.helper.PushTokenHelper;
import com.pelrivo.breakingpush.utils.PreferencesHelper;

/**
 * Stands in for FCM's token answer in tests: hands out a token and goes on as
 * FirebasePushTokenHelper does when FCM answers (store it under pk, register with the console).
 */
public class FakeFcmTokenHelper extends PushTokenHelper {
    static int calls;

    @Override
    public void getPushToken() {
        calls++;
        PreferencesHelper.with(BreakingPush.getInstance().getContext())
                .putString(ConfigurationManager.getConfigurationKeyPushKey(), "fcm-token-" + calls);
        ConsoleManager.getInstance().registerWithConsoleInternal();
    }
}
