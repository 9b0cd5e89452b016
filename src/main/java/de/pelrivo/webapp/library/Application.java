/*
 * Base Android application that builds the app-wide services at startup and hands them out to the
 * rest of the code. It holds one field per service interface, most filled in advance with empty or
 * default implementations. During onCreate, TrackerInitializer may swap some of these fields for
 * implementations it loads by reflection. onCreate runs a fixed sequence: static instance, config,
 * sync and timer managers, subclass helpers, notification channels, device key, push init,
 * trackers, upload service, connectivity filter, first-start hook, push listener and offboarding
 * discovery. Consent callbacks pass each decision to its matching service, and onTerminate
 * reverses the push registration and clears the static instance.
 */
package de.pelrivo.webapp.library;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.pelrivo.breakingpush.BreakingPush;
import com.pelrivo.breakingpush.InitializationException;
import com.pelrivo.breakingpush.NotificationEvent;
import com.pelrivo.breakingpush.NotificationType;
import com.pelrivo.breakingpush.smartnotification.listeners.KonsolePushListener;
import com.pelrivo.breakingpush.utils.PreferencesHelper;

import de.pelrivo.webapp.library.config.AppConfig;
import de.pelrivo.webapp.library.datasources.DatabaseConfig;
import de.pelrivo.webapp.library.datasources.KonsoleDatabaseConfig;
import de.pelrivo.webapp.library.interfaces.advertising.AdMobBanner;
import de.pelrivo.webapp.library.interfaces.advertising.AdMobBannerImpl;
import de.pelrivo.webapp.library.interfaces.advertising.Adswizz;
import de.pelrivo.webapp.library.interfaces.advertising.AdswizzEmptyImpl;
import de.pelrivo.webapp.library.interfaces.advertising.AdswizzImpl;
import de.pelrivo.webapp.library.interfaces.advertising.AdswizzInterface;
import de.pelrivo.webapp.library.interfaces.billing.BillingInterface;
import de.pelrivo.webapp.library.interfaces.billing.BillingInterfaceImpl;
import de.pelrivo.webapp.library.interfaces.bonus.system.BonusSystem;
import de.pelrivo.webapp.library.interfaces.bonus.system.BonusSystemEmptyImpl;
import de.pelrivo.webapp.library.interfaces.cmp.ConsentCallback;
import de.pelrivo.webapp.library.interfaces.cmp.Usercentrics;
import de.pelrivo.webapp.library.interfaces.cmp.UsercentricsEmptyImpl;
import de.pelrivo.webapp.library.interfaces.location.GeoLocationEmptyImpl;
import de.pelrivo.webapp.library.interfaces.location.GeoLocationInterface;
import de.pelrivo.webapp.library.interfaces.oauth.SteadyAuth;
import de.pelrivo.webapp.library.interfaces.oauth.SteadyAuthEmptyImpl;
import de.pelrivo.webapp.library.interfaces.rbb.offboarding.RbbOffboarding;
import de.pelrivo.webapp.library.interfaces.rbb.offboarding.RbbOffboardingEmptyImpl;
import de.pelrivo.webapp.library.interfaces.tracking.AdexInterface;
import de.pelrivo.webapp.library.interfaces.tracking.AdexInterfaceImpl;
import de.pelrivo.webapp.library.interfaces.tracking.FirebaseAnalytics;
import de.pelrivo.webapp.library.interfaces.tracking.FirebaseAnalyticsEmptyImpl;
import de.pelrivo.webapp.library.interfaces.tracking.MatomoTracker;
import de.pelrivo.webapp.library.interfaces.tracking.MatomoTrackerImpl;
import de.pelrivo.webapp.library.interfaces.tracking.OnePlusXTracker;
import de.pelrivo.webapp.library.interfaces.tracking.OnePlusXTrackerEmptyImpl;
import de.pelrivo.webapp.library.interfaces.tracking.QuantumCastTracking;
import de.pelrivo.webapp.library.interfaces.tracking.QuantumCastTrackingImpl;
import de.pelrivo.webapp.library.interfaces.tracking.QuantyooTracking;
import de.pelrivo.webapp.library.interfaces.tracking.QuantyooTrackingImpl;
import de.pelrivo.webapp.library.sync.SyncManager;
import de.pelrivo.webapp.library.timer.TimerManager;
import de.pelrivo.webapp.library.utils.NetworkConnectionHelper;
import de.pelrivo.webapp.library.utils.ResourceHelper;
import de.pelrivo.webapp.library.utils.UIHelper;
import de.pelrivo.webapp.library.utils.Utils;
import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public abstract class Application extends android.app.Application implements ConsentCallback {

    /**
     * Public channel IDs for the three notification channels that createNotificationChannel
     * registers, so notifications built elsewhere can target the same IDs.
     */
    public static final String PUSH_STREAM_CHANNEL_ID = "10001";
    public static final String SYNC_NOTIF_CHANNEL_ID = "10002";
    public static final String UPLOAD_NOTIF_CHANNEL_ID = "10003";

    private static final String TAG = "Application";
    protected static final String PREF_KEY_FIRST_START = "pref_key_first_start";

    /**
     * These static helpers are only assigned in onCreate, so the static getters return null if
     * called before the application is created.
     */
    private static IntentFilter connectionIntentFilter = null;
    private static NetworkConnectionHelper connectionHelper = null;
    private static ResourceHelper resourceHelper = null;
    private static UIHelper uiHelper = null;
    /**
     * Assigned at the start of onCreate and set to null in onTerminate; getInstance returns null
     * outside that window.
     */
    private static Application theInstance;
    /**
     * Set by onMainActivityStarted and cleared by onMainActivityStopped; both isAppInForeground
     * and isMainActivityStarted read this one flag.
     */
    private boolean isMainActivityStarted = false;

    /**
     * Default implementations. TrackerInitializer replaces firebase, usercentrics,
     * quantumCastTracker, onePlusXTracker and rbbOffboarding when the matching boolean resource is
     * true and the class can be loaded; otherwise these defaults stay.
     */
    protected DatabaseConfig mDatabaseConfig = new KonsoleDatabaseConfig();
    protected QuantyooTracking mQuantyooTracker = new QuantyooTrackingImpl();
    protected SteadyAuth mSteadyAuth = new SteadyAuthEmptyImpl();
    protected AdexInterface mAdexInterface = new AdexInterfaceImpl();
    protected MatomoTracker mMatomoTracker = new MatomoTrackerImpl();
    protected BillingInterface mBillingInterface = new BillingInterfaceImpl();
    protected AdswizzInterface mAdswizz = new AdswizzEmptyImpl();
    protected Adswizz mAdswizzSDK = new AdswizzImpl();
    protected AdMobBanner adMobBanner = new AdMobBannerImpl();
    /**
     * Null until onCreate assigns it; getAppConfig creates one on demand if it is read earlier.
     */
    protected AppConfig mAppConfig = null;
    protected GeoLocationInterface geoLocation = new GeoLocationEmptyImpl();
    protected Usercentrics usercentrics = new UsercentricsEmptyImpl();
    protected FirebaseAnalytics firebase = new FirebaseAnalyticsEmptyImpl();
    protected BonusSystem bonusSystem = new BonusSystemEmptyImpl();
    protected QuantumCastTracking quantumCastTracker = new QuantumCastTrackingImpl();
    protected OnePlusXTracker onePlusXTracker = new OnePlusXTrackerEmptyImpl();
    protected RbbOffboarding rbbOffboarding = new RbbOffboardingEmptyImpl();

    public static NetworkConnectionHelper getConnectionHelper() {
        return connectionHelper;
    }

    public static IntentFilter getConnectionIntentFilter() {
        return connectionIntentFilter;
    }

    public static Application getInstance() {
        return theInstance;
    }

    /**
     * Translates BreakingPush events into QuantumCast notification events: CREATED becomes
     * RECEIVED, NOTIFICATION_CLICK becomes OPENED and DELETE becomes REMOVED, each with the raw
     * payload. Any other event is ignored.
     */
    private final KonsolePushListener pushListener = new KonsolePushListener() {
        @Override
        public void onNotificationEvent(NotificationType notificationType, String notificationTitle, NotificationEvent notificationEvent, String notificationMessage, String notificationPayload) {
            notificationEvent.name();

            if (notificationEvent == NotificationEvent.CREATED) {
                Application.this.getQuantumCastTracker().pushNotificationEvent(Application.this, QuantumCastTracking.NotificationEvent.RECEIVED, notificationPayload);
            } else if (notificationEvent == NotificationEvent.NOTIFICATION_CLICK) {
                Application.this.getQuantumCastTracker().pushNotificationEvent(Application.this, QuantumCastTracking.NotificationEvent.OPENED, notificationPayload);
            } else if (notificationEvent == NotificationEvent.DELETE) {
                Application.this.getQuantumCastTracker().pushNotificationEvent(Application.this, QuantumCastTracking.NotificationEvent.REMOVED, notificationPayload);
            }
        }
    };

    public static ResourceHelper getResourceHelper() {
        return resourceHelper;
    }

    public static UIHelper getUiHelper() {
        return uiHelper;
    }

    /**
     * Registration only happens if BreakingPush reports itself initialized, so this call must come
     * after onApplicationCreate; if that init threw, no listener is added.
     */
    private void addPushNotificationListener() {
        BreakingPush.getInstance().isInitialized();
        if (BreakingPush.getInstance().isInitialized()) {
            BreakingPush.getInstance().registerPushListener(pushListener);
        }
    }

    /**
     * Channels exist only from Android O on, so older versions skip this block entirely. All three
     * channels use low importance, no badge, no Do Not Disturb bypass and public lock-screen
     * visibility. The stream channel takes its name from a string resource, while the sync and
     * upload channel names are fixed literals.
     */
    private void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            CharSequence radioStreamName = context.getString(R.string.stream_channel_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(PUSH_STREAM_CHANNEL_ID, radioStreamName, importance);
            mChannel.setShowBadge(false);
            mChannel.setBypassDnd(false);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.setDescription(context.getString(R.string.stream_channel_description));
            // getSystemService may return null; in that case the channel is built but never
            // registered.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
            NotificationChannel syncChannel = new NotificationChannel(SYNC_NOTIF_CHANNEL_ID, "Sync Service",importance);
            syncChannel.setShowBadge(false);
            syncChannel.setBypassDnd(false);
            syncChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            syncChannel.setDescription(context.getString(R.string.sync_channel_description));
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(syncChannel);
            }

            NotificationChannel uploadChannel = new NotificationChannel(UPLOAD_NOTIF_CHANNEL_ID, "Media Upload",importance);
            uploadChannel.setShowBadge(false);
            uploadChannel.setBypassDnd(false);
            uploadChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            uploadChannel.setDescription(context.getString(R.string.upload_channel_description));
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(uploadChannel);
            }
        }
    }

    public abstract String getApplicationID();

    public AdMobBanner getAdMob() {
        return adMobBanner;
    }

    public AdexInterface getAdexInterface() {
        return mAdexInterface;
    }

    protected abstract void firstAppStartSettings();

    public AdswizzInterface getAdswizz() {
        return mAdswizz;
    }

    public Adswizz getAdswizzSDK() {
        return mAdswizzSDK;
    }

    /**
     * Lazy fallback for reads that happen before onCreate sets the field; otherwise the instance
     * created in onCreate is returned.
     */
    public AppConfig getAppConfig() {
        if (mAppConfig == null) {
            mAppConfig = new AppConfig(getApplicationContext());
        }

        return mAppConfig;
    }

    /**
     * The field is set when the object is constructed, so this branch only takes effect if a
     * subclass sets it to null.
     */
    public BillingInterface getBillingInterface() {
        if (mBillingInterface == null) {
            mBillingInterface = new BillingInterfaceImpl();
        }

        return mBillingInterface;
    }

    public @NonNull
    BonusSystem getBonusSystem() {
        return bonusSystem;
    }

    public DatabaseConfig getDatabaseConfig() {
        return mDatabaseConfig;
    }

    /**
     * Reads the value stored under the preference key "dk". If that value is empty or missing, the
     * method generates a random UUID and stores it under the same key. Every later call therefore
     * returns the same string until the stored value is removed.
     */
    public String getDeviceKey() {
        String deviceKey = PreferencesHelper.with(getApplicationContext()).getString("dk");
        if (StringUtils.isEmpty(deviceKey)) {
            deviceKey = UUID.randomUUID().toString();
            PreferencesHelper.with(getApplicationContext()).putString("dk", deviceKey);
        }

        return deviceKey;
    }

    public FirebaseAnalytics getFirebaseTracker() {
        return firebase;
    }

    public GeoLocationInterface getGeoLocation() {
        return geoLocation;
    }

    public MatomoTracker getMatomoTracker() {
        return mMatomoTracker;
    }

    /**
     * A null field is replaced by an empty implementation, and that replacement is stored, so
     * later calls return the same object.
     */
    public @NonNull OnePlusXTracker getOnePlusXTracker() {
        if (onePlusXTracker == null) onePlusXTracker = new OnePlusXTrackerEmptyImpl();
        return onePlusXTracker;
    }

    protected String getPushDeviceKey() {
        return getDeviceKey();
    }

    public String getQuantumCastListenerId(Context context) {
        return Utils.getListenerId(context);
    }

    public abstract int getVersionCode();

    public abstract String getVersionName();

    /**
     * A null field yields a fresh instance on each call, which is not stored; the push listener
     * reaches the tracker through this getter.
     */
    public @NonNull QuantumCastTracking getQuantumCastTracker() {
        if (quantumCastTracker == null) return new QuantumCastTrackingImpl();
        return quantumCastTracker;
    }

    public QuantyooTracking getQuantyooTracker() {
        return mQuantyooTracker;
    }

    /**
     * Follows the same pattern as getQuantumCastTracker: if the field is null, a new empty
     * instance is returned without being stored.
     */
    public RbbOffboarding getRbbOffboarding() {
        if (rbbOffboarding == null) return new RbbOffboardingEmptyImpl();
        return rbbOffboarding;
    }

    protected abstract ResourceHelper getResourceHelperInternal();

    public SteadyAuth getSteadyAuth() {
        return mSteadyAuth;
    }

    public @NonNull Usercentrics getUsercentrics() {
        return usercentrics;
    }

    protected abstract UIHelper getUiHelperInternal();

    public boolean isAppInForeground() {
        return isMainActivityStarted;
    }

    public boolean isMainActivityStarted() {
        return isMainActivityStarted;
    }

    /**
     * Each ConsentCallback method forwards one consent decision to its service, passing this
     * application as the context.
     */
    @Override
    public void on1PlusXConsent(boolean hasConsent) {
        onePlusXTracker.setUserConsent(this, hasConsent);
    }

    @Override
    public void onAdexConsent(boolean hasConsent) {
        mAdexInterface.setUserConsent(this, hasConsent);
    }

    /**
     * The same decision is sent to both the Adswizz interface and the Adswizz SDK object.
     */
    @Override
    public void onAdswizzConsent(boolean hasConsent) {
        mAdswizz.setUserConsent(this, hasConsent);
        mAdswizzSDK.setUserConsent(this, hasConsent);
    }

    /**
     * Passes the consent status and consent strings unchanged to the web layer; if no dispatcher
     * instance exists yet, the callback is dropped.
     */
    @Override
    public void onConsentsCallback(String status, String consents) {
        JavaScriptDispatcher jsDispatcher = JavaScriptDispatcher.getInstance();
        if (jsDispatcher != null) {
            jsDispatcher.dispatchUsercentricsConsentsCallback (status, consents);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run later in onCreate, such as the trackers and the subclass
        // hooks, can already reach getInstance.
        theInstance = this;

        // Init Config
        mAppConfig = new AppConfig(this.getApplicationContext());

        // Init SyncService context
        SyncManager.init(getApplicationContext());
        TimerManager.init(getApplicationContext());

        // The subclass hooks provide the static helpers; they run after the config and the sync
        // and timer managers are initialized.
        resourceHelper = getResourceHelperInternal();
        uiHelper = getUiHelperInternal();

        createNotificationChannel(getApplicationContext());

        // Retrieve the device key at the app start
        getDeviceKey();

        // Init breaking push service
        try {
            // A failed init is only printed; startup continues, and addPushNotificationListener
            // later skips registration.
            BreakingPush.getInstance().onApplicationCreate(getApplicationContext());
        } catch (InitializationException e) {
            e.printStackTrace();
        }

        // Runs before initUploadService and firstAppStartSettings, so those subclass hooks see the
        // tracker fields after any replacement.
        TrackerInitializer.initAllTrackers(this);

        initUploadService();

        // Builds a filter for connectivity-change broadcasts; it is exposed through
        // getConnectionIntentFilter alongside connectionHelper.
        connectionIntentFilter = new IntentFilter();
        connectionIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionHelper = new NetworkConnectionHelper();

        firstAppStartSettings();

        addPushNotificationListener();

        // Runs last, after initAllTrackers may have installed the offboarding implementation;
        // otherwise the empty default is used.
        initRbbOffboardingAppDiscovery(getApplicationContext());
    }

    /**
     * Init the upload service, should be implemented by child app.
     */
    protected abstract void initUploadService();

    @Override
    @Deprecated
    public void onFirebaseConsent(boolean hasConsent) {
        // The consent flag is inverted into a do-not-track flag: consent true sets do-not-track to
        // false.
        firebase.setFirebaseDoNotTrack(this, !hasConsent);
    }

    public void onMainActivityStarted() {
        isMainActivityStarted = true;
    }

    public void onMainActivityStopped() {
        isMainActivityStarted = false;
    }

    @Override
    public void onMatomoConsent(boolean hasConsent) {
        // Unlike the other consent handlers, this one passes the application context rather than
        // this object.
        mMatomoTracker.onTrackStatus(getApplicationContext(), hasConsent);
    }

    @Override
    public void onQuantumCastConsent(boolean hasConsent) {
        quantumCastTracker.setUserConsent(this, hasConsent);
    }

    @Override
    public void onQuantyooConsent(boolean hasConsent) {
        mQuantyooTracker.setUserConsent(this, hasConsent);
    }

    /**
     * Unregisters the push listener, cleans the consent manager and two trackers plus the Firebase
     * service, then clears the static instance.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();

        removePushNotificationListener();

        usercentrics.clean();
        firebase.clean();
        quantumCastTracker.clean();
        onePlusXTracker.clean();

        theInstance = null;
    }

    /**
     * Unregisters without checking initialization, even when addPushNotificationListener skipped
     * the registration.
     */
    private void removePushNotificationListener() {
        BreakingPush.getInstance().unregisterPushListener(pushListener);
    }

    private void initRbbOffboardingAppDiscovery(Context context) {
        getRbbOffboarding().initAppDiscovery(context);
    }
}
