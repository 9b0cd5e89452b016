/*
 * Runs as a WorkManager job that reports a push notification's state to the console service. It
 * rebuilds the request map from the input Data through the stored key list and sends it
 * synchronously through the push-state interface for the app id. A non-null body with a
 * non-negative error counts as success. Missing params or a missing app id fail at once, while a
 * failed call or an exception asks WorkManager to retry until the attempt count passes the limit.
 */
package com.pelrivo.breakingpush.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelrivo.breakingpush.console.ConsoleManager;
import com.pelrivo.breakingpush.console.ConsolePushStateInterface;
import com.pelrivo.breakingpush.console.ConsoleResponse;
import com.pelrivo.breakingpush.utils.PushLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class KonsolePushStateWorker extends Worker {

    static final String TAG = "KonsolePushStateWorker";

    public KonsolePushStateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data inputData = getInputData();

        PushLog.d(TAG, "inside doWork() :: EVENT = " + inputData.getString(WorkerConstants.CONSOLE_KEY_STATE)
                + ", Work Uuid = " + getId());

        // WorkManager counts attempts from 0, so with a limit of 12, attempts 0 through 12 may
        // retry and attempt 13 gives up, for at most 14 runs in all.
        int runCount = getRunAttemptCount();
        PushLog.d(TAG, "getRunCount :: " + runCount);

        String appId = inputData.getString(WorkerConstants.DATA_KEY_APP_ID);
        String[] requestKeys = inputData.getStringArray(WorkerConstants.DATA_KEY_REQUEST_PARAM_KEYS);

        Map<String, String> requestParams = new HashMap<>();

        // Keys with null or empty values are skipped, and an all-blank list fails below without a
        // retry.
        if (requestKeys != null && requestKeys.length > 0) {
            for (String key : requestKeys) {
                String paramValue = inputData.getString(key);
                if (!StringUtils.isEmpty(paramValue)) {
                    requestParams.put(key, paramValue);
                }
            }
        }

        if (requestParams.size() <= 0) {
            PushLog.e(TAG, "Unable to doWork()[No Request Params] for WorkRequest :: " + getId());
            return Result.failure();
        }

        if (!StringUtils.isEmpty(appId)) {
            ConsolePushStateInterface pushStateInterface = ConsoleManager.getPushStateInterface(getApplicationContext(), appId);

            try {
                Call<ConsoleResponse> updateCall = pushStateInterface.pushState(requestParams);
                // Blocks until the reply arrives, since doWork already runs off the main thread.
                Response<ConsoleResponse> response = updateCall.execute();

                if (response.body() != null && response.body().error >= 0) {
                    // Success
                    PushLog.d(TAG, "SUCCESS!!!! Work Id :: " + getId());
                    return Result.success();
                } else {
                    PushLog.e(TAG, "FAILED!!! ");
                }
            } catch (IOException e) {
                e.printStackTrace();
                PushLog.e(TAG, "EXCEPTION!!! ");
            } catch (Exception e) {
                e.printStackTrace();
                PushLog.e(TAG, "EXCEPTION!!! ");
            }

            // The wait before each retry follows the exponential backoff set when the request was
            // enqueued.
            if (runCount <= WorkerConstants.PUSH_STATE_MAX_RETRY_COUNT) {
                PushLog.w(TAG, "Retrying WorkRequest :: " + getId());
                return Result.retry();
            } else {
                return Result.failure();
            }

        } else {
            PushLog.e(TAG, "AppId from Worker is empty, cannot process the request!!");
            return Result.failure();
        }

    }
}
