/*
 * Runs as a WorkManager job that syncs two remote stores, data files and images, into one local
 * database file, then prunes local state and checks podcasts for updates. doWork may take one
 * podcast id from its input and skips syncing when the main activity runs and no id was given;
 * otherwise it starts both stores on a shared two-count latch and waits up to two minutes. Success
 * needs the data-file sync finished, the work not stopped and the podcast check not throwing.
 */
package de.pelrivo.webapp.library.workers.sync;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.R;
import de.pelrivo.webapp.library.datasources.LocalDocumentStore;
import de.pelrivo.webapp.library.datasources.SyncDocumentStore;
import de.pelrivo.webapp.library.player.PlayerSaveStateHelper;
import de.pelrivo.webapp.library.podcasts.PodcastUpdateChecker;
import de.pelrivo.webapp.library.podcasts.PodcastsManager;
import de.pelrivo.webapp.library.utils.Constants;
import de.pelrivo.webapp.library.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class DatabaseSyncWorker extends Worker {

  public static final String PERIODIC_WORK_NAME = "db-periodic-sync-worker";
  public static final String EXPEDITED_WORK_NAME = "db-expedited-sync-worker";
  public static final String TAG = "DatabaseSyncWorker";
  /**
   * Built once per worker and refilled on each notification request, so every build gets a fresh
   * timestamp.
   */
  private final NotificationCompat.Builder mNotificationBuilder;
  /**
   * Holds at most one id, taken from the input data in doWork, and is emptied before doWork
   * returns after a podcast check.
   */
  private final List<String> podcastIds = new ArrayList<>();
  private SyncDocumentStore fileStore = null;
  private SyncDocumentStore imgStore = null;

  public DatabaseSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
    mNotificationBuilder = new NotificationCompat.Builder(context, "10002");
  }

  @SuppressLint("RestrictedApi")
  private void checkForPodcastUpdates(final List<String> podcastIds, final LocalDocumentStore localDataStore) {
    PodcastUpdateChecker appPodcastUpdateChecker = Application.getResourceHelper().getAppPodcastUpdateChecker();

    if (!appPodcastUpdateChecker.isPodcastUpdateCheckerEnabled()) {
      return;
    }

    PodcastsManager.getInstance().updatePendingDownloadsStatusInLocalDB(getApplicationContext(), localDataStore);

    if (podcastIds != null && !podcastIds.isEmpty()) {
      appPodcastUpdateChecker.checkForPodcastUpdates(getApplicationContext(), podcastIds);
    } else {
      appPodcastUpdateChecker.checkForPodcastUpdates(getApplicationContext());
    }
  }

  private Notification createForegroundServiceNotification() {
    mNotificationBuilder
            .setSmallIcon(android.R.drawable.ic_popup_sync)
            .setContentTitle(getApplicationContext().getString(R.string.app_name))
            .setContentText(getApplicationContext().getString(R.string.sync_notification_title))
            .setPriority(Notification.PRIORITY_LOW)
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true);

    return mNotificationBuilder.build();
  }

  @NonNull
  @Override
  public ListenableWorker.Result doWork() {
    final Data inputData = getInputData();

    // Only a String value counts and an empty string is skipped, so a run adds at most one id.
    if (inputData.hasKeyWithValueOfType("podcast-id", String.class)) {
      String podcastId = inputData.getString("podcast-id");

      if (StringUtils.isNotEmpty(podcastId)) {
        podcastIds.add(podcastId);
      }
    }

    // With the main activity started and no id to check, the run reports success without syncing.
    if (Application.getInstance().isMainActivityStarted()) {
      if (podcastIds.isEmpty()) {
        return ListenableWorker.Result.success();
      }
    }

    File syncDatabaseFile = Utils.getCloudantStoreFile(getApplicationContext());
    String fileSyncUrl = Application.getResourceHelper().getDataSyncURL();
    String imgSyncUrl = Application.getResourceHelper().getImageSyncURL();
    // One count per store; await returns true only once the count reaches zero.
    CountDownLatch countDownLatch = new CountDownLatch(2);
    fileStore = new SyncDocumentStore(fileSyncUrl, Constants.DATA_FILES_STORE_NAME, syncDatabaseFile, countDownLatch);
    imgStore = new SyncDocumentStore(imgSyncUrl, Constants.IMAGES_STORE_NAME, syncDatabaseFile, countDownLatch);
    fileStore.synchronizeData();
    imgStore.synchronizeData();
    boolean didTimeout = false;

    try {
      didTimeout = !countDownLatch.await(2, TimeUnit.MINUTES);
    } catch (InterruptedException e) {
      // an interrupted wait is not treated as a timeout
      didTimeout = false;
      e.getMessage();
    }

    // Read before any cancel, and only the data-file store decides success; the image store's
    // outcome is not checked.
    boolean dataSyncSuccessful = fileStore.isSyncCompleted();

    if (didTimeout) {
      fileStore.cancelSynchronize();
      imgStore.cancelSynchronize();
    }

    // remove the old database if exist
    Application.getInstance().getDatabaseConfig().deleteOldDatabases(getApplicationContext());
    // Opened on the same file the sync stores use, after old databases are removed; expired play
    // states are deleted whatever the sync result.
    LocalDocumentStore localStore = new LocalDocumentStore(Constants.LOCAL_DATA_STORE_NAME, syncDatabaseFile);
    PlayerSaveStateHelper.deleteExpiredPlayInfoStates(getApplicationContext(), localStore);

    // isStopped turns true once the work is stopped, so a stopped run fails even if the data sync
    // completed.
    if (dataSyncSuccessful && !isStopped()) {
      try {
        // Passes a copy, so the clear calls below never alter the list the checker receives.
        checkForPodcastUpdates(new ArrayList<>(podcastIds), localStore);
      } catch (Exception e) {
        e.getMessage();
        podcastIds.clear();
        return ListenableWorker.Result.failure();
      }

      podcastIds.clear();
      return ListenableWorker.Result.success();
    } else {
      return ListenableWorker.Result.failure();
    }
  }

  @Override
  public @NonNull ForegroundInfo getForegroundInfo() {
    return new ForegroundInfo(
            Integer.MAX_VALUE,
            createForegroundServiceNotification(),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
    );
  }

  @NonNull
  @Override
  public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
    // Android S and later use the inherited implementation; older versions get the same info built
    // here as an already completed future.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      return super.getForegroundInfoAsync();
    } else {
      return Futures.immediateFuture(
              new ForegroundInfo(
                      Integer.MAX_VALUE,
                      createForegroundServiceNotification(),
                      ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
              )
      );
    }
  }

  @Override
  public void onStopped() {
    super.onStopped();

    // Each store doWork has created is cancelled and then counted down; a stop before doWork
    // creates them leaves both null and skips this.
    if (fileStore != null) {
      fileStore.cancelSynchronize();
      fileStore.countDown();
    }

    if (imgStore != null) {
      imgStore.cancelSynchronize();
      imgStore.countDown();
    }
  }
}
