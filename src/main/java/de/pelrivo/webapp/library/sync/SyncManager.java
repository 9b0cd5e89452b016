/*
 * Keeps, as a lazily created singleton, whether background database sync is switched on by a
 * boolean meta-data flag in the app manifest, and schedules or cancels the sync worker through
 * KonsoleWorkManager. init reads the flag and replaces any existing instance. An instance created
 * only by getInstance keeps the flag false, so scheduleBgSyncWorker does nothing until init has
 * run. It also stores a first-sync-success flag in settings.
 */
package de.pelrivo.webapp.library.sync;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import de.pelrivo.webapp.library.utils.SettingsHelper;
import de.pelrivo.webapp.library.workers.KonsoleWorkManager;

@SuppressWarnings("WeakerAccess")
public class SyncManager {

    private static final String TAG = SyncManager.class.getSimpleName();
    private static SyncManager instance;

    private boolean isBgSyncEnabled = false;

    /**
     * If init has not run, this creates an instance with background sync disabled; the check is
     * not synchronized.
     */
    public static SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /**
     * Returns false when the package cannot be found, there is no meta-data, or the key is absent.
     */
    private static boolean getSyncEnabledFromMetadata(Context context) {
        boolean isSyncEnabled = false;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // metaData is null when the manifest declares no meta-data
            isSyncEnabled = bundle != null && bundle.getBoolean("com.pelrivo.library.BACKGROUND_SYNC_ENABLED", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isSyncEnabled;
    }

    public static void init(Context context) {
        // A new instance replaces any earlier one, so calling init again rereads the manifest
        // flag.
        instance = new SyncManager();
        boolean syncEnabledFromMetadata = getSyncEnabledFromMetadata(context);
        instance.isBgSyncEnabled = syncEnabledFromMetadata;
    }

    /**
     * Also returns true after a plain getInstance call, not only after init.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Remove scheduled sync worker
     */
    public void cancelBgSyncWorker(Context context) {
        // Cancels regardless of isBgSyncEnabled, so it also removes a worker that was scheduled
        // before sync was turned off.
        KonsoleWorkManager.getInstance().cancelBackgroundDbSyncWorker(context);
    }

    /**
     * @return {@code true} if {@code BACKGROUND_SYNC_ENABLED} is set in the app's manifest meta-data, else {@code false}
     */
    public boolean isBgSyncEnabled() {
        return isBgSyncEnabled;
    }

    /**
     * Stays true once setFirstSyncSuccess has stored it, because nothing in this class clears it.
     */
    public boolean isFirstSyncSuccess(Context context) {
        return SettingsHelper.getBoolean(context, "first_sync_status", false);
    }

    /**
     * Schedules the background sync worker if background sync is enabled
     */
    public void scheduleBgSyncWorker(Context context) {
        if (!isBgSyncEnabled) return;
        KonsoleWorkManager.getInstance().startBackgroundDbSyncWorker(context);
    }

    public void setFirstSyncSuccess(Context context) {
        SettingsHelper.set(context, "first_sync_status", true);
    }
}
