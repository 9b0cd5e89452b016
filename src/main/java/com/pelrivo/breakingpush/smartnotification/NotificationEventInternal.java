package com.pelrivo.breakingpush.smartnotification;

/**
 * An enum class for broadcast events related to notification
 */
enum NotificationEventInternal {
    /**
     * Receiver actions are named "<CONSTANT>.<suffix>", so renaming a constant breaks parsing of
     * intents already issued.
     */
    CREATED,
    DELETE,
    NOTIFICATION_CLICK,
    IMAGE_BUTTON_CLICK,
    BUTTON_ONE_CLICK,
    BUTTON_TWO_CLICK,
    BUTTON_THREE_CLICK,
    COLLAGE_ARTICLE_ONE_CLICK,
    COLLAGE_ARTICLE_TWO_CLICK,
    COLLAGE_ARTICLE_THREE_CLICK,
    SHOW_DETAILS,
    HIDE_DETAILS,
    PLAY_AUDIO,
    STOP_AUDIO,
    PLAY_VIDEO

}
