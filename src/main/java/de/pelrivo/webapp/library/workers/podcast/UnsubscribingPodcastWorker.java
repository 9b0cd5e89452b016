/*
 * Carries out a podcast unsubscribe request, calling the unsubscribe method on the same Retrofit
 * interface and response type the subscribe worker uses. Input data is turned back into a request
 * map, and the push key and app secret are added when the push library has a push key. A body with
 * a non-negative error code counts as success. A missing body, a negative code or an exception
 * leads to a retry, and to final failure once the attempt count passes the limit.
 */
package de.pelrivo.webapp.library.workers.podcast;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelrivo.breakingpush.BreakingPush;
import com.pelrivo.breakingpush.ConfigurationManager;

import de.pelrivo.webapp.library.R;
import de.pelrivo.webapp.library.web.retrofit.podcast.PodcastInterfaceBuilder;
import de.pelrivo.webapp.library.web.retrofit.podcast.SubscribingPodcastInterface;
import de.pelrivo.webapp.library.web.retrofit.podcast.SubscribingPodcastResponse;
import de.pelrivo.webapp.library.workers.WorkerConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class UnsubscribingPodcastWorker extends Worker {

    public static final String TAG = UnsubscribingPodcastWorker.class.getSimpleName();
    public UnsubscribingPodcastWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data inputData = getInputData();

        // Is 0 on the first run and grows by one per retry, which the limit check below relies on.
        int currentRetryCount = getRunAttemptCount();

        String[] parameterKeys = inputData.getStringArray(WorkerConstants.DATA_KEY_REQUEST_PARAM_KEYS);
        final Map<String,String> parameterMap = new HashMap<>();

        // Values for keys missing from the stored array are ignored, and empty values are skipped.
        // The push key and app secret overwrite caller values under pk and as, and are added only
        // if the key array was non-empty.
        if (parameterKeys != null && parameterKeys.length > 0) {
            for (String parameterKey : parameterKeys) {
                String value = inputData.getString(parameterKey);
                if (!StringUtils.isEmpty(value)) {
                    parameterMap.put(parameterKey, value);
                }
            }
            if (BreakingPush.getInstance() != null) {
                if (StringUtils.isNotEmpty(BreakingPush.getInstance().getConfiguration("pk"))) {
                    parameterMap.put("pk", BreakingPush.getInstance().getConfiguration("pk"));
                    parameterMap.put("as", ConfigurationManager.getInstance().getAppSecret());
                }
            }
        }

        // An empty map stops the work as a permanent failure, with no network call and no retry.
        if (parameterMap.size() <= 0) {
            return Result.failure();
        }

        Context context = getApplicationContext();
        SubscribingPodcastInterface subscribingPodcastInterface  = PodcastInterfaceBuilder.buildSubscribingPodcastInterface(context, context.getString(R.string.breaking_push_app_id));
        try {
            Call<SubscribingPodcastResponse> call = subscribingPodcastInterface.unsubscribePodcast(parameterMap);

            Response<SubscribingPodcastResponse> response = call.execute();
            // The body is null for non-2xx responses, so such a reply is treated like a negative
            // error code.
            if (response.body() != null && response.body().error >= 0) {
                return Result.success();
            }
        } catch (Exception e) {
            // The exception is only printed, and the attempt then goes through the same retry
            // decision as an unsuccessful response.
            e.printStackTrace();
        }

        // Counts 0 to 10 retry and 11 fails, which allows at most 12 runs.
        if (currentRetryCount <= WorkerConstants.PUSH_STATE_MAX_RETRY_COUNT) {
            return Result.retry();
        }

        return Result.failure();
    }
}
