/*
 * Builds and enqueues the WorkManager requests that the two console workers execute. Each add
 * method writes three things into the input Data: the app id from ConfigurationManager, every
 * request parameter under its own key, and the array of those keys. That is the layout the workers
 * read back. Both kinds of request wait for a connected network. Channel updates are unique by
 * name and replace earlier ones, while push-state reports are queued independently with a random
 * start delay and exponential retry backoff.
 */
package com.pelrivo.breakingpush.workers;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.pelrivo.breakingpush.BreakingPush;
import com.pelrivo.breakingpush.ConfigurationManager;
import com.pelrivo.breakingpush.utils.PushLog;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class KonsoleWorkManager {

    private static KonsoleWorkManager instance;
    private static final String TAG = "KonsoleWorkManager";

    private static final int WORK_TYPE_NOTIFICATION_PUSH_STATE = 1;

    /**
     * Creates the instance on the first call and returns that same one afterwards; the class keeps
     * no other state.
     */
    public static KonsoleWorkManager getInstance() {
        if (instance == null) {

            instance = new KonsoleWorkManager();
        }
        return instance;
    }

    public void init() {
    }

    public String addChannelUpdateWork(Map<String, String> requestParams, int initialDelay) {
        PushLog.d(TAG, "adding addPushStateWork :: " + requestParams);

        Set<String> keys = requestParams.keySet();

        Data.Builder dataBuilder = new Data.Builder();

        dataBuilder.putString(WorkerConstants.DATA_KEY_APP_ID, ConfigurationManager.getAppID());

        for (String key : keys) {
            dataBuilder.putString(key, requestParams.get(key));
        }

        // The workers read only the keys in this array as request parameters, so the app id and
        // the array itself are not sent to the console.
        dataBuilder.putStringArray(WorkerConstants.DATA_KEY_REQUEST_PARAM_KEYS, keys.toArray(new String[0]));

        Constraints uploadConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(false)
                .setRequiresCharging(false)
                .build();

        OneTimeWorkRequest channelRequest =
                new OneTimeWorkRequest.Builder(KonsoleChannelUpdateWorker.class)
                        .setInitialDelay(initialDelay, TimeUnit.SECONDS)
                        .addTag(KonsoleChannelUpdateWorker.TAG).setInputData(dataBuilder.build())
                        .setConstraints(uploadConstraints).build();

        // With REPLACE under the worker tag, any pending or running channel update is cancelled
        // before this one is queued, so only the latest parameters are sent.
        WorkManager.getInstance(BreakingPush.getInstance().getContext())
                .enqueueUniqueWork(KonsoleChannelUpdateWorker.TAG,
                        ExistingWorkPolicy.REPLACE, channelRequest);

        PushLog.d(TAG, "ChannelUpdate - WorkRequest Initial Delay :: " + initialDelay);

        // The returned id lets a caller look up or observe this specific request in WorkManager.
        return channelRequest.getId().toString();
    }


    public void addPushStateWork(Map<String, String> requestParams) {
        PushLog.d(TAG, "adding addPushStateWork :: " + requestParams);

        Set<String> keys = requestParams.keySet();

        Data.Builder dataBuilder = new Data.Builder();

        dataBuilder.putString(WorkerConstants.DATA_KEY_APP_ID, ConfigurationManager.getAppID());

        for (String key : keys) {
            dataBuilder.putString(key, requestParams.get(key));
        }

        dataBuilder.putStringArray(WorkerConstants.DATA_KEY_REQUEST_PARAM_KEYS, keys.toArray(new String[0]));

        // Random initial delay between PUSH_STATE_MIN_DELAY and PUSH_STATE_MAX_DELAY seconds
        int initialDelay = new Random().nextInt(WorkerConstants.PUSH_STATE_MAX_DELAY - WorkerConstants.PUSH_STATE_MIN_DELAY) + WorkerConstants.PUSH_STATE_MIN_DELAY;

        Constraints uploadConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(false)
                .setRequiresCharging(false)
                .build();

        // nextInt(290 - 10) returns 0 to 279, so the start delay is 10 to 289 seconds, which
        // spreads reports out over time. Retries then back off exponentially from 600 seconds.
        OneTimeWorkRequest imageWorkRequest =
                new OneTimeWorkRequest.Builder(KonsolePushStateWorker.class)
                        .setInitialDelay(initialDelay, TimeUnit.SECONDS)
                        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, WorkerConstants.PUSH_STATE_RETRY_DELAY, TimeUnit.SECONDS)
                        .addTag(KonsolePushStateWorker.TAG).setInputData(dataBuilder.build())
                        .setConstraints(uploadConstraints).build();


        // A plain enqueue, unlike the channel update, keeps every push-state request, so several
        // reports can be pending at once.
        WorkManager.getInstance(BreakingPush.getInstance().getContext()).enqueue((imageWorkRequest));

        PushLog.d(TAG, "WorkRequest Initial Delay :: " + initialDelay);
        PushLog.i(TAG, "Enqueued WorkRequest :: Work UUID :: " + imageWorkRequest.getId());
    }
}
