package com.pelrivo.breakingpush.smartnotification.listeners;

import com.pelrivo.breakingpush.NotificationEvent;
import com.pelrivo.breakingpush.NotificationType;

/**
 * This is the interface to implement in order for the application to receive notifications
 * regarding Push events (e.g if notification has been clicked/ignored/published).
 */
public interface KonsolePushListener {

    /**
     * This method will be called automatically every time a new Notification Event has occurred
     * i.e if notification has been clicked/ignored/published/cancelled.
     *
     * @param notificationType type of the notification.
     * @param notificationId unique ID that has been assigned to this notification.
     * @param event event that caused this method to be called (click, ignore, publish etc.).
     * @param clickedButtonReference if event is a "Visible Button Clicked Event" this parameter will
     * contain the reference of the button that was clicked. Otherwise it will be null.
     * @param payload payload that was sent with the notification (or null) if no payload was sent.
     */
    void onNotificationEvent(NotificationType notificationType, String notificationId, NotificationEvent event, String clickedButtonReference, String payload);

}
