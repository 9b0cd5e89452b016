/*
 * Collects the shared constants of the native-to-web bridge: Message what codes, the javascript:
 * URL prefixes, the AppEventBridge function patterns, JSON keys and small int codes. A pattern is
 * appended to JS_BRIDGE_VAR and filled by String.format, so JS_BRIDGE_VAR +
 * JS_FUNC_TYP_DATA_CHANGED with {"typ":"news"} gives
 * javascript:AppEventBridge.typDataChanged({"typ":"news"}). Callbacks named by the page use
 * JS_BRIDGE_VAR_CALLBACK followed by the name itself instead.
 */
package de.pelrivo.webapp.library.web.jscalls;

public interface JSConstants {

    int JS_DOM_SET_READY = 0; //webview has constructed the DOM
    /**
     * The value the JsCalls builders put in Message.what for a javascript: string to run in the
     * WebView.
     */
    int CALL_JS_FUNC_IN_WEBVIEW = 1;

    /*
        JavaScript Constants
     */
    String JS_BRIDGE_VAR_CALLBACK = "javascript:";

    /**
     * Functions reached through this prefix live on the page's AppEventBridge object, so their
     * names must match it exactly, including case as in onbackpressed.
     */
    String JS_BRIDGE_VAR = "javascript:AppEventBridge.";
    /*
        JS Functions
     */
    String JS_FUNC_DEEPLINK_RECEIVED = "deeplinkReceived(%s)";
    /**
     * Each pattern holds exactly one %s, which String.format fills with a JSON text.
     */
    String JS_FUNC_PLAYER_STATE_CHANGE = "playerChangedState(%s)";
    String JS_FUNC_CAST_DEVICES_AVAILABLE = "castDevicesAvailable(%s)";
    String JS_FUNC_CAST_DEVICE_CONNECTED = "castDeviceConnected(%s)";
    String JS_FUNC_CAST_DEVICE_DISCONNECTED = "castDeviceDisconnected(%s)";

    String JS_FUNC_PLAYER_METADATA = "playerMeta(%s)";
    String JS_FUNC_PLAYER_SLEEP_TIMER = "playerSleepTimer(%s)";
    String JS_FUNC_PLAYER_POSITION = "playerPosition(%s)";
    String JS_FUNC_PLAYER_ERROR = "playerError(%s)";
    String JS_FUNC_PLAYER_FINISHED = "playerFinished(%s)";
    String JS_FUNC_PLAYER_CONNECTED = "onPlayerConnected(%s)";
    String JS_FUNC_PLAYER_CURRENT_ITEM_CHANGED = "currentPlayerItemChanged(%s)";
    String JS_FUNC_PLAYER_STREAM_VOLUME_CHANGED = "streamVolumeChanged(%s)";
    String JS_FUNC_NETWORK_STATE_CHANGED = "networkStatusChanged(%s)";
    String JS_FUNC_ON_APP_RESUME = "onAppResume(%s)";
    String JS_FUNC_ON_CONFIG_CHANGED = "onConfigChanged(%s)";
    String JS_FUNC_PUSH_NOTIFICATION = "pushNotification(%s)";
    String JS_FUNC_SEND_AID_ON_APP_START = "sendAdvertisingIdOnAppStart(%s)";
    String JS_FUNC_BATTERY_DATA_SAVER_STATUS_CHANGED = "batteryAndDataSaverStatusChanged(%s)";
    String JS_FUNC_ON_BACK_PRESSED = "onbackpressed(%s)";
    String JS_FUNC_TYP_DATA_CHANGED = "typDataChanged(%s)";
    /**
     * onSyncSuccessful is sent with an empty object, {}.
     */
    String JS_FUNC_ON_SYNC_SUCCESSFUL = "onSyncSuccessful(%s)";
    String JS_FUNC_BILLING_ON_ACTIVE_PURCHASE_LIST = "onActiveBillingPurchases(%s)";
    String JS_FUNC_BILLING_ON_AVAILABLE_PRODUCTS = "onAvailableBillingProducts(%s)";
    String JS_FUNC_BILLING_ON_PRODUCT_PURCHASE = "onNewBillingPurchase(%s)";

    /*
        Keys
     */
    String PLAYER_TAG_KEY = "tag";
    String PLAYER_URL_KEY = "url";
    String PLAYER_PLAYLIST_ITEM_KEY = "playlistItem";
    String PLAYER_POSITION_KEY = "position";
    String PLAYER_LENGTH_KEY = "length";
    String PLAYER_BUFFER_LENGTH_KEY = "bufferLength";
    String PLAYER_BUFFER_POSITION_KEY = "bufferPosition";
    String PLAYER_META_STREAM_TITLE_KEY = "StreamTitle";
    String PLAYER_CURRENT_POSITION_UNIX_TIME = "currentPositionInUnixTimeMs";
    String PLAYER_CURRENT_STREAM_UNIX_TIME = "currentStreamUnixTimeMs";
    String PLAYER_DEFAULT_LIVE_POSITION_UNIX_TIME = "defaultLivePositionUnixTimeMs";
    String PLAYER_CURRENT_POSITION_DATE_TIME_STR = "currentPosDateTimeStr";
    String PLAYER_CURRENT_STREAM_DATE_TIME_STR = "currentStreamDateTimeStr";
    String PLAYER_DEFAULT_LIVE_POSITION_DATE_TIME_STR = "defaultLivePositionDateTimeStr";
    String PLAYER_DEFAULT_LIVE_POSITION = "defaultLivePositionMs";
    String PLAYER_CURRENT_LIVE_OFFSET = "currentLiveOffsetMs";
    String PLAYER_CURRENT_POS_DTTS = "posDTTS";
    String PLAYER_HAS_PREVIOUS_KEY = "hasPrevious";
    String PLAYER_HAS_NEXT_KEY = "hasNext";
    String PLAYER_DURATION_KEY = "duration";


