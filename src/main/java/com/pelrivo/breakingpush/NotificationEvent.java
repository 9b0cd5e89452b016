package com.pelrivo.breakingpush;

/**
 * This class has the enum values for tracking different notification events
 */
public enum NotificationEvent {
    /**
     * to track on created notification
     */
    CREATED,
    /**
     * to track on dismiss notification
     */
    DELETE,
    /**
     * to track on notification click
     */
    NOTIFICATION_CLICK,
    /**
     * to track on image button click on notification
     */
    IMAGE_BUTTON_CLICK,
    /**
     * to track on notification button one click
     */
    BUTTON_ONE_CLICK,
    /**
     * to track on notification button two click
     */
    BUTTON_TWO_CLICK,
    /**
     * to track on notification button three click
     */
    BUTTON_THREE_CLICK,
    /**
     * to track on collage article on one click
     */
    COLLAGE_ARTICLE_ONE_CLICK,
    /**
     * to track on collage article on two click
     */
    COLLAGE_ARTICLE_TWO_CLICK,
    /**
     * to track on collage article on three click
     */
    COLLAGE_ARTICLE_THREE_CLICK
}
