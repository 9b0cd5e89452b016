/*
 * Reads power-saving and data-saving state from system services. isBatterySaverMode answers a
 * single question. getEnergyAndDataSavingsStatus builds a map of Boolean values under the public
 * key constants, adding each entry only when its service is available and the API level supports
 * it. Callers must therefore treat a missing key as unknown, not as false.
 */
package de.pelrivo.webapp.library.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

public class BatteryHelper {

    public static final String IS_BATTERY_SAVER_MODE = "isBatterySaverMode";
    public static final String IS_APP_BACKGROUND_BATTERY_RESTRICTED = "isBackgroundBatteryRestricted";
    public static final String IS_APP_BACKGROUND_DATA_RESTRICTED = "isBackgroundDataRestricted";
    public static final String IS_ACTIVE_NETWORK_METERED = "isActiveNetworkMetered";

    /**
     * Returns false when the power service is unavailable, the same as when saver mode is off.
     */
    public static boolean isBatterySaverMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            return powerManager.isPowerSaveMode();
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Map<String, Object> getEnergyAndDataSavingsStatus(Context context) {
        context = context.getApplicationContext();
        Map<String, Object> batteryAndDataSavingsStatus = new HashMap<>();

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            batteryAndDataSavingsStatus.put(BatteryHelper.IS_BATTERY_SAVER_MODE,
                    powerManager.isPowerSaveMode());
        }

        // Background battery restriction exists only from API 28; below that the key is left out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                batteryAndDataSavingsStatus.put(BatteryHelper.IS_APP_BACKGROUND_BATTERY_RESTRICTED,
                        activityManager.isBackgroundRestricted());
            }
        }

        // The metered and data-restriction keys are added only from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // Metered is reported true only while an active network is connected or
                // connecting; with no network it is false.
                boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
                batteryAndDataSavingsStatus.put(BatteryHelper.IS_ACTIVE_NETWORK_METERED,
                        connectivityManager.isActiveNetworkMetered() && isConnected);
                int restrictBackgroundStatus = connectivityManager.getRestrictBackgroundStatus();
                // True only for ENABLED; the whitelisted and disabled statuses both map to false.
                batteryAndDataSavingsStatus.put(BatteryHelper.IS_APP_BACKGROUND_DATA_RESTRICTED,
                        (restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED));
            }
        }
        return batteryAndDataSavingsStatus;
    }
}
