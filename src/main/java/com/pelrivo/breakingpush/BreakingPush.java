/*
 * Holds the push library's process-wide configuration and acts as its public entry point, reached
 * through one lazily created shared instance. The host calls onApplicationCreate first. It reads
 * manifest metadata, the channel XML and resource flags into fields, and sets isInitialized only
 * when every step succeeds. Most other public methods check that flag and then either forward to
 * ConfigurationManager, ConsoleManager, UserActivityManager, InteractionManager or
 * SmartNotificationManager, or log an error and do nothing. Package-private getters expose the
 * stored values to the rest of the package, and a pipe-separated preference record of the last
 * notification is parsed or cleared here.
 */
package com.pelrivo.breakingpush;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.pelrivo.breakingpush.console.ConsoleManager;
import com.pelrivo.breakingpush.console.PushState;
import com.pelrivo.breakingpush.console.UserActivityManager;
import com.pelrivo.breakingpush.helper.PushTokenHelper;
import com.pelrivo.breakingpush.libraryconfiguration.PermissionRequestListener;
import com.pelrivo.breakingpush.libraryconfiguration.PushConfigurationUpdateListener;
import com.pelrivo.breakingpush.smartnotification.InteractionManager;
import com.pelrivo.breakingpush.smartnotification.NotificationConstants;
import com.pelrivo.breakingpush.smartnotification.SmartNotificationManager;
import com.pelrivo.breakingpush.smartnotification.action.provider.DefaultNotificationActionProvider;
import com.pelrivo.breakingpush.smartnotification.action.provider.NotificationActionProvider;
import com.pelrivo.breakingpush.smartnotification.listeners.KonsolePushListener;
import com.pelrivo.breakingpush.utils.NotificationChannel;
import com.pelrivo.breakingpush.utils.NotificationChannelConfigParser;
import com.pelrivo.breakingpush.utils.NotificationData;
import com.pelrivo.breakingpush.utils.PreferencesHelper;
import com.pelrivo.breakingpush.utils.PushLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BreakingPush {
    /**
     * Substituted for any null or empty channel name passed to the subscribe and unsubscribe
     * methods.
     */
    private static final String DEFAULT_CHANNEL = "DEF";
    /**
     * Expected values of the service-type manifest entry; onApplicationCreate rejects only
     * negative values, so other numbers are not checked here.
     */
    public static final int SERVICE_TYPE_FIREBASE_PUSH = 0;
    public static final int SERVICE_TYPE_HUAWEI_PUSH = 1;
    /**
     * Key names for intent extras that carry the notification id, payload and action information.
     */
    public static final String EXTRA_KEY_NOTIFICATION_ID = "notification_id";
    public static final String EXTRA_KEY_PAYLOAD = "payload";
    public static final String EXTRA_KEY_ACTION = "action";
    public static final String EXTRA_KEY_ACTION_DATA = "action_data";
    public static final String KEY_PAYLOAD = "payload";
    public static final String EXTRA_KEY_VIDEO_URL = "videoURL";
    public static final String PAYLOAD_BROADCAST_ACTION = "com.pelrivo.breakingpush.RECEIVE_PAYLOAD";
    /**
     * Preference key under which onApplicationCreate stores the resolved service type.
     */
    public static final String CURRENT_PUSH_SERVICE = "current_push_service";
    public static final String TAG = BreakingPush.class.getSimpleName();

    /**
     * These extras reuse the data key names from NotificationConstants, so intent extras and
     * incoming notification data share the same keys.
     */
    public static final String EXTRA_KEY_TITLE = NotificationConstants.DATA_KEY_TITLE;
    public static final String EXTRA_KEY_PUSH_ID = NotificationConstants.DATA_KEY_SERVER_ID;
    public static final String EXTRA_KEY_MESSAGE = NotificationConstants.DATA_KEY_MESSAGE;
    public static final String EXTRA_KEY_REFERENCE = NotificationConstants.DATA_KEY_REFERENCE;
    public static final String EXTRA_KEY_NOTIFICATION_TYPE = "type";

    private Context context;
    private String appID;
    private String appSecret;
    private String appVersion;
    /**
     * Stored as read from metadata and raised to at least 10; getLocationUpdateInterval scales it
     * to milliseconds.
     */
    private int locationUpdateInterval;
    private boolean registerDevicesIfInactive;
    private boolean disableLocationTracking;
    private boolean saveLastReceivedNotification;
    /**
     * Set only as the last step of onApplicationCreate, so any thrown or caught failure leaves it
     * false and keeps the guarded methods inert.
     */
    private boolean isInitialized;
    /**
     * -1 marks the service type as not yet read; onApplicationCreate throws if it is still
     * negative after reading metadata.
     */
    private int serviceType = -1;
    private List<NotificationChannel> notificationChannels;
    private String notificationImgPlaceholder = null;
    private boolean enableCustomNotificationGrouping = true;
    private boolean sendStateEnabled;
    private boolean sendUserActivityEnabled;
    /**
     * 0 means not read yet; getAppTargetSdk fills it lazily while it is 0 or less.
     */
    private int appTargetSdk = 0;
    /**
     * Set to the default provider at the start of onApplicationCreate; it can be replaced or
     * cleared only once initialized.
     */
    private NotificationActionProvider notificationActionProvider = null;
    /**
     * Filled only when the manifest names a class that reflection can instantiate;
     * getPushTokenHelper substitutes a no-op helper otherwise.
     */
    private PushTokenHelper pushTokenHelper = null;

    private static BreakingPush instance;

    /**
     * Created on the first call and reused afterwards, so every caller shares the same
     * configuration fields.
     */
    public static BreakingPush getInstance() {
        if (instance == null) {
            instance = new BreakingPush();
        }

        return instance;
    }


    /**
     * Stores the given service type, then runs the one-argument overload, which assigns
     * serviceType again from the manifest metadata.
     */
    @Deprecated
    public void onApplicationCreate(@NonNull Context context, int serviceType) throws InitializationException {
        this.serviceType = serviceType;
        onApplicationCreate(context);
    }

    /**
     * Must run before any guarded method. It throws InitializationException for a missing or
     * invalid service type, app id or secret before it loads the optional settings. A
     * PackageManager.NameNotFoundException is logged and swallowed, which leaves the library
     * uninitialized without an exception.
     */
    public void onApplicationCreate(@NonNull Context context) throws InitializationException {
        PushLog.d(TAG, "initialize - Started");

        // The context and the default action provider are stored before validation, so they stay
        // set even when initialization throws.
        this.setContext(context);
        notificationActionProvider = new DefaultNotificationActionProvider(context);

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            appTargetSdk = applicationInfo.targetSdkVersion;
            // A missing entry yields the default -1, which the next check turns into an exception.
            serviceType = applicationInfo.metaData.getInt(context.getString(R.string.metadata_key_notification_service_type), -1);
            if (serviceType < 0) {
                throw new InitializationException("Invalid Service Type!");
            }

            // The key must be present and its string value non-empty; a present key with an empty
            // value fails the second check.
            if (applicationInfo.metaData.containsKey(context.getString(R.string.metadata_key_app_id))) {
                appID = applicationInfo.metaData.getString(context.getString(R.string.metadata_key_app_id));
            } else {
                throw new InitializationException("Application ID is missing the metadata");
            }

            if (StringUtils.isEmpty(appID)) {
                throw new InitializationException("Application ID is empty the metadata");
            }

            // Same rule as for the app id: the secret key must exist and hold a non-empty string.
            if (applicationInfo.metaData.containsKey(context.getString(R.string.metadata_key_app_secret))) {
                appSecret = applicationInfo.metaData.getString(context.getString(R.string.metadata_key_app_secret));
            } else {
                throw new InitializationException("Application Secret is missing the metadata");
            }

            if (StringUtils.isEmpty(appSecret)) {
                throw new InitializationException("Application Secret is empty the metadata");
            }

            // Channels are parsed on every API level, but an Android notification channel can only
            // be registered on API 26 and above, hence the version check.
            notificationChannels = NotificationChannelConfigParser.parse(context, R.xml.channel_config);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createDefaultNotificationChannel(context, NotificationChannelConfigParser.getDefaultAndroidNotificationChannel(notificationChannels));
            }

            // versionName comes from the package info rather than the metadata, and getAppVersion
            // returns it later.
            appVersion = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;

            // A missing key reads as 0, so the interval falls back to the floor: 0 becomes 10, and
            // 25 stays 25.
            locationUpdateInterval = applicationInfo.metaData.getInt(context.getString(R.string.metadata_key_update_interval));
            if (locationUpdateInterval <= 10) {
                locationUpdateInterval = 10;
            }

            // Without the key, PushLog keeps its current level, which the info message reports as
            // INFO.
            if (applicationInfo.metaData.containsKey(context.getString(R.string.metadata_key_log_level))) {
                PushLog.setLogLevel(applicationInfo.metaData.getInt(context.getString(R.string.metadata_key_log_level)));
            } else {
                PushLog.i(TAG, "initialize - Log level set to INFO by default");
            }

            // Each optional flag below keeps its field default of false when its key is absent.
            if (applicationInfo.metaData.containsKey(context.getString(R.string.metadata_key_register_inactive_devices))) {
                registerDevicesIfInactive = applicationInfo.metaData.getBoolean(context.getString(R.string.metadata_key_register_inactive_devices));
            }

            if (applicationInfo.metaData.containsKey(context.getString(R.string.metadata_key_disable_location_tracking))) {
                disableLocationTracking = applicationInfo.metaData.getBoolean(context.getString(R.string.metadata_key_disable_location_tracking));
            }

            if (applicationInfo.metaData.containsKey(context.getString(R.string.metadata_key_save_last_received_notification_data))) {
                saveLastReceivedNotification = applicationInfo.metaData.getBoolean(context.getString(R.string.metadata_key_save_last_received_notification_data));
            }

            if (applicationInfo.metaData.containsKey(context.getString(R.string.metadata_key_notif_img_placeholder))) {
                notificationImgPlaceholder = applicationInfo.metaData.getString(context.getString(R.string.metadata_key_notif_img_placeholder));
            }

            // Grouping stays true when the key is absent, and through the getBoolean default also
            // when the entry does not hold a boolean.
            if (applicationInfo.metaData.containsKey(context.getString(R.string.metadata_key_enable_custom_grouping))) {
                enableCustomNotificationGrouping = applicationInfo.metaData.getBoolean(context.getString(R.string.metadata_key_enable_custom_grouping), true);
            } else {
                enableCustomNotificationGrouping = true;
            }

            // The value is a fully qualified class name; an absent key yields null and skips the
            // helper.
            String pushTokenHelperName = applicationInfo.metaData.getString(context.getString(R.string.metadata_key_push_token_helper));
            if (StringUtils.isNotEmpty(pushTokenHelperName)) {
                createPushTokenHelper(pushTokenHelperName);
            }

            // These two flags come from library resources rather than metadata, and the public
            // setters can change them later.
            sendStateEnabled = context.getResources().getBoolean(R.bool.enable_push_state);
            sendUserActivityEnabled = context.getResources().getBoolean(R.bool.enable_user_activity);

            // Stored before the flag is set, so a stored service type exists whenever
            // isInitialized is true.
            PreferencesHelper.with(context).putInt(CURRENT_PUSH_SERVICE, serviceType);

            isInitialized = true;
            PushLog.d(TAG, "initialize - Complete");

        } catch (PackageManager.NameNotFoundException e) {
            // Only package lookup failures are caught here; InitializationException propagates to
            // the caller, and either way isInitialized stays false.
            PushLog.d(TAG, "initialize - error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Instantiates the named class through its public no-argument constructor and keeps the object
     * only if it implements PushTokenHelper. A wrong type or any of the caught reflection failures
     * leaves pushTokenHelper unchanged and only prints a stack trace.
     */
    private void createPushTokenHelper(String pushTokenHelperName){
        if (!StringUtils.isEmpty(pushTokenHelperName)) {
            try {
                Class<?> clazz = Class.forName(pushTokenHelperName);
                Constructor<?> ctor = clazz.getConstructor();
                Object object = ctor.newInstance();
                if (object instanceof PushTokenHelper) {
                    pushTokenHelper = (PushTokenHelper) object;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Call this method whenever your Main activity starts.
     */
    public void onMainActivityStart() {
        // Starts the configuration manager only after onApplicationCreate has succeeded; before
        // that, the call does nothing and logs nothing.
        if (isInitialized) {
            ConfigurationManager.getInstance().initialize();
        }
    }

    public void onApplicationOpenByDeepLink(@NonNull String deepLink) {
        if (StringUtils.isEmpty(deepLink)) {
            return;
        }
        // Both the device and the app's target SDK must be at least Android 12 (API 31); on older
        // combinations the deep link is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && getAppTargetSdk() >= Build.VERSION_CODES.S) {
            // Reports the deep link to the console with the OPEN push state.
            ConsoleManager.getInstance().sendPushState(deepLink, PushState.OPEN.name(), null);

            // User activity is sent only when the resource flag, or a later
            // setSendUserActivityEnabled call, allows it.
            if (BreakingPush.getInstance().isSendUserActivityEnabled()) {
                UserActivityManager.getInstance().onApplicationOpenedByDeepLink(deepLink);
            }
        }
    }

    /**
     * Unlike most entry points, this checks only the user activity flag and not isInitialized.
     */
    public void onApplicationClose(){

        if(sendUserActivityEnabled){
            UserActivityManager.getInstance().onApplicationClose();
        }
    }

    /**
     * The locale is refreshed in the manager even before initialization; listeners and the console
     * are told only when the manager returns a non-null map and the library is initialized.
     */
    public void onLocalesChanged() {
        Map<String, String> configurationMap = ConfigurationManager.getInstance().updateDeviceLocals();
        if (configurationMap != null && isInitialized) {
            ConfigurationManager.getInstance().notifyListeners();
            ConsoleManager.getInstance().sendUpdatesToConsole(configurationMap);
        }
    }

    /**
     * Same flow as onLocalesChanged, applied to the time zone.
     */
    public void onTimeZoneChanged() {
        Map<String, String> configurationMap = ConfigurationManager.getInstance().updateDeviceTimeZone();
        if (configurationMap != null && isInitialized) {
            ConfigurationManager.getInstance().notifyListeners();
            ConsoleManager.getInstance().sendUpdatesToConsole(configurationMap);
        }
    }

    /**
     * Logs the refreshed token with the log level verbose and hands it to the
     * configuration manager when the library is initialized.
     *
     * @param token device token
     */
    public void onTokenRefresh(String token) {
        // Any exception from the hand-off is logged instead of being propagated to the caller.
        try {
            PushLog.v(TAG, "onTokenRefresh - Token: " + token);
            if (isInitialized) {
                ConfigurationManager.getInstance().onTokenRefresh(token);
            } else {
                PushLog.e(TAG, "Token refreshed but can not handle it. BreakingPush Library is not initialized");
            }
        } catch (Exception e) {
            PushLog.e(TAG, "Error getting token: " + e.getMessage());
        }
    }


    /**
     * This method needs to be called in the onRequestPermissionsResult to pass the result on to the library
     *
     * @param requestCode  int
     * @param permissions  string array
     * @param grantResults int array
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results that arrive before initialization are dropped after logging, so they never reach
        // the configuration manager.
        if (isInitialized) {
            ConfigurationManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            PushLog.e(TAG, "Can not handle permission request result. Library is not initialized");
        }

    }

    /**
     * Passes the data map straight to SmartNotificationManager's notification builder, with -1 as
     * its third argument, and does not check isInitialized.
     */
    public void simulateNotification(Context context, Map<String, String> data) {
        if (SmartNotificationManager.getInstance(context) != null) {
            SmartNotificationManager.getInstance(context).createNotificationFromData(context, data, -1);
        } else {
            PushLog.w(TAG, "onMessageReceived - Message received but could not create notification because Service is not created");
        }
    }

    public void subscribe(String channel) {
        if (isInitialized) {
            // Null or empty names map to DEFAULT_CHANNEL, so subscribe(null) subscribes to DEF.
            if (StringUtils.isEmpty(channel)) {
                channel = DEFAULT_CHANNEL;
            }
            ConfigurationManager.getInstance().subscribe(channel);
        } else {
            PushLog.e(TAG, "Can not subscribe for channel=\"" + channel + "\". Library is not initialized");
        }
    }

    /**
     * Null or empty arrays return here without logging, even when the library is not initialized;
     * otherwise the list overload does the work.
     */
    public void subscribeToPushChannels(String[] channels) {
        if (channels != null && channels.length > 0) {
            subscribeToPushChannels(Arrays.asList(channels));
        }
    }

    public void unsubscribeToPushChannels(String[] channels) {
        if (channels != null && channels.length > 0) {
            unsubscribeToPushChannels(Arrays.asList(channels));
        }
    }

    /**
     * Builds a new list instead of editing the caller's, and replaces each null or empty entry
     * with DEFAULT_CHANNEL. Duplicates are kept, so [null, DEF] forwards [DEF, DEF].
     */
    public void subscribeToPushChannels(List<String> channels) {
        if (isInitialized) {
            if (channels != null && channels.size() > 0) {
                List<String> validChannels = new ArrayList<>();
                for (String channel : channels) {
                    if (StringUtils.isEmpty(channel)) {
                        channel = DEFAULT_CHANNEL;
                    }
                    validChannels.add(channel);
                }
                ConfigurationManager.getInstance().subscribeToPushChannels(validChannels);
            }
        } else {
            PushLog.e(TAG, "Can not subscribe for channels=\"" + channels + "\". Library is not initialized");
        }
    }

    /**
     * Mirrors subscribeToPushChannels: empty entries become DEFAULT_CHANNEL, and a null or empty
     * list is ignored.
     */
    public void unsubscribeToPushChannels(List<String> channels) {
        if (isInitialized) {
            if (channels != null && !channels.isEmpty()) {
                List<String> validChannels = new ArrayList<>();
                for (String channel : channels) {
                    if (StringUtils.isEmpty(channel)) {
                        channel = DEFAULT_CHANNEL;
                    }
                    validChannels.add(channel);
                }
                ConfigurationManager.getInstance().unsubscribePushChannels(validChannels);
            }
        } else {
            PushLog.e(TAG, "Can not unsubscribe channels=\"" + channels + "\". Library is not initialized");
        }
    }

    /**
     * An empty name unsubscribes only DEFAULT_CHANNEL, not every channel; unSubscribeAll removes
     * them all.
     */
    public void unSubscribe(String channel) {
        if (isInitialized) {
            if (StringUtils.isEmpty(channel)) {
                channel = DEFAULT_CHANNEL;
            }
            ConfigurationManager.getInstance().unSubscribe(channel);
        } else {
            PushLog.e(TAG, "Can not unsubscribe for channel=\"" + channel + "\". Library is not initialized");
        }
    }

    public void unSubscribeAll() {
        if (isInitialized) {
            ConfigurationManager.getInstance().unSubscribeAll();
        } else {
            PushLog.e(TAG, "Can not unSubscribeAll channels. Library is not initialized");
        }
    }

    /**
     * Returns an empty list before initialization, otherwise whatever the manager returns.
     */
    public List<String> getSubscribedChannels() {
        List<String> list = new ArrayList<>();
        if (isInitialized) {
            list = ConfigurationManager.getInstance().getAllSubscribedChannels();
        } else {
            PushLog.e(TAG, "Can not unSubscribeAll channels. Library is not initialized");
        }

        return list;
    }

    /**
     * A null argument is ignored, so any context already stored is kept.
     */
    public void setContext(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    public Context getContext() {
        return context;
    }

    // MARK: Getters

    String getAppID() {
        return appID;
    }

    String getAppSecret() {
        return appSecret;
    }

    String getAppVersion() {
        return appVersion;
    }

    /**
     * Multiplies by 60 * 1000, reading the stored minutes as milliseconds: the floor value 10
     * gives 600000.
     */
    int getLocationUpdateInterval() {
        return this.locationUpdateInterval * 60 * 1000;
    }

    boolean getRegisterDevicesIfInactive() {
        return registerDevicesIfInactive;
    }

    boolean isDisableLocationTracking() {
        return disableLocationTracking;
    }

    boolean isSaveLastReceivedNotification() {
        return saveLastReceivedNotification;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * This method will add the configuration through the configuration manager
     *
     * @param key   configuration key
     * @param value value to corresponds to the key
     */
    public void addConfiguration(String key, String value) {
        // Before initialization, configuration writes are dropped after an error log.
        if (isInitialized) {
            ConfigurationManager.getInstance().addConfiguration(key, value);
        } else {
            PushLog.e(TAG, "Can not add configuration for  key=\"" + key + "\" and  value=\"" + value + "\". Library is not initialized");
        }
    }

    /**
     * Returns null before initialization.
     */
    public String getConfiguration(String key){
        String value  = null;
        if(isInitialized){
            value = ConfigurationManager.getInstance().getConfiguration(key);
        } else {
            PushLog.e(TAG, "Can not get configuration for key=\"" + key + "\". Library is not initialized");
        }

        return value;
    }

    /**
     * This method will remove the configuration through the configuration manager
     *
     * @param key configuration key
     */
    public void removeConfiguration(String key) {
        if (isInitialized) {
            ConfigurationManager.getInstance().removeConfiguration(key);
        } else {
            PushLog.e(TAG, "Can not remove configuration for  key=\"" + key + "\" . Library is not initialized");
        }
    }

    /**
     * This method will set a Permission listener that will be notified when the library
     * requests a permission.
     *
     * @param permissionRequestListener callback
     */
    public void setPermissionRequestListener(PermissionRequestListener permissionRequestListener) {
        // The listener is stored only after initialization; one passed earlier is discarded, not
        // queued.
        if (isInitialized) {
            ConfigurationManager.getInstance().setPermissionRequestListener(permissionRequestListener);
        } else {
            PushLog.e(TAG, "Can not set permission request listener. Library is not initialized");
        }
    }
    /**
     * This method will add a PushConfigurationUpdateListener to the list of listeners that are notified
     * of configuration updates.
     *
     * @param configurationChangeListener PushConfigurationUpdateListener object
     */
    public void registerConfigurationChangeListener(PushConfigurationUpdateListener configurationChangeListener) {
        if (isInitialized) {
            ConfigurationManager.getInstance().registerListener(configurationChangeListener);
        } else {
            PushLog.e(TAG, "Can not register configuration change listener. Library is not initialized");
        }
    }

    /**
     * This method will remove a PushConfigurationUpdateListener from the list of listeners that are notified
     * of configuration updates.
     *
     * @param configurationChangeListener the object that was added to the list of listeners
     */
    public void unregisterConfigurationChangeListener(PushConfigurationUpdateListener configurationChangeListener) {
        if (isInitialized) {
            ConfigurationManager.getInstance().unregister(configurationChangeListener);
        } else {
            PushLog.e(TAG, "Can not unregister configuration change listener. Library is not initialized");
        }
    }

    /**
     * This method registers a listener for push events with the interaction manager.
     *
     * @param listener this object will receive push events
     */
    public void registerPushListener(KonsolePushListener listener) {
        // As with the other listener methods, registering before initialization is logged and
        // dropped, so this must follow onApplicationCreate.
        if (isInitialized) {
            InteractionManager.getInstance().registerListener(listener);
        } else {
            PushLog.e(TAG, "Can not register for push. BreakingPush Library is not initialized");
        }
    }

    /**
     * This method could be used to unregister the listener registered using {@link #registerPushListener}
     * @param listener to remove
     */
    public void unregisterPushListener(KonsolePushListener listener){
        if (isInitialized) {
            InteractionManager.getInstance().unregisterListener(listener);
        } else {
            PushLog.e(TAG, "Can not unregister for push. BreakingPush Library is not initialized");
        }
    }

    /**
     * Null until onApplicationCreate reaches the channel parsing step.
     */
    public List<NotificationChannel> getNotificationChannels() {
        return notificationChannels;
    }

    public boolean isSendStateEnabled() {
        return sendStateEnabled;
    }

    public void setSendStateEnabled(boolean enable) {
        sendStateEnabled = enable;
    }

    public boolean isSendUserActivityEnabled() {
        return sendUserActivityEnabled;
    }

    public void setSendUserActivityEnabled(boolean enable) {
        sendUserActivityEnabled = enable;
    }

    String getNotificationImgPlaceholder() {
        return notificationImgPlaceholder;
    }

    public boolean isCustomNotificationGroupingEnabled() {
        return enableCustomNotificationGrouping;
    }

    /**
     * Registers the channel picked as default from the parsed list. The caller limits this to API
     * 26 and above, and a missing NotificationManager skips it without logging.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createDefaultNotificationChannel(Context context, android.app.NotificationChannel defaultChannel) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(defaultChannel);
        }
    }

    /**
     * Dismisses the notification from the status bar
     * @param context Application context
     * @param notificationId id of the notification to be dismissed
     */
    public void dismissNotification(Context context, int notificationId) {
        if (!isInitialized) {
            PushLog.e(TAG, "Cannot dismiss Notification, Library is not initialized!");
            return;
        }

        // Negative ids are rejected; both the manager lookup and the dismissal use the application
        // context.
        if (context == null || notificationId < 0) {
            PushLog.e(TAG, "Cannot dismiss Notification, Context is null or invalid notification id");
            return;
        }
        Context appContext = context.getApplicationContext();
        SmartNotificationManager.getInstance(appContext).dismissNotification(appContext, notificationId);
    }

    /**
     * Sets custom action provider
     * @param actionProvider ActionProvider implementation
     */
    public void setNotificationActionProvider(NotificationActionProvider actionProvider) {
        // Null is accepted too and has the same effect as removeNotificationActionProvider.
        if (isInitialized) {
            notificationActionProvider = actionProvider;
        } else {
            PushLog.e(TAG, "Cannot set Notification Action Provider, Library is not initialized!");
        }
    }

    /**
     * Removes the notification action provider
     */
    public void removeNotificationActionProvider() {
        if (isInitialized) {
            notificationActionProvider = null;
        } else {
            PushLog.e(TAG, "Cannot remove Notification Action Provider, Library is not initialized!");
        }
    }

    /**
     * Returns existing notification action provider
     * @return if not exists returns null
     */
    public NotificationActionProvider getNotificationActionProvider() {
        // Returns null before initialization, even though onApplicationCreate has already created
        // the default provider, and also after removeNotificationActionProvider.
        if (!isInitialized) {
            PushLog.e(TAG, "Cannot return Notification Action Provider, Library is not initialized!");
            return null;
        }

        return notificationActionProvider;
    }

    /**
     * Reads the target SDK on first use if onApplicationCreate did not set it; this needs a
     * context stored earlier through onApplicationCreate or setContext. If the lookup fails, the
     * value stays 0 and is retried on the next call.
     */
    public int getAppTargetSdk() {
        if (appTargetSdk <= 0 ){
            try {
                Context context = this.context.getApplicationContext();
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                appTargetSdk = applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return appTargetSdk;

    }

    /**
     * This api will delete the notification from preferences
     * @param context Application Context
     * @param data NotificationData object
     */
    public void deleteNotificationFromPreferences(Context context, NotificationData data){
        // The stored record is a pipe-separated string whose first field is the notification id.
        // It is removed only when that id matches data's id, ignoring case: a record starting 42|
        // matches the id 42.
        String lastNotificationData = PreferencesHelper.with(context).getString("last_notification_data");
        PushLog.v(TAG, "Available Notification Data :: " + lastNotificationData);
        if(StringUtils.isEmpty(lastNotificationData)){
            PushLog.e(TAG, "No Notification Data available!");
        }else{
            // The pipe is escaped because split takes a regular expression.
            String[] params = lastNotificationData.split("\\|");
            String notificationId = params[0];
            if(StringUtils.equalsIgnoreCase(notificationId, data.getNotificationId())){
                PreferencesHelper.with(context).remove("last_notification_data");
                PushLog.i(TAG, "Notification Deleted from Preferences");
            } else {
                PushLog.e(TAG, "Unable to delete Notification Data, the notification might have already got updated");
            }
        }

    }

    /**
     * This api will return the most recent NotificationData object
     * @param context Application Context
     * @return NotificationData object
     */
    public NotificationData getRecentNotificationForApp(Context context){
        // Reads the same record that deleteNotificationFromPreferences clears and rebuilds a
        // NotificationData from it. Returns null when nothing is stored or when the timestamp is
        // missing, unparsable or not positive.
        String lastNotificationData = PreferencesHelper.with(context).getString("last_notification_data");
        PushLog.v(TAG, "Recent Notification Data :: " + lastNotificationData);
        if(StringUtils.isEmpty(lastNotificationData)){
            return null;
        } else{
            // The fields are, in order: id, title, message, reference, timestamp, small image, big
            // image and type. split drops trailing empty fields, so each read checks the array
            // length and falls back to an empty string.
            String[] params = lastNotificationData.split("\\|");
            String notificationId = params.length > 0 ? params[0] : "";
            String title = params.length > 1 ? params[1] : "";
            // A lone - marks an absent field and becomes null, while a missing trailing field
            // stays an empty string.
            if(title.equalsIgnoreCase("-")){
                title = null;
            }
            String message = params.length > 2 ? params[2] : "";
            if(message.equalsIgnoreCase("-")){
                message = null;
            }
            String reference = params.length > 3 ? params[3] : "";
            if(reference.equalsIgnoreCase("-")){
                reference = null;
            }
            // For 7|Hi|-|ref|123 the result has title Hi, message null, reference ref, timestamp
            // 123, and empty strings for both images and the type.
            long timeStamp = 0;
            try {
                timeStamp = params.length > 4 ? Long.parseLong(params[4]) : 0;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }



            String smallImg = params.length > 5 ? params[5] : "";
            if(smallImg.equalsIgnoreCase("-")){
                smallImg = null;
            }
            String bigImg = params.length > 6 ? params[6] : "";
            if(bigImg.equalsIgnoreCase("-")){
                bigImg = null;
            }
            String type = params.length > 7 ? params[7] : "";
            if(type.equalsIgnoreCase("-")){
                type = null;
            }

            // A record without a positive timestamp is treated as if nothing were stored.
            if(timeStamp > 0){
                return new NotificationData(notificationId, title,message,reference,timeStamp,smallImg,bigImg,type);
            } else{
                return null;
            }
        }
    }

    /**
     * Never returns null: before initialization, or without a configured helper, it returns a new
     * helper whose getPushToken does nothing.
     */
    public PushTokenHelper getPushTokenHelper() {
        if(isInitialized && pushTokenHelper != null){
            return pushTokenHelper;
        } else {
            return new PushTokenHelper() {
                @Override
                public void getPushToken() {

                }
            };
        }

    }
}
