package de.pelrivo.webapp.library.interfaces.tracking;

import android.app.Activity;
import android.content.Context;

import de.pelrivo.webapp.library.interfaces.tracking.data.MatomoMediaEvent;

import java.util.Map;

/**
 * Matomo analytics.
 */
public interface MatomoTracker {

    /**
     * MatomoTracker tag.
     */
    String TAG = "MatomoTracker";

    // Event related keys
    String KEY_CATEGORY = "category";
    /**
     * Map key for the event action in matomoEvent data.
     */
    String KEY_ACTION = "action";
    /**
     * Map key for the event name in matomoEvent data.
     */
    String KEY_NAME = "name";
    /**
     * Map key for the event value in matomoEvent data.
     */
    String KEY_VALUE = "value";

    /**
     * Initialize the tracker from api base configuration.
     * Retrieves the site id, host server url and mac address from the base configuration.
     */
    void init(final Context context);

    /**
     * Function to clean data of specified tracker.
     * After cleaning data, SDK will be in released state until init method called again.
     */
    void clean();

    /**
     * When current api base configuration changed, we update the matomo base config in configure class if necessary.
     * As sometime base config file does not have updated value.
     * Fetch base config value from the DocumentStore for current environment.
     */
    void onMatomoBaseConfigUpdated();

    /**
     * Method defines what should happen when an event need to be sent to Matomo.
     * NOTE: We need to call this event in all the event which are defined as mandatory.
     */
    boolean matomoEvent(final Map<String, Object> matomoEventData);

    /**
     * Method defines what should happen when a page view need to be tracked.
     * @param activity activity
     * @param orientation screen orientation string. portrait / landscape
     * @param title title of the view, use activity.title or Window title
     */
    void matomoPageView(final Activity activity, final String orientation, final String title);

    /**
     * Method defines what should happen when user opens the App.
     */
    void onAppOpened(final Context context);

    /**
     * Method defines what should happen when user installed the App.
     */
    boolean onAppInstalled(final Context context);

    /**
     * Method defines what should happen when user clicks on app notification subscription event.
     */
    void onPushNotificationClicked(final Context context, final String token);

    /**
     * Method defines what should happen when stream start event occured.
     * @deprecated Do not use the function.
     */
    @Deprecated
    void onStreamStart(final String stationId);

    /**
     * Method defines what should happen when stream stop event occured.
     * @deprecated Do not use the function.
     */
    @Deprecated
    void onStreamStop(final String stationId);

    /**
     * Method defines what should happen when Android Auto OPEN event occured.
     */
    void onAndroidAutoOpened();

    /**
     * Method defines what should happen when stream start event occured.
     */
    void onStreamStart(String type, String station, String user, Float temperature);

    /**
     * Method defines what should happen when stream stop event occured.
     */
    void onStreamStop(String type, String station, String user, Float temperature);

    /**
     * Track stream start event. Car case.
     */
    void onStreamStartCar(final String stationName, final String extraInfo);

    /**
     * Track stream stop event. Car case.
     */
    void onStreamStopCar(final String stationName, final String extraInfo);

    /**
     * To track particular media open event.
     */
    void onMediaStartEvent(final MatomoMediaEvent matomoMediaEvent);

    /**
     * To track particular media stop event.
     */
    void onMediaStopEvent();

    /**
     * To track status of matomo if enable/disable.
     * @param deviceContext context of the device
     * @param isAppEnable true - Enable, false - Disable
     */
    void onTrackStatus(final Context deviceContext, final boolean isAppEnable);

    /**
     * Matomo download complete event.
     */
    void onStreamDownloadCompleted();

    /**
     * Matomo download failed event.
     */
    void onStreamDownloadFailed();
}
