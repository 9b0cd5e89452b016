/*
 * Defines the contract for a tracking component: string constants for event names, identity and
 * payload map keys, URL decoration names, and media and setting payload fields, plus the
 * operations an implementation must provide. The operations cover setup and teardown, consent,
 * login state, credentials handled per Context, user profile loading and updating, and firing app,
 * media, stream-setting and generic events. Callers use the event constants as the trackingEvent
 * argument and the key constants as map keys, so changing a value changes every event name or map
 * entry built from it.
 */
package de.pelrivo.webapp.library.interfaces.tracking;

import android.content.Context;

import java.util.Map;

public interface QuantyooTracking {
    // debug and log
    String TAG = "QuantyooTracking";
    String SYNCHRONIZED_TAG = "QUANTYOO_SYNC_TAG";

    // events
    String EVENT_APP_OPEN = "fix:app:open";
    /**
     * Every event name follows the pattern "fix:<area>:<action>", with app, media and stream as
     * the areas used here.
     */
    String EVENT_APP_ONFOCUS = "fix:app:onfocus";
    String EVENT_APP_OFFFOCUS = "fix:app:offfocus";
    String EVENT_APP_CLOSE = "fix:app:close";

    String EVENT_MEDIA_START = "fix:media:start";
    String EVENT_MEDIA_PAUSE = "fix:media:pause";
    String EVENT_MEDIA_COMPLETE = "fix:media:complete";

    String EVENT_STREAM_START = "fix:stream:start";
    String EVENT_STREAM_STOP = "fix:stream:stop";
    String EVENT_STREAM_SETTING = "fix:stream:setting";

    // keys
    String IDENTITY_KEY = "identitykey";
    String IDENTITY_KEY_ADEX_ID = "adex-userid";
    String IDENTITY_KEY_CMP_ID = "cmp-userid";
    String IDENTITY_KEY_ADSWIZZ_ID = "adswizz-listenerid";
    String IDENTITY_KEY_AAID = "aaid";
    String IDENTIFIERS_KEY = "identifiers";
    String PAYLOAD_KEY = "payload";
    String PAYLOAD_KEY_IDENTIFIER = "identifier";
    String PAYLOAD_KEY_TITLE = "title";
    String PAYLOAD_KEY_ARTIST = "artist";
    String PAYLOAD_KEY_VERSION = "version";
    String PAYLOAD_KEY_PLAYBACK_TOTAL = "playback-total";
    String PAYLOAD_KEY_PLAYBACK_POSITION = "playback-position";
    String PAYLOAD_KEY_OCCURRED_ON = "occurredon";

    /**
     * Device and network keys share the "useragent-" or "network-" prefix, while the keys above
     * are bare words or hyphenated lowercase names.
     */
    String PAYLOAD_KEY_DEVICE_MODEL = "useragent-model";
    String PAYLOAD_KEY_OS_NAME = "useragent-os-name";
    String PAYLOAD_KEY_OS_VERSION = "useragent-os-version";
    String PAYLOAD_KEY_NETWORK_CARRIER = "network-carrier";
    String PAYLOAD_KEY_TC_STRING = "tc_string";

    // url decoration
    String REMOTE_KEY = "remotekey";
    String USER_UUID_KEY = "uuid";
    String EVENT_TYPE_KEY = "streamtype";
    String URL_DECORATOR_USER_ID = "qyuuid";
    String URL_DECORATOR_PKEY = "pkey";
    String URL_DECORATOR_ENVIRONMENT = "env";
    String URL_DECORATOR_LISTENER_ID = "listenerId";
    /**
     * The tc string decorator is "tcstring" while the payload key PAYLOAD_KEY_TC_STRING is
     * "tc_string", so the two constants are not interchangeable.
     */
    String URL_DECORATOR_TC_STRING = "tcstring";

    // media
    String PAYLOAD_MEDIA_STREAM_TYPE = "type";
    String PAYLOAD_MEDIA_STREAM_URL = "url";
    String PAYLOAD_MEDIA_STREAM_GENRE = "genre";
    String PAYLOAD_MEDIA_STREAM_MEDIA_SERIES_NAME = "media-series-name";
    String PAYLOAD_MEDIA_STREAM_MEDIA_SERIES_EPISODE = "media-series-episode";

    // settings
    String PAYLOAD_SETTING_TYPE = "type";
    /**
     * PAYLOAD_SETTING_TYPE and PAYLOAD_MEDIA_STREAM_TYPE share the string "type", so one map can
     * hold only one of them at a time.
     */
    String PAYLOAD_SETTING_VALUE = "value";

    boolean areCredentialsValid(Map<String, Object> quantyooCredentials);

    void cleanUp();

    String decorateUrlWithIdentifiers(String url);

    /**
     * The overload adds a keepExisting flag; the one-argument form leaves that choice to each
     * implementation.
     */
    String decorateUrlWithIdentifiers(String url, boolean keepExisting);

    void deleteQuantyooCredentials(Context context);

    void fireAppTrackingEvent(Context context, String trackingEvent);

    void fireGenericTrackingEvent(Context context, Map<String, Object> data);

    void fireMediaTrackingEvent(Context context, String trackingEvent, Map<String, Object> trackingData);

    void fireStreamSettingEvent(Context context, String type, String value);

    String getQuantyooConfigDocId();

    Map<String, Object> getQuantyooCredentials(Context context, String quantyooUserId);

    String getQuantyooCredentialsDocId();

    String getQuantyooUserId();

    boolean hasConsent();

    boolean hasConsentPrefKey(Context context);

    void init(Context context);

    boolean isEnabled();

    boolean isLoggedIn();

    void loadUserProfile(Context context);

    void onBaseConfigDocUpdated();

    void onQuantyooLogin(Context context);

    void onQuantyooLogout(Context context);

    void onUserProfileFetched(String quantyooUserId);

    void saveQuantyooCredentials(Context context, Map<String, Object> quantyooCredentials);

    void setUserConsent(Context context, boolean hasConsent);

    void updateCommonPayloadFields(Context context);

    void updateUserProfile(Context context);
}
