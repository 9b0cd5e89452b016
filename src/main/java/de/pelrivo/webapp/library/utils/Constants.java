/*
 * Shared constants: store names, settings keys, messages and the integer action codes used to
 * dispatch app commands, grouped by area. The four store names are not compile-time constants:
 * they are read from the application's database config when the interface is first initialized,
 * which happens on first read of any of them. Application.getInstance() must return a configured
 * instance by then. Every action code is distinct across all groups, so one switch can dispatch
 * them all, and any new code must stay unique.
 */
package de.pelrivo.webapp.library.utils;

import de.pelrivo.webapp.library.Application;

public interface Constants {
    String FILE_PROTOCOL = "file:///";
    /**
     * Evaluated once at interface initialization; later config changes are not seen.
     */
    String DATA_FILES_STORE_NAME = Application.getInstance().getDatabaseConfig().getDataFilesStoreName();
    String LOCAL_DATA_STORE_NAME = Application.getInstance().getDatabaseConfig().getLocalDataStoreName();
    String IMAGES_STORE_NAME = Application.getInstance().getDatabaseConfig().getImagesStoreName();
    String DATA_FILES_STORE_NAME_COPY = Application.getInstance().getDatabaseConfig().getFileStoreCopyDBName();

    String CLOUDANT_STORE_FOLDER = "cloudant_store";
    String CURRENT_DATA_FILES_STORE_NAME = "current_data_files_name";
    String CURRENT_IMAGE_FILES_STORE_NAME = "current_image_files_name";
    String FIRST_SYNC_STATUS = "first_sync_status";

    int DEFAULT_MEMORY_THRESHOLD = 128;

    String APP_BRIDGE_INDICATOR = "AppBridge";

    // system
    int ACTION_SYSTEM_OPEN_BROWSER = 100;
    int ACTION_SYSTEM_OPEN_INAPP_BROWSER = 101;
    int ACTION_SYSTEM_SHARE_SHEET = 102;
    int ACTION_SYSTEM_SHOW_DIALOG = 103;
    int ACTION_SYSTEM_SHOW_NATIVE_VIEW = 104;
    int ACTION_SYSTEM_EXIT_APP = 105;
    int ACTION_SYSTEM_CLOSE_KEYBOARD = 106;
    int ACTION_SYSTEM_OPEN_USERCENTRICS = 107;
    int ACTION_SYSTEM_CLOSE_INAPP_BROWSER = 108;
    int ACTION_SYSTEM_OPEN_STORE_REVIEW = 109;
    int ACTION_SYSTEM_OPEN_VIEW = 110;
    /**
     * Belongs to the system group although it lies outside the 100–110 range.
     */
    int ACTION_RELOAD_WEBVIEW = 402;

    // player
    int ACTION_PLAYER_PLAY = 1;
    int ACTION_PLAYER_STOP = 2;
    int ACTION_PLAYER_PAUSE = 3;
    int ACTION_PLAYER_RESUME = 4;
    int ACTION_PLAYER_SEEK = 5;
    int ACTION_PLAYER_SHOW_CAST_DIALOG = 10;
    int ACTION_PLAYER_ADD_PLAYLIST_ITEM = 11;
    int ACTION_PLAYER_REMOVE_PLAYLIST_ITEM = 12;
    int ACTION_PLAYER_CLEAR_PLAYLIST = 13;
    int ACTION_PLAYER_MOVE_PLAYLIST_ITEM = 14;
    int ACTION_PLAYER_START_NEXT_PLAYLIST_ITEM = 15;
    int ACTION_PLAYER_START_PREVIOUS_PLAYLIST_ITEM = 16;
    int ACTION_PLAYER_START_SPECIFIC_PLAYLIST_ITEM = 17;
    int ACTION_PLAYER_SET_PLAYBACK_SPEED = 18;
    int ACTION_PLAYER_SET_SLEEP_TIMER = 19;
    int ACTION_PLAYER_REMOVE_SLEEP_TIMER = 20;
    /**
     * 21 is taken by ACTION_CALL_PLAYER_SLEEP_TIMER_JS_FUNC, so the player codes skip from 20 to
     * 22.
     */
    int ACTION_PLAYER_GO_LIVE = 22;
    int ACTION_PLAYER_SET_MAX_BITRATE = 23;

