/*
 * Schedules the library's background jobs with WorkManager: one-off podcast subscribe and
 * unsubscribe calls, a periodic database sync, and single on-demand sync runs. The subscribe and
 * unsubscribe methods turn a string map into work input data plus a list of its keys.
 * SubscribingPodcastWorker and UnsubscribingPodcastWorker read that list back to rebuild the
 * request. The periodic sync has both a unique name and a tag, and the start and cancel methods
 * act on both.
 */
package de.pelrivo.webapp.library.workers;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.workers.podcast.SubscribingPodcastWorker;
import de.pelrivo.webapp.library.workers.podcast.UnsubscribingPodcastWorker;
import de.pelrivo.webapp.library.workers.sync.DatabaseSyncWorker;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.TestOnly;

public class KonsoleWorkManager {

    private static final String TAG = KonsoleWorkManager.class.getSimpleName();

    public static final String CONFIGURATION_KEY_APP_SECRET = "as";

    public static final String SUBSCRIBE_KEY_DEVICE_KEY = "dk";
    public static final String SUBSCRIBE_KEY_PODCAST_ID = "podcastId";

    public static final String SUBSCRIBE_KEY_PUSH_KEY = "pk";

    public static final String SUBSCRIPTION_CONSTANT = "SUBSCRIPTION_";

    private static KonsoleWorkManager instance;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static KonsoleWorkManager getInstance() {
        if (instance == null) {
            instance = new KonsoleWorkManager();
        }
        return instance;
    }

    public void init() {
    }


    public void addSubscribePodcastWorker(Context context, Map<String, String> parameters) {
        // Each map entry becomes its own string value in the input data. The key set is also
        // stored as an array under the request-keys entry, which the worker reads to know which
        // values to collect.
        final Set<String> requestParameterKeys = parameters.keySet();


        Data.Builder builder = new Data.Builder();
        for (String key : requestParameterKeys) {
            builder.putString(key, parameters.get(key));
        }
        builder.putStringArray(WorkerConstants.DATA_KEY_REQUEST_PARAM_KEYS, requestParameterKeys.toArray(new String[0]));

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(false)
                .setRequiresCharging(false)
                .build();

        // Linear backoff adds PUSH_STATE_RETRY_DELAY seconds per attempt, so retries wait about
        // 300 s, then 600 s, then 900 s. The work waits for a network connection, but battery
        // level and charging do not matter.
        OneTimeWorkRequest subscribingPodcastWorker = new OneTimeWorkRequest.Builder(SubscribingPodcastWorker.class)
                .setBackoffCriteria(BackoffPolicy.LINEAR, WorkerConstants.PUSH_STATE_RETRY_DELAY, TimeUnit.SECONDS)
                .addTag(SubscribingPodcastWorker.TAG)
                .setInputData(builder.build())
                .setConstraints(constraints)
                .build();

        // The podcast id names the unique work, so id 42 gives SUBSCRIPTION_42. If the map has no
        // id, the name becomes SUBSCRIPTION_null.
        String podcastId = parameters.get(SUBSCRIBE_KEY_PODCAST_ID);
        final String workerName = SUBSCRIPTION_CONSTANT + podcastId;
        WorkManager.getInstance(context).enqueueUniqueWork(workerName, ExistingWorkPolicy.REPLACE ,subscribingPodcastWorker);
    }


