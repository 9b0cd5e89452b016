/*
 * Carries out a podcast subscribe request when WorkManager runs it. It rebuilds the request map
 * from the input data written by KonsoleWorkManager and adds the push key and app secret when the
 * push library has a push key. It then sends the map through a Retrofit interface built for the
 * app id. A response with a non-negative error code ends in success; anything else retries until
 * the attempt limit is passed.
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

public class SubscribingPodcastWorker extends Worker {

    public static final String TAG = SubscribingPodcastWorker.class.getSimpleName();

    public SubscribingPodcastWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data inputData = getInputData();

        // Starts at 0 on the first run and rises by one with each retry.
        int currentRetryCount = getRunAttemptCount();

        String[] parameterKeys = inputData.getStringArray(WorkerConstants.DATA_KEY_REQUEST_PARAM_KEYS);
        final Map<String,String> parameterMap = new HashMap<>();

        // Only keys named in the stored array are read, and null or empty values are dropped. Push
        // key and app secret are added only when that array was non-empty, and they overwrite any
        // pk or as from the caller.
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

        // With nothing to send, the work fails at once and is not retried.
        if (parameterMap.size() <= 0) {
            return Result.failure();
        }

        Context context = getApplicationContext();
        SubscribingPodcastInterface subscribingPodcastInterface  = PodcastInterfaceBuilder.buildSubscribingPodcastInterface(context, context.getString(R.string.breaking_push_app_id));
        try {
            Call<SubscribingPodcastResponse> call = subscribingPodcastInterface.subscribePodcast(parameterMap);

            Response<SubscribingPodcastResponse> response = call.execute();
            // A non-2xx HTTP status leaves the body null, so it takes the retry path like a
            // negative error code.
            if (response.body() != null && response.body().error >= 0) {
                return Result.success();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Attempt counts 0 through 10 retry and count 11 fails, so there are at most 12 runs.
        if (currentRetryCount <= WorkerConstants.PUSH_STATE_MAX_RETRY_COUNT) {
            return Result.retry();
        }

        return Result.failure();
    }

}
