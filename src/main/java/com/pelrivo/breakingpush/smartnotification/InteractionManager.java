/*
 * Keeps one shared list of KonsolePushListener objects and forwards notification events to them.
 * Callers register and unregister listeners. notifyListeners converts the internal action to the
 * public NotificationEvent with the same name, then calls each listener in turn and drops any that
 * throw.
 */
package com.pelrivo.breakingpush.smartnotification;

import com.pelrivo.breakingpush.NotificationEvent;
import com.pelrivo.breakingpush.NotificationType;
import com.pelrivo.breakingpush.smartnotification.listeners.KonsolePushListener;
import com.pelrivo.breakingpush.utils.PushLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InteractionManager {

    public static final String TAG = "InteractionManager";
    private List<KonsolePushListener> konsolePushListeners = null;

    private static InteractionManager instance;

    private InteractionManager() {
        konsolePushListeners = new ArrayList<>();
    }

    /**
     * Creates the single instance on the first call; later calls return the same object.
     */
    public static InteractionManager getInstance() {
        if (instance == null) {
            instance = new InteractionManager();
        }
        return instance;
    }

    /**
     * Returns true when at least one listener handled the event. It returns false when there are
     * no listeners, or when the action has no NotificationEvent of the same name, since valueOf
     * then throws into the outer catch.
     */
    protected boolean notifyListeners(NotificationType notType, NotificationEventInternal action, String notificationReference, String actionData, String btnRef) {
        boolean isSuccess = false;
        try {
            NotificationEvent event = NotificationEvent.valueOf(action.name());
            Iterator<KonsolePushListener> iterator = konsolePushListeners.iterator();
            while (iterator.hasNext()) {
                KonsolePushListener listener = iterator.next();
                try {
                    listener.onNotificationEvent(notType, notificationReference, event, actionData, btnRef);
                    isSuccess = true;
                } catch (Exception e) {
                    PushLog.w(SmartNotificationManager.TAG, "notifyListeners - registered listener not found");
                    // A listener that throws is removed through the iterator, which avoids a
                    // ConcurrentModificationException during the loop, and it is never called
                    // again.
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            PushLog.w(TAG, "Error notifying listeners. type: " + notType.name() + " action: " + action + " notificationReference: " + notificationReference + " actionData: " + actionData + " error: " + e.getMessage());
        }
        return isSuccess;
    }

    public void registerListener(KonsolePushListener pushListener) {
        konsolePushListeners.add(pushListener);
    }

    public void unregisterListener(KonsolePushListener pushListener) {
        konsolePushListeners.remove(pushListener);
    }
}
