/*
 * Keeps a device registered with a remote console over Retrofit and sends it configuration
 * updates, channel subscriptions and push-state reports. A lazily created singleton holds one
 * ConsoleInterface, two Handlers, a map of pending updates and flags that remember work requested
 * before registration. registerWithConsole only asks pushTokenHelper for a token, while
 * registerWithConsoleInternal sends the register request. On success, that request replays any
 * queued update and channel update. Failed registers and updates are re-posted on
 * consoleRequestHandler with growing delays. Failed channel updates are handed to
 * KonsoleWorkManager, and the work id is kept in preferences so that the next channel update can
 * cancel it.
 */
package com.pelrivo.breakingpush.console;

import android.content.Context;
import android.os.Handler;

import androidx.work.WorkManager;

import com.pelrivo.breakingpush.BreakingPush;
import com.pelrivo.breakingpush.ConfigurationManager;
import com.pelrivo.breakingpush.R;
import com.pelrivo.breakingpush.helper.PushTokenHelper;
import com.pelrivo.breakingpush.utils.PreferencesHelper;
import com.pelrivo.breakingpush.utils.PushLog;
import com.pelrivo.breakingpush.workers.KonsoleWorkManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConsoleManager implements ConnectivityHelper.ConnectivityListener {
    private final static String TAG = ConsoleManager.class.getSimpleName();

    /**
     * Short field names used in request bodies; "as" carries the app secret, which withoutSecret
     * strips before anything is logged.
     */
    private final static String CONFIGURATION_KEY_APP_SECRET = "as";
    private final static String CONFIGURATION_KEY_DEVICE_KEY = "dk";
    /**
     * Preference key for the registered flag, written by setRegistered and read by isRegistered
     * with a default of false.
     */
    private final static String CONFIGURATION_KEY_IS_REGISTERED = "is_reg";

    /**
     * Field names used only in the bodies built by sendPushState.
     */
    private final static String CONSOLE_KEY_PUSH_ID = "pid";
    private final static String CONSOLE_KEY_STATE = "state";
    private final static String CONSOLE_KEY_TIMESTAMP = "ts";

    /**
     * Retry delays in ms chosen from consoleRetryCount: the 1st retry waits 3000, the 2nd to 5th
     * wait 60000, and the 6th and later wait 600000.
     */
    private final static int CONSOLE_REQUEST_FIRST_RETRY_INTERVAL = 3000;
    private final static int CONSOLE_REQUEST_RETRY_INTERVAL = 60000;
    private final static int CONSOLE_REQUEST_RETRY_LONG_INTERVAL = 600000;
    private final static int CONSOLE_REQUEST_MAX_QUICK_RETRY = 5;
    private final static int CONSOLE_REQUEST_MAX_SEND_UPDATE_RETRY = 2;
    private final static int CONSOLE_REQUEST_SEND_UPDATE_RETRY_INTERVAL = 20000;
    /**
     * Debounce delay in ms for channel updates; every new request within this window restarts it.
     */
    private final static int CONSOLE_CHANNEL_UPDATE_PUSH_DELAY = 2500;
    /**
     * Delay passed to addChannelUpdateWork when the console answers with an error; a transport
     * failure passes 0 instead.
     */
    private static int CONSOLE_CHANNEL_UPDATE_FAILED_DELAY = 2;


    /**
     * Preference key holding the id of the most recently scheduled channel-update work.
     */
    private final static String PREF_KEY_LAST_WORK_ID = "work_id";

    /**
     * Shared by retryRegister and retryUpdate, so failures of either kind advance the same delay
     * schedule; any register or update success resets it to 0.
     */
    private int consoleRetryCount = 0;
    private int consoleSendUpdateRetryCount = 0;

    private ConsoleInterface consoleInterface;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that creates the
     * instance, and that thread must have one.
     */
    private Handler consoleRequestHandler = new Handler();
    /**
     * Collects every field passed to sendUpdatesToConsole; entries leave only when a successful
     * update contained their key, or all at once on reconnect.
     */
    private Map<String, String> pendingUpdates = new HashMap<>();

    private static ConsoleManager instance;

    private final PushTokenHelper pushTokenHelper;

    /**
     * Set when an update or channel update arrives before registration; the register success
     * callback replays the work and clears the flag.
     */
    private boolean sendUpdateOnRegister;
    private boolean sendChannelUpdateOnRegister;

    /**
     * Once a disconnect sets this, each later CONNECTED event cancels scheduled retries and
     * registers again.
     */
    private boolean registerOnConnected;

    private ConsoleManager(PushTokenHelper pushTokenHelper){
        this.pushTokenHelper = pushTokenHelper;
    }

    private Handler channelUpdateHandler;
    /**
     * Reads the subscribed channels when it runs, not when it is posted, so several quick changes
     * collapse into one request; channels a and b are sent as "chn" = "a,b".
     */
    Runnable channelUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            final Map<String, String> requestData = new HashMap<>();
            requestData.put("chn", StringUtils.join(ConfigurationManager.getInstance().getAllSubscribedChannels(), ","));
            requestData.put(CONFIGURATION_KEY_APP_SECRET, ConfigurationManager.getInstance().getAppSecret());
            requestData.put(CONFIGURATION_KEY_DEVICE_KEY, ConfigurationManager.getInstance().getDeviceKey());

            PushLog.d(TAG, "sending Delayed Updates To Console - updates : " + withoutSecret(requestData));

            if (consoleInterface == null) {
                ConsoleManager.getInstance();
            }
            consoleInterface.update(requestData).enqueue(new Callback<ConsoleResponse>() {
                @Override
                public void onResponse(Call<ConsoleResponse> call, Response<ConsoleResponse> response) {
                    // A missing body or a negative error code counts as failure; 0 and positive
                    // codes count as success.
                    if (response.body() == null || response.body().error < 0) {
                        PushLog
                                .w(TAG, "ConsoleUpdateFailure - ConsoleResponse: " + (response.body() != null ? response.body().errDescr : " Null"));
                        // Schedule this update with Work Manager to be executed when the app is back online
                        final String workId = KonsoleWorkManager.getInstance().addChannelUpdateWork(requestData, CONSOLE_CHANNEL_UPDATE_FAILED_DELAY);
                        // Only the latest work id is stored, and each store overwrites the last,
                        // so checkPreferencesAndCancelWork can cancel only the most recent
                        // scheduled update.
                        PreferencesHelper.with(BreakingPush.getInstance().getContext()).putString(PREF_KEY_LAST_WORK_ID, workId);

                        PushLog.w(TAG, "Added Channel Update Work to WorkManager :: " + workId);
                    } else {
                        PushLog.d(TAG, "ConsoleUpdateSuccess - ConsoleResponse: Success");
                    }
                }

                @Override
                public void onFailure(Call<ConsoleResponse> call, Throwable t) {
                    PushLog.e(TAG, "ConsoleUpdateFailure - RetrofitError: " + t.getMessage());
                    // Schedule this update with Work Manager to be executed when the app is back online
                    final String workId = KonsoleWorkManager.getInstance().addChannelUpdateWork(requestData, 0);
                    PreferencesHelper.with(BreakingPush.getInstance().getContext()).putString(PREF_KEY_LAST_WORK_ID, workId);

                    PushLog.w(TAG, "Added Channel Update Work to WorkManager :: " + workId);
                }
            });
        }
    };

    // Copy of the request data for logging, without the app secret
    private static Map<String, String> withoutSecret(Map<String, String> data) {
        // Copying leaves the map that is actually sent intact; removing the key from data itself
        // would strip the secret from the request.
        final Map<String, String> copy = new HashMap<>(data);
        copy.remove(CONFIGURATION_KEY_APP_SECRET);
        return copy;
    }

    /**
     * Builds a new Retrofit client on each call, with the base URL taken from the console_url
     * string resource formatted with sdkId.
     */
    public static ConsoleChannelUpdateInterface getChannelUpdateInterface(
            Context context,
            String sdkId) {
        return
                new Retrofit.Builder()
                        .baseUrl(context.getString(R.string.console_url, sdkId))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build().create(ConsoleChannelUpdateInterface.class);
    }

    public static ConsolePushStateInterface getPushStateInterface(Context context, String sdkId) {
        return
                new Retrofit.Builder()
                        .baseUrl(context.getString(R.string.console_url, sdkId))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build().create(ConsolePushStateInterface.class);
    }

    /**
     * Unsynchronized lazy creation: the first call builds the ConsoleInterface for the current app
     * id and the channel Handler, and subscribes the instance to connectivity changes. Both
     * Handlers bind to the caller's looper.
     */
    public static ConsoleManager getInstance() {
        if (instance == null) {
            final PushTokenHelper pushTokenHelper = BreakingPush.getInstance().getPushTokenHelper();
            instance = new ConsoleManager(pushTokenHelper);
            instance.consoleInterface = new Retrofit.Builder().baseUrl(BreakingPush.getInstance().getContext()
                    .getString(R.string.console_url, ConfigurationManager.getAppID()))
                    .addConverterFactory(GsonConverterFactory.create()).build().create(ConsoleInterface.class);
            instance.channelUpdateHandler = new Handler();
            ConnectivityHelper.getInstance().registerHandler(instance);
        }
        return instance;
    }

    /**
     * Counts the failure and then re-posts registerWithConsole, so each retry goes back through
     * the token helper. With three failures in a row, the waits are 3000, 60000 and 60000 ms.
     */
    private void retryRegister() {
        consoleRetryCount++;
        consoleRequestHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PushLog.w(TAG, "Retrying Console Registration");
                registerWithConsole();
            }
        }, consoleRetryCount == 1 ?
                CONSOLE_REQUEST_FIRST_RETRY_INTERVAL : (consoleRetryCount > CONSOLE_REQUEST_MAX_QUICK_RETRY ?
                CONSOLE_REQUEST_RETRY_LONG_INTERVAL : CONSOLE_REQUEST_RETRY_INTERVAL));
    }

    /**
     * Uses the same counter and delays as retryRegister; the retry resends the pendingUpdates map
     * itself rather than the original request.
     */
    private void retryUpdate(final Map<String, String> configurations) {
        consoleRetryCount++;
        consoleRequestHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PushLog.w(TAG, "Retrying Console Registration");
                sendUpdatesToConsole(configurations);
            }
        }, consoleRetryCount == 1 ?
                CONSOLE_REQUEST_FIRST_RETRY_INTERVAL : (consoleRetryCount > CONSOLE_REQUEST_MAX_QUICK_RETRY ?
                CONSOLE_REQUEST_RETRY_LONG_INTERVAL : CONSOLE_REQUEST_RETRY_INTERVAL));
    }

    private void setRegistered() {
        PreferencesHelper.with(BreakingPush.getInstance().getContext()).putBoolean(CONFIGURATION_KEY_IS_REGISTERED, true);
    }

    /**
     * Does nothing when no id is stored. Otherwise it cancels that WorkManager job and clears the
     * key so the same id is not cancelled twice. UUID.fromString throws on a malformed string.
     */
    public void checkPreferencesAndCancelWork(final Context context) {
        final String workId = PreferencesHelper.with(context).getString(PREF_KEY_LAST_WORK_ID, null);

        if (StringUtils.isNotEmpty(workId)) {
            final WorkManager workManager = WorkManager.getInstance(context);
            workManager.cancelWorkById(UUID.fromString(workId));

            PreferencesHelper.with(context).remove(PREF_KEY_LAST_WORK_ID);
        }
    }

    public boolean isRegistered() {
        return PreferencesHelper.with(BreakingPush.getInstance().getContext()).getBoolean(CONFIGURATION_KEY_IS_REGISTERED, false);
    }

    /**
     * Any state other than CONNECTED counts as a disconnect.
     */
    @Override
    public void onConnectivityStateChanged(ConnectivityHelper.ConnectivityState state) {
        if (state == ConnectivityHelper.ConnectivityState.CONNECTED) {
            if (registerOnConnected) {
                PushLog.w(TAG, "onConnectivityStateChanged -  Internet connected.");
                // Pending updates and queued retries are dropped before registering again, so
                // nothing stale runs alongside the new registration.
                consoleRequestHandler.removeCallbacksAndMessages(null);
                pendingUpdates.clear();
                registerWithConsole();
            }
        } else {
            PushLog.w(TAG, "onConnectivityStateChanged -  Internet disconnected.");
            registerOnConnected = true;
        }
    }

    /**
     * Swallows and logs any exception from the token helper; a null helper makes this a no-op.
     */
    public synchronized void registerWithConsole() {
      try {
        if (pushTokenHelper != null) pushTokenHelper.getPushToken();
      } catch (Exception e) {
        PushLog.e(TAG, "Error getting token: "+e.getMessage());
      }
    }

    /**
     * Needs a non-empty push key in the current configuration; without one it only logs and sends
     * nothing.
     */
    public void registerWithConsoleInternal() {

        final Map<String, String> configuration = ConfigurationManager.getInstance().getCurrentConfigurationInternal();
        PushLog.d(TAG, "registerWithConsole - Configurations : " + configuration);
        // Clears every callback on consoleRequestHandler, including scheduled update retries, so
        // only this request chain remains active.
        consoleRequestHandler.removeCallbacksAndMessages(null);
        if (configuration.containsKey(ConfigurationManager.getConfigurationKeyPushKey())
                && StringUtils.isNotEmpty(configuration.get(ConfigurationManager.getConfigurationKeyPushKey()))) {
            consoleInterface.register(configuration).enqueue(new Callback<ConsoleResponse>() {
                @Override
                public void onResponse(Call<ConsoleResponse> call, Response<ConsoleResponse> response) {
                    if (response.body() == null || response.body().error < 0) {
                        PushLog
                                .w(TAG, "ConsoleRegisterFailure - ConsoleResponse: " + (response.body() != null ? response.body().errDescr : " Null"));
                        retryRegister();
                    } else {
                        // Success resets the shared retry counter, marks the device registered and
                        // stores a non-empty usercode under "uc".
                        consoleRetryCount = 0;
                        PushLog.d(TAG, "ConsoleRegisterSuccess - ConsoleResponse: Success");
                        setRegistered();
                        if (StringUtils.isNotEmpty(response.body().usercode)) {
                            PreferencesHelper.with(BreakingPush.getInstance().getContext()).putString("uc", response.body().usercode);
                        }
                        if (ConsoleManager.this.sendUpdateOnRegister) {
                            // Replays whatever accumulated in pendingUpdates while registration
                            // was pending.
                            sendUpdatesToConsole(pendingUpdates);
                            ConsoleManager.this.sendUpdateOnRegister = false;
                        }
                        if (ConsoleManager.this.sendChannelUpdateOnRegister) {
                            sendChannelUpdatesToConsole();
                            ConsoleManager.this.sendChannelUpdateOnRegister = false;
                        }
                        // Clears the preference flag "SEND_REGISTER_ON_INIT" after a successful
                        // registration.
                        PreferencesHelper.with(BreakingPush.getInstance().getContext()).putBoolean("SEND_REGISTER_ON_INIT", false);

                    }
                }

                @Override
                public void onFailure(Call<ConsoleResponse> call, Throwable t) {
                    PushLog.e(TAG, "ConsoleRegisterFailure - RetrofitError: " + t.getMessage());
                    retryRegister();
                }
            });
        } else {
            PushLog.e(TAG, "ConsoleRegister aborted - No PushKey set");
        }
    }

    /**
     * Debounces: a registered call drops the queued runnable and the last scheduled work, then
     * posts a fresh run. Three calls within 2 s produce one request 2500 ms after the last call.
     * Before registration, it only sets the replay flag.
     */
    public synchronized void sendChannelUpdatesToConsole() {
        if (isRegistered()) {
            channelUpdateHandler.removeCallbacksAndMessages(null);

            // Remove pending Work Manager channel update if it exists
            checkPreferencesAndCancelWork(BreakingPush.getInstance().getContext());

            channelUpdateHandler.postDelayed(channelUpdateRunnable, CONSOLE_CHANNEL_UPDATE_PUSH_DELAY);

        } else {
            sendChannelUpdateOnRegister = true;
            PushLog.e(TAG, "ConsoleChannelUpdate - waiting for console registration to complete");
        }
    }

    /**
     * Returns silently when sending state is disabled or the device is not registered; that state
     * is dropped, not queued. Otherwise it hands the body to KonsoleWorkManager instead of sending
     * it directly.
     */
    public synchronized void sendPushState(String pushId, String state, HashMap<String, String> additionalParams) {
        if (!BreakingPush.getInstance().isSendStateEnabled()) {
            PushLog.e(TAG, "sendPushState - send state is not enabled");
            return;
        }

        if (!isRegistered()) {
            PushLog.e(TAG, "sendPushState - waiting for console registration to complete");
            return;
        }

        final Map<String, String> requestBody = new HashMap<>();
        requestBody.put(CONFIGURATION_KEY_APP_SECRET, ConfigurationManager.getInstance().getAppSecret());
        requestBody.put(CONFIGURATION_KEY_DEVICE_KEY, ConfigurationManager.getInstance().getDeviceKey());

        requestBody.put(CONSOLE_KEY_PUSH_ID, pushId);
        requestBody.put(CONSOLE_KEY_STATE, state);
        // Timestamp is in whole seconds: 12345678 ms becomes "12345".
        requestBody.put(CONSOLE_KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis() / 1000));

        // Extra parameters are copied last, so a key such as "state" in additionalParams replaces
        // the value set above.
        if (additionalParams != null && additionalParams.size() > 0) {
            for (String key : additionalParams.keySet()) {
                requestBody.put(key, additionalParams.get(key));
            }
        }

        PushLog.d(TAG, "sendPushState to WorkManager - requestBody : " + withoutSecret(requestBody));
        KonsoleWorkManager.getInstance().addPushStateWork(requestBody);
    }

    /**
     * Merging into pendingUpdates first keeps the data available for replay even when the device
     * is not registered yet.
     */
    public synchronized void sendUpdatesToConsole(final Map<String, String> updates) {
        pendingUpdates.putAll(updates);
        if (isRegistered()) {
            // Writes the secret and device key into the caller's map, so callers must pass a
            // mutable map.
            updates.put(CONFIGURATION_KEY_APP_SECRET, ConfigurationManager.getInstance().getAppSecret());
            updates.put(CONFIGURATION_KEY_DEVICE_KEY, ConfigurationManager.getInstance().getDeviceKey());

            PushLog.d(TAG, "sendUpdatesToConsole - updates : " + withoutSecret(updates));
            consoleInterface.update(updates).enqueue(new Callback<ConsoleResponse>() {
                @Override
                public void onResponse(Call<ConsoleResponse> call, Response<ConsoleResponse> response) {
                    if (response.body() == null || response.body().error < 0) {
                        PushLog
                                .w(TAG, "ConsoleUpdateFailure - ConsoleResponse: " + (response.body() != null ? response.body().errDescr : " Null"));
                        // A retry is scheduled only while pendingUpdates still holds entries.
                        if (ConsoleManager.this.pendingUpdates.size() > 0) {
                            retryUpdate(pendingUpdates);
                        }
                    } else {
                        consoleRetryCount = 0;
                        // On success, drops each pending entry whose key was in this request;
                        // entries are matched by key, not value.
                        Iterator<Map.Entry<String, String>> myIterator = ConsoleManager.this.pendingUpdates.entrySet().iterator();
                        while(myIterator.hasNext()){
                            Map.Entry<String, String> item = myIterator.next();
                            if (updates.containsKey(item.getKey())) {
                                myIterator.remove();
                            }
                        }
                        PushLog.d(TAG, "ConsoleUpdateSuccess - ConsoleResponse: Success");
                    }
                }

                @Override
                public void onFailure(Call<ConsoleResponse> call, Throwable t) {
                    PushLog.e(TAG, "ConsoleUpdateFailure - RetrofitError: " + t.getMessage());
                    if (ConsoleManager.this.pendingUpdates.size() > 0) {
                        retryUpdate(pendingUpdates);
                    }
                }
            });
        } else {
            sendUpdateOnRegister = true;
            PushLog.e(TAG, "ConsoleUpdate - waiting for console registration to complete");
        }
    }

}
