/*
 * Runs as a WorkManager job that sends one channel-update request to the console service. It
 * rebuilds a string map from the input Data, using the key list stored under the request-keys
 * entry to find each parameter. It then sends the map synchronously through the interface
 * ConsoleManager returns for the app id. Missing input, a rejected response or an exception all
 * end the work with failure, and this worker never asks WorkManager to retry.
 */
package com.pelrivo.breakingpush.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelrivo.breakingpush.console.ConsoleChannelUpdateInterface;
import com.pelrivo.breakingpush.console.ConsoleManager;
import com.pelrivo.breakingpush.console.ConsoleResponse;
import com.pelrivo.breakingpush.utils.PushLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class KonsoleChannelUpdateWorker extends Worker {

    static final String TAG = "KonsoleChannelUpdateWorker";

    public KonsoleChannelUpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // A job that is already cancelled before it starts makes no network call and reports
        // failure.
        if (isStopped()) {
            return Result.failure();
        }
        Data inputData = getInputData();

        PushLog.d(TAG, "inside doWork() :: EVENT = " + inputData.getString(WorkerConstants.CONSOLE_KEY_STATE)
                + ", Work Uuid = " + getId());

        String appId = inputData.getString(WorkerConstants.DATA_KEY_APP_ID);
        String[] requestKeys = inputData.getStringArray(WorkerConstants.DATA_KEY_REQUEST_PARAM_KEYS);

        Map<String, String> requestParams = new HashMap<>();

        // Only keys listed in the array are read, and keys whose value is null or empty are
        // dropped, so a key list holding only blank values leads to the no-params failure below.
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
            ConsoleChannelUpdateInterface channelUpdateInterface = ConsoleManager.getChannelUpdateInterface(getApplicationContext(), appId);

            try {
                Call<ConsoleResponse> updateCall = channelUpdateInterface.update(requestParams);
                // execute() blocks until the reply arrives, which works here because doWork runs
                // on a WorkManager background thread.
                Response<ConsoleResponse> response = updateCall.execute();

                // A body with error 0 or above counts as success. A null body, as Retrofit gives
                // for a non-2xx reply, or a negative error code falls through to failure.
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
            return Result.failure();
        } else {
            PushLog.e(TAG, "AppId from Worker is empty, cannot process the request!!");
            return Result.failure();
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        PushLog.w(TAG, "STOPPED!!!! -> Work Id :: " + getId());
    }
}
