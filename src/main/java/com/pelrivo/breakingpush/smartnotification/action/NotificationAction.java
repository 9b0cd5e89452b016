package com.pelrivo.breakingpush.smartnotification.action;

import android.app.PendingIntent;

/**
 * Class representing an action to be performed, i.e. when the user
 * clicks on a button in the notification. Use {@link NotificationAction.Builder}
 * to create new objects.
 */
public class NotificationAction {
    /**
     * Set once by the builder and never null, because build() rejects a null intent.
     */
    private final PendingIntent pendingIntent;

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    private NotificationAction(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    /**
     * Builder class to create new {@link NotificationAction} objects.
     */
    public static class Builder{
        private final PendingIntent pendingIntent;

        /**
         * Constructs builder from pending intent.
         * @param pendingIntent pending intent that shall be performed when clicking the button
         * in the external notification.
         */
        public Builder(PendingIntent pendingIntent){
            this.pendingIntent = pendingIntent;
        }

        /**
         * Finalizes building of the {@link NotificationAction}.
         * @return  notification action with the desired configuration.
         * @throws IllegalStateException if no valid {@link PendingIntent} has been passed to
         * the constructor.
         */
        public NotificationAction build(){
            // Null is only rejected here, not in the constructor, so a builder may be made from a
            // null intent but cannot build.
            if(pendingIntent == null){
                throw new IllegalStateException("PendingIntent must not be null");
            }

            return new NotificationAction(pendingIntent);
        }
    }
}
