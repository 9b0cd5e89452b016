/*
 * Defines the string keys read from a push notification's data map, the preference keys under
 * which notification state is stored, and the integer codes for alert modes. The manager reads the
 * type, style, message, update and reference keys from the data map to choose a notification kind
 * and to replace older ones.
 */
package com.pelrivo.breakingpush.smartnotification;

/**
 * Keys used in notification data and preferences.
 */
public class NotificationConstants {

    //Server Notification KEYS
    public static final String PREFERENCE_KEY_LAST_NOTIFICATION_DATA = "last_notification_data";
    /**
     * Holds the integer list of stored notification IDs; the manager walks it when replacing by
     * reference and removes an ID from it in remove.
     */
    static final String PREFERENCE_KEY_NOTIFICATION_IDS = "ids";
    static final String PREFERENCE_KEY_COUNTER_KEY = "counter_key";
    /**
     * Compared case-insensitively with NotificationType names; a missing or empty value makes the
     * manager fall back to SYSTEM.
     */
    static final String NOTIFICATION_DATA_KEY_TYPE = "typ";
    public static final String DATA_KEY_PAYLOAD = "payload";
    static final String DATA_KEY_STYLE = "style";
    /**
     * When the style value equals this ignoring case, the manager builds a SystemNotification
     * whatever the type key says, e.g. typ "image" with style "SYSTEM".
     */
    static final String DATA_KEY_STYLE_SYSTEM = "system";

    //BPS SMART NOTIFICATION KEYS
    static String DATA_KEY_ALERT_MODE = "alert_mode";
    /**
     * A value of "1" on a newly received notification makes the manager first delete older
     * notifications whose reference matches this one's.
     */
    static String DATA_KEY_UPDATE = "update";
    static String DATA_KEY_CHANNEL_ID = "channel_id";
    public static String DATA_KEY_SERVER_ID = "id";
    /**
     * Reference used for that replacement; matches are compared ignoring case, both for
     * notifications in memory and for data kept in preferences.
     */
    public static String DATA_KEY_REFERENCE = "ref";
    public static String DATA_KEY_TITLE = "title";
    /**
     * The manager builds a notification only when this value is non-empty.
     */
    public static String DATA_KEY_MESSAGE = "message";


    public static String DATA_KEY_CONTENT_ID = "content_id";


    public static String DATA_KEY_CUSTOM_SMALL_VIEW_LAYOUT = "cust_small";
    public static String DATA_KEY_CUSTOM_BIG_VIEW_LAYOUT = "cust_big";


    // Audio/Video KEYS
    static String DATA_KEY_ALERT_SOUND = "sound";
    static String DATA_KEY_VIDEO_URL = "video";
    static String DATA_KEY_AUDIO_URL = "audio";

    // Text Notification KEYS
    static String DATA_KEY_TEXT_LONG = "txt_long";

    //Image Notification KEYS
    static String DATA_KEY_IMAGE_URL = "img";
    static String DATA_KEY_SHOW_IMAGE_BUTTON = "img_btn";
    static String DATA_KEY_IMAGE_BUTTON_DATA = "img_btn_ref";
    static String DATA_KEY_IMAGE_BUTTON_RESOURCE = "img_btn_res";

    static String DATA_KEY_FIRST_BUTTON_TEXT = "btn1text";
    static String DATA_KEY_SECOND_BUTTON_TEXT = "btn2text";
    static String DATA_KEY_THIRD_BUTTON_TEXT = "btn3text";

    static String DATA_KEY_FIRST_BUTTON_REF = "btn1ref";
    static String DATA_KEY_SECOND_BUTTON_REF = "btn2ref";
    static String DATA_KEY_THIRD_BUTTON_REF = "btn3ref";

    static String DATA_KEY_COLLAGE_IMAGE1_URL = "img1";
    static String DATA_KEY_COLLAGE_IMAGE1_TITLE = "img1t";
    static String DATA_KEY_COLLAGE_IMAGE2_URL = "img2";
    static String DATA_KEY_COLLAGE_IMAGE2_TITLE = "img2t";
    static String DATA_KEY_COLLAGE_IMAGE3_URL = "img3";
    static String DATA_KEY_COLLAGE_IMAGE3_TITLE = "img3t";

    static String DATA_KEY_COLLAGE_GRAVITY = "gravity";

    static String DATA_KEY_SHOW_TIME = "time";

    static String DATA_KEY_ICON = "icon";

    //AlertMode Setting
    static final int ALERT_MODE_NORMAL = 0;
    static final int ALERT_MODE_VIBRATE = 1;
    static final int ALERT_MODE_SILENT = 2;

    //DetailMode Setting
    static String DATA_KEY_TOGGLE_DETAILS = "toggle_details";
    static String DATA_KEY_SHOW_DETAILS = "show_details";

    //Specific keys for DeepLinks

    static String DATA_KEY_DEEP_LINK = "deep";
    static String DATA_KEY_DEEP_LINK1 = "deep1";
    static String DATA_KEY_DEEP_LINK2 = "deep2";
    static String DATA_KEY_DEEP_LINK3 = "deep3";


}