    // JSFunctions
    int ACTION_CALL_PLAYER_POS_JS_FUNC = 6;
    int ACTION_CALL_PLAYER_SLEEP_TIMER_JS_FUNC = 21;

    // video player
    int ACTION_VIDEO_PLAYER_PLAY = 7;
    int ACTION_VIDEO_PLAYER_STOP = 8;
    int ACTION_VIDEO_PLAYER_PAUSE = 9;

    // download
    int ACTION_DOWNLOAD_DOWNLOAD_FILE = 200;
    int ACTION_DOWNLOAD_IS_DOWNLOADED = 201;
    int ACTION_DOWNLOAD_DELETE_FILE = 202;
    int ACTION_DOWNLOAD_UPDATE_STATUS = 203;
    int ACTION_DOWNLOAD_DOWNLOAD_MULTIPLE_FILES = 204;
    int ACTION_DOWNLOAD_DOWNLOAD_AND_OPEN_FILE = 205;

    // media
    int ACTION_MEDIA_SELECT_MEDIA = 300;
    int ACTION_MEDIA_SELECT_IMAGE = 301;
    int ACTION_MEDIA_SELECT_VIDEO = 302;
    int ACTION_MEDIA_TAKE_PICTURE = 303;
    int ACTION_MEDIA_TAKE_VIDEO = 304;
    int ACTION_MEDIA_UPLOAD_MEDIA = 305;
    int ACTION_MEDIA_RECORD_AUDIO_START = 306;
    int ACTION_MEDIA_RECORD_AUDIO_STOP = 307;
    int ACTION_MEDIA_RECORD_AUDIO_PLAY = 308;
    int ACTION_MEDIA_RECORD_AUDIO_STOP_PLAYBACK = 309;
    int ACTION_MEDIA_SEND_JS_CALLBACK = 310;

    // analytics
    int ACTION_ANALYTICS_MATOMO_PAGEVIEW = 501;
    int ACTION_ANALYTICS_BONUS_EVENT = 502;
    int ACTION_ANALYTICS_QUANTUM_PAGEVIEW = 503;
    int ACTION_ANALYTICS_1PLUSX_PAGEVIEW = 504;
    int ACTION_ANALYTICS_1PLUSX_FORM = 505;

    // banner
    int ACTION_SHOW_BANNER = 701;
    int ACTION_HIDE_BANNER = 702;
    int ACTION_HIDE_ALL_BANNERS = 703;

    // billing
    int ACTION_BILLING_GET_AVAILABLE_PRODUCTS = 601;
    int ACTION_BILLING_START_PURCHASE_FLOW = 602;
    int ACTION_BILLING_GET_ACTIVE_PURCHASES = 603;

    // print
    int ACTION_PRINT_FILE = 801;

    // update user profile
    int ACTION_UPDATE_USER_PROFILE = 10000;

    // start unity game
    int ACTION_START_UNITY_GAME = 10001;

    // location
    int ACTION_GET_USER_LOCATION = 901;
    int ACTION_GET_USER_LOCATION_PERIODICALLY = 902;
    int ACTION_SEND_ERROR_LOCATION_MESSAGE = 903;

    String WRONG_THREAD_MSG = "This Action must be performed from a MainThread";
    String CURRENT_PLAYER_MEDIA_INFO = "player.state.progress.info";

    String USER_AGENT_BROWSER = "user_agent_browser";
    String USER_AGENT_APP_BROWSER = "user_agent_app_browser";

    // offboarding
    int ACTION_START_RBB_OFFBOARDING = 2000;
    int ACTION_INC_RBB_STATION_PLAY_COUNT = 2001;
}
