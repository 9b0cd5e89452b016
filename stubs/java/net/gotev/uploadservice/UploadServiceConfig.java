/*
 * Stand-in for net.gotev:uploadservice 4.x (the registry serves only 3.3, whose API differs):
 * the library's global settings, as the app sets them at start.
 */
package net.gotev.uploadservice;

import android.app.Application;

public final class UploadServiceConfig {

    static Application context;
    static String defaultNotificationChannel;
    static boolean isDebug;

    private UploadServiceConfig() {}

    public static void initialize(Application context, String defaultNotificationChannel, boolean debug) {
        UploadServiceConfig.context = context;
        UploadServiceConfig.defaultNotificationChannel = defaultNotificationChannel;
        UploadServiceConfig.isDebug = debug;
    }

    public static String getDefaultNotificationChannel() {
        return defaultNotificationChannel;
    }
}
