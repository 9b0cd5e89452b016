package de.pelrivo.webapp.library.interfaces.tracking;

import android.content.Context;

import de.pelrivo.webapp.library.player.Player;

/**
 * Quantum Cast {@link Player.QuantumTrackingData} related interface handling.
 */
public interface QuantumCastTracking {

    /**
     * The implementation full qualified class name of the the specific implementation.
     */
    String IMPL_CLASS_NAME = "de.pelrivo.quantum.tracking.impl.QuantumCastAppTrackingImpl";

    /**
     * QuantumCastTracking. TAG.
     */
    String TAG = "QuantumCastTracking";

    /**
     * User consent preference key.
     */
    String QUANTUM_CAST_USER_CONSENT_PREF_KEY = "quantumcast.user.consent.pref";

    /**
     * Quantum cast push notification events.
     */
    enum NotificationEvent {
        /**
         * Push Notification RECEIVED event.
         */
        RECEIVED,
        /**
         * Push Notification OPEN event.
         */
        OPENED,
        /**
         * Push Notification REMOVE event.
         */
        REMOVED
    }
    /**
     * Initialize the {@link Player.QuantumTrackingData}.
     */
    void init(Context context);

    /**
     * Clean all the data related.
     */
    void clean();

    /**
     * Check if {@link Player.QuantumTrackingData} is initialized successfully.
     * @return out init value
     */
    boolean isEnabled();

    /**
     * Track {@link Player.QuantumTrackingData} with given parameters.
     * @param analyticsEvent {@link QuantumCastStreamEvent} object.
     * @param data {@link Player.QuantumTrackingData} object which contains all the event data.
     */
    void streamEvent(final Context context, final QuantumCastStreamEvent analyticsEvent, final Player.QuantumTrackingData data);

    /**
     * callback into QuantumCastTracking where something meaningful happened
     */
    void screenEvent(final Context context, final String appName, final String screen);

    /**
     * Gets the user's consent status.
     * @param context Application/Activity context.
     * @return A boolean that shows if the user has consented to user libs/player or not.
     */
    boolean getUserConsent(final Context context);

    /**
     * Method tracks user consent choice to enable/disable feature.
     * @param context {@link Context} object.
     * @param isConsented boolean containing user consent choice.
     */
    void setUserConsent(final Context context, final boolean isConsented);

    /**
     * callback into QuantumCastTracking where a push notification event occured
     * notificationEvent could be RECEIVED, OPENED or REMOVED
     */
    void pushNotificationEvent(final Context context, final NotificationEvent notificationEvent, final String placementId);

    /**
     * method to check if data needs be to fetched from network
     */
    boolean needToFetchStreamConfigData();

    /**
     * the app is going to background
     */
    void onAppBackground(Context context);

    /**
     * the app is going to foreground
     */
    void onAppForeground(Context context);

   /**
     * Network not available.
     */
    void onNetworkUnavailable();

    /**
     * Network available.
     */
    void onNetworkAvailable();

    /**
     * Get maximum event bundle size.
     */
    int getMaxEventBundleSize();

    /**
     * Get time limit for event bundle.
     */
    int getMaxEventTimeLimitInSecs();

    /**
     * Get the Quantum cast customer account id.
     * @param context Application context.
     * @return String containing customer account id.
     */
    String getQuantumCastCustomerAccountId(final Context context);

    /**
     * Called after the base configuration document changes, so that values derived from it can be
     * refreshed.
     */
    void onBaseConfigDocUpdated();

    /**
     * Method on Android Auto opened event
     * @param context Context object.
     */
    void onAndroidAutoOpened(final Context context);

    /**
     * Method gets listener id.
     * @param context {@link Context} object.
     * @return String listener id.
     */
    String getListenerId(final Context context);
}