    /**
     * Builds the same input data, constraints and backoff as the subscribe path, but runs
     * UnsubscribingPodcastWorker.
     */
    public void addUnsubscribePodcastWorker(Context context, Map<String, String> parameters) {
        final Set<String> requestParameterKeys = parameters.keySet();


        Data.Builder builder = new Data.Builder();
        for (String key : requestParameterKeys) {
            builder.putString(key, parameters.get(key));
        }
        builder.putStringArray(WorkerConstants.DATA_KEY_REQUEST_PARAM_KEYS, requestParameterKeys.toArray(new String[0]));

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(false)
                .setRequiresCharging(false)
                .build();

        OneTimeWorkRequest unsubscribingPodcastWorker = new OneTimeWorkRequest.Builder(UnsubscribingPodcastWorker.class)
                .setBackoffCriteria(BackoffPolicy.LINEAR, WorkerConstants.PUSH_STATE_RETRY_DELAY, TimeUnit.SECONDS)
                .addTag(UnsubscribingPodcastWorker.TAG)
                .setInputData(builder.build())
                .setConstraints(constraints)
                .build();

        // Uses the same name pattern as subscribing. Under REPLACE, a later subscribe or
        // unsubscribe for the same podcast cancels whichever request for it is still pending.
        String podcastId = parameters.get(SUBSCRIBE_KEY_PODCAST_ID);
        final String workerName = SUBSCRIPTION_CONSTANT + podcastId;
        WorkManager.getInstance(context).enqueueUniqueWork(workerName, ExistingWorkPolicy.REPLACE ,unsubscribingPodcastWorker);
    }

    /**
     * Stops the periodic sync in two ways: by its unique name, and by its tag for any sync
     * enqueued under another name. Expedited and test runs have different tags, so they keep
     * running.
     */
    public void cancelBackgroundDbSyncWorker(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork("db-periodic-sync-worker");
        WorkManager.getInstance(context).cancelAllWorkByTag("DatabaseSyncWorker");
    }

    public void startBackgroundDbSyncWorker(Context context) {
        // Clearing tagged work first removes periodic syncs left under other names. The unique
        // enqueue below then replaces the one under the fixed name.
        WorkManager.getInstance(context).cancelAllWorkByTag("DatabaseSyncWorker");
        long interval = Application.getResourceHelper().getBGSyncInterval();

        // An interval at or below WorkManager's 15-minute minimum falls back to three hours. For
        // example, a configured 600,000 ms becomes 10,800,000 ms, and exactly 900,000 ms is
        // replaced too.
        if (interval <= PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS) {
            //default value
            interval = WorkerConstants.DB_SYNC_INTERVAL_THREE_HOURS;
        }

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // The interval is read as milliseconds. Each run may start within the last 15 minutes of
        // its period. The first period begins only after a one-hour initial delay.
        PeriodicWorkRequest syncWorker = new PeriodicWorkRequest
                .Builder(DatabaseSyncWorker.class,
                interval, TimeUnit.MILLISECONDS,
                WorkerConstants.DB_SYNC_FLEX_TIME, TimeUnit.MILLISECONDS)
                .setInitialDelay(WorkerConstants.DB_SYNC_INITIAL_DELAY, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .addTag("DatabaseSyncWorker")
                .build();

        // CANCEL_AND_REENQUEUE discards the existing schedule, so every call restarts the one-hour
        // initial delay.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("db-periodic-sync-worker", ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, syncWorker);

    }

    /**
     * Queues one sync for a single podcast id, which is passed to DatabaseSyncWorker as input
     * data. A null or empty id queues nothing. The request is not unique, so repeated calls queue
     * separate runs.
     */
    public void startExpeditedDbSync(Context context, String podcastId) {
        if (StringUtils.isEmpty(podcastId)) {
            return;
        }

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        Data.Builder builder = new Data.Builder();
        builder.putString(WorkerConstants.DATA_KEY_PODCAST_ID, podcastId);

        // When the expedited quota is used up, the request runs as ordinary one-off work instead.
        OneTimeWorkRequest syncWorker = new OneTimeWorkRequest.Builder(DatabaseSyncWorker.class)
                .setConstraints(constraints)
                .addTag("db-expedited-sync-worker")
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST) //Expedite work request if possible
                .setInputData(builder.build())
                .build();
        WorkManager.getInstance(context).enqueue(syncWorker);
    }

    /**
     * Runs a one-off sync without input data. REPLACE under the TestWork name keeps at most one
     * such run pending.
     */
    @Deprecated
    @TestOnly
    public void startTestDbSyncWorker(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest syncWorker = new OneTimeWorkRequest.Builder(DatabaseSyncWorker.class)
                .setConstraints(constraints)
                .addTag("Test")
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork("TestWork", ExistingWorkPolicy.REPLACE, syncWorker);
    }



}