    /**
     * Several constants share the value state, so one JSON key means different things in player,
     * download, upload, timer and media events.
     */
    String PLAYER_CURRENT_STATE_KEY = "state";
    String PLAYER_OLD_STATE_KEY = "oldstate";

    // DOWNLOAD Event
    String PLAYER_DOWNLOAD_ID_KEY = "downloadID";
    String DOWNLOAD_STATE = "state";
    /**
     * p is the progress key for both downloads and media uploads.
     */
    String DOWNLOAD_PROGRESS = "p";
    String MEDIA_FILE_SIZE = "filesize";

    /**
     * Same value as PLAYER_DOWNLOAD_ID_KEY.
     */
    String DOWNLOAD_DOWNLOAD_ID = "downloadID";
    // MEDIA UPLOAD
    String MEDIA_UPLOAD_MESSAGE = "message";
    String MEDIA_UPLOAD_STATE = "state";
    String MEDIA_UPLOAD_RESPONSE_BODY = "responseBody";

    String MEDIA_UPLOAD_PROGRESS = "p";


    String PLAYER_ERROR_KEY = "error";
    String PLAYER_FINISHED_REASON_KEY = "reason";
    String PLAYER_LIVESTREAM_EXTRAS = "liveStreamExtras";


    // CHROMECAST KEYS
    String CAST_DEVICE_ID_KEY = "deviceId";


    // DEVICE DATA KEYS
    String DEVICE_DATA_TYPE_APP_STATE = "app_state";
    String DEVICE_DATA_TYPE_ORIENTATION = "orientation";
    /**
     * The network state type is carried under the key status.
     */
    String DEVICE_DATA_TYPE_NETWORK_STATE = "status";

    /**
     * The values 1 and 2 repeat across network state, app state and orientation, so a number alone
     * does not tell which group it belongs to.
     */
    int NETWORK_STATE_CONNECTED = 1;

    int NETWORK_STATE_DISCONNECTED = 2;


    int APP_STATE_FOREGROUND = 1;

    int APP_STATE_BACKGROUND = 2;


    int APP_ORIENTATION_PORTRAIT = 1;

    int APP_ORIENTATION_LANDSCAPE = 2;

    /**
     * Key of the single field in the object passed to typDataChanged.
     */
    String TYP_DATA_CHANGED_TYP = "typ";

    String PLAYER_MUSIC_VOLUME = "volume";

    String PLAYER_TIMER_STATE = "state";
    String PLAYER_TIMER_EXPIRES_IN = "expiresIn";

    /**
     * The three sleep timer states sent under PLAYER_TIMER_STATE.
     */
    String PLAYER_TIMER_STATE_NO_TIMER = "NO_TIMER";
    String PLAYER_TIMER_STATE_ELAPSED = "ELAPSED";
    String PLAYER_TIMER_STATE_ELAPSING = "ELAPSING";

    String SYSTEM_DIALOG_BTN = "btn";
    String SYSTEM_DEEPLINK = "deeplink";
    String SYSTEM_NOTIFICATION_PAYLOAD = "payload";
    String SYSTEM_NOTIFICATION_OPENED = "opened";

    String MEDIA_TAKE_PICTURE_PICURL = "picurl";
    String MEDIA_TAKE_PICTURE_STATE = "state";
    String MEDIA_TAKE_VIDEO_PICURL = "picurl";
    String MEDIA_TAKE_VIDEO_STATE = "state";
    String MEDIA_TAKE_VIDEO_VIDEOURL = "videourl";
    String MEDIA_SELECT_MEDIA_TYP = "typ";
    String MEDIA_SELECT_MEDIA_PICURL = "picurl";
    String MEDIA_SELECT_MEDIA_VIDEOURL = "videourl";
    String MEDIA_SELECT_MEDIA_STATE = "state";

    /**
     * Inside a geo error object the code sits under status and the text under message.
     */
    String GEO_ERROR = "status";
    String GEO_ERROR_MESSAGE = "message";
    /**
     * GeoLocationJsCalls fills this from the Bundle key lng.
     */
    String GEO_LON = "lon";
    String GEO_LAT = "lat";
    String GEO_ALT = "alt";


    // geo location error codes
    int GEO_ERROR_CODE_LOCATION_PERMISSION_DENIED = 492; // denied from the user for geolocation
    int GEO_ERROR_CODE_PRECISE_LOCATION_PERMISSION_DENIED = 493;
    int GEO_ERROR_CODE_LOCATION_NOT_AVAILABLE = 491;


    // ADS
    String AD_ID = "id";
    /**
     * AdMobJsCalls puts one of the three values below under status next to the ad id.
     */
    String AD_STATUS = "status";
    String AD_NOT_LOADED = "ad_not_loaded";
    String AD_ERROR_DURING_REQUEST = "error_during_request";
    String AD_SHOWN = "ad_shown";


}
