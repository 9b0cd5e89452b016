/*
 * Keeps an in-memory map of live notifications by ID, builds them from push data maps, posts them
 * and routes user actions to them. Data flows from createNotificationFromData, which picks a
 * subclass from the type key, into the map and then to the system tray. performAction rebuilds a
 * notification from its data saved in preferences when the ID is not in memory. The singleton from
 * getInstance has run initialize, so the map and channels exist before other calls. On Android N
 * and later with custom grouping on, a group summary is posted beside each notification and
 * cancelled once it is the only one left in the group.
 */
package com.pelrivo.breakingpush.smartnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pelrivo.breakingpush.BreakingPush;
import com.pelrivo.breakingpush.ConfigurationManager;
import com.pelrivo.breakingpush.NotificationType;
import com.pelrivo.breakingpush.R;
import com.pelrivo.breakingpush.mediaplayer.NotificationPlayerNew;
import com.pelrivo.breakingpush.utils.NotificationChannel;
import com.pelrivo.breakingpush.utils.PreferencesHelper;
import com.pelrivo.breakingpush.utils.PushLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SmartNotificationManager {

    /**
     * Prefix of the preference key holding each notification's data map, e.g. ID 42 is stored
     * under "BPN_42".
     */
    protected static final String SHARED_PREF_PREFIX = "BPN_";
    protected static final String EXTRA_KEY_ID = "id";
    protected static String TAG = "SmartNotificationManager";


    public static final String EXTRA_PAYLOAD_JSON = "payload_json";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_ACTION_DATA = "action_data";
    public static final String EXTRA_NOTIFICATION_TYPE = "type";
    public static final String SILENT_NOTIFICATION_CHANNEL = "silent";

    public static final String SAVE_AUDIO = "save.pushAudio";
    public static final String SAVE_VIDEO = "save.video";
    public static final String SHARE = "share";

    public static final String PLAY_VIDEO = "PLAY_VIDEO";
    public static final String SAVE = "save";

    /**
     * Fixed ID of the group summary, used both to post it and to cancel it.
     */
    private static final int SUMMARY_NOTIFICATION_ID = Integer.MAX_VALUE;


    private static SmartNotificationManager instance;

    /**
     * Live notification objects by ID; silent notifications are never put here.
     */
    private Map<Integer, SmartNotification> currentNotifications;

    /**
     * Lazily creates the singleton, first preparing a Looper on the calling thread if it has none.
     */
    public static SmartNotificationManager getInstance(Context context) {
        if (instance == null) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            instance = new SmartNotificationManager();
            instance.initialize(context);
        }
        return instance;
    }

    private void initChannels(Context context) {
        // Channels exist only from Android O, so on older versions nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                for (NotificationChannel notificationChannel : BreakingPush.getInstance().getNotificationChannels()) {
                    notificationManager.createNotificationChannel(notificationChannel.getAndroidNotificationChannel());
                }
            }
        }
    }

    public boolean areNotificationsEnabled(Context context) {
        // Before Android N there is no such query, so true is returned; a missing service gives
        // false.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
            return true;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }
        return notificationManager.areNotificationsEnabled();
    }

    /**
     * Returns null when the message is empty or any exception occurs. A recoveredID of -1 means a
     * new notification; any other value rebuilds a stored one without posting it or running update
     * removal.
     */
    public SmartNotification createNotificationFromData(Context context, Map<String, String> data, int recoveredID) {

        PushLog.d(TAG, "createNotificationFromData - recoveredID: " + recoveredID + " data: " + data);
        SmartNotification smartNotification = null;
        try {
            String notificationType = data.get(NotificationConstants.NOTIFICATION_DATA_KEY_TYPE);
            boolean forceSystemNotification = data.containsKey(NotificationConstants.DATA_KEY_STYLE) && StringUtils
                    .equalsIgnoreCase(data.get(NotificationConstants.DATA_KEY_STYLE),
                            NotificationConstants.DATA_KEY_STYLE_SYSTEM);

            // A missing type or a forced system style both select SYSTEM.
            if (StringUtils.isEmpty(notificationType) || forceSystemNotification) {
                PushLog.w(TAG,
                        "createNotificationFromData - Can not find notification type setting the default as " +
                                "SYSTEM. Data : " + data);
                notificationType = NotificationType.SYSTEM.toString().toLowerCase();
            }
            // Without a message nothing is built, so nothing is registered or broadcast and null
            // is returned.
            if (StringUtils.isEmpty(data.get(NotificationConstants.DATA_KEY_MESSAGE))) {
                PushLog.e(TAG, "createNotificationFromData - Can not create Notification. Can not find notification " +
                        "message. " +
                        "Data : " + data);
            } else {

                // Only for new notifications: an update value of "1" deletes older notifications
                // with the same reference before this one is built.
                if (StringUtils.isNotEmpty(data.get(NotificationConstants.DATA_KEY_UPDATE)) && StringUtils
                        .equalsIgnoreCase(data.get(NotificationConstants.DATA_KEY_UPDATE), "1") && recoveredID == -1) {
                    removeOldNotificationForReference(context, data.get(NotificationConstants.DATA_KEY_REFERENCE));
                }

                // Type names are compared ignoring case; an unknown type falls to the final branch
                // and becomes a SystemNotification.
                if (StringUtils.equalsIgnoreCase(NotificationType.SYSTEM.toString(), notificationType)) {
                    smartNotification = new SystemNotification(context, recoveredID, data);
                } else if (StringUtils.equalsIgnoreCase(NotificationType.TEXT.toString(), notificationType)) {
                    smartNotification = new TextOnlyNotification(context, recoveredID, data);
                } else if (StringUtils.equalsIgnoreCase(NotificationType.ARTICLE.toString(), notificationType)) {
                    smartNotification = new ArticleNotification(context, recoveredID, data);
                } else if (StringUtils.equalsIgnoreCase(NotificationType.IMAGE.toString(), notificationType)) {
                    smartNotification = new ImageNotification(context, recoveredID, data);
                } else if (StringUtils.equalsIgnoreCase(NotificationType.COLLAGE.toString(), notificationType)) {
                    smartNotification = new CollageNotification(context, recoveredID, data);
                } else if (StringUtils.equalsIgnoreCase(NotificationType.VIDEO.toString(), notificationType)) {
                    smartNotification = new VideoNotification(context, recoveredID, data);
                } else if (StringUtils.equalsIgnoreCase(NotificationType.AUDIO.toString(), notificationType)) {
                    smartNotification = new AudioNotification(context, recoveredID, data);
                } else if (StringUtils.equalsIgnoreCase(NotificationType.SILENT.toString(), notificationType)) {
                    smartNotification = new SilentNotification(context, recoveredID, data);
                } else if(StringUtils.equalsIgnoreCase(NotificationType.CUSTOM1.toString(), notificationType)) {
                    smartNotification = new CustomNotification(context, recoveredID, data);
                } else {
                    PushLog.w(TAG, "createNotificationFromData - Can not create Notification. Incorrect notification " +
                            "type setting the default as " +
                            "SYSTEM. Data : " + data);
                    smartNotification = new SystemNotification(context, recoveredID, data);
                }
            }

            // A silent notification skips the map and posting; only its payload is broadcast
            // below.
            if (smartNotification != null && !(smartNotification instanceof SilentNotification)) {
                currentNotifications.put(smartNotification.getId(), smartNotification);
                // Recovered notifications, and those flagged to post when their alert starts, are
                // not posted here.
                if (recoveredID == -1 && !smartNotification.putNotificationOnAlertStart) {
                    smartNotification.putNotification();
                }
            }
            if (smartNotification != null) {
                smartNotification.broadcastPayload(context.getApplicationContext());
            }
        } catch (Exception e) {
            PushLog.e(TAG, "createNotificationFromData - Unexpected exception : " + e.getMessage() +
                    " Data:" + data);
        }
        return smartNotification;
    }


    /**
     * Goes through performAction so a notification missing from memory is restored before its
     * delete runs.
     */
    public void dismissNotification(Context context, int id) {
        performAction(context, id, NotificationEventInternal.DELETE, null);
        removeGroupNotificationIfEmpty(context);
    }

    boolean hasNotification(int notificationID) {
        return currentNotifications.containsKey(notificationID);
    }

    /**
     * Recovers the notification counter from preferences.
     */
    public void initialize(Context context) {
        this.currentNotifications = new HashMap<>();
        initChannels(context);
        SmartNotification.recoverCounter(context);
        ConfigurationManager.getInstance();
    }

    public void notify(Context context, SmartNotification smartNotification) {
        PushLog.v(TAG, "Notify id:" + smartNotification.id);
        // Posts only while the ID is still registered, so a notification already removed is not
        // shown again.
        if (currentNotifications.containsKey(smartNotification.id)) {
            Notification notification = smartNotification.getNotification();
            if (notification != null) {
                NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(context);
                notificationCompat.notify(smartNotification.getId(), notification);
                // On N and later with grouping enabled, the summary is reposted under the app ID
                // group after every child. The value 2 is NotificationCompat's
                // GROUP_ALERT_CHILDREN, so children alert and the summary does not.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ConfigurationManager.isCustomNotificationGroupingEnabled()) {
                    Notification summaryNotification =
                            new NotificationCompat.Builder(context, smartNotification.notificationChannel.getId())
                                    .setContentTitle(context.getString(R.string.app_name))
                                    .setSmallIcon(R.drawable.ic_notification)
                                    .setGroup(ConfigurationManager.getAppID())
                                    .setGroupAlertBehavior(2)
                                    .setGroupSummary(true).build();
                    notificationCompat.notify(SUMMARY_NOTIFICATION_ID, summaryNotification);
                }
            }
        } else {
            PushLog.e(TAG, "Showing Notification is not possible now!! :( Maybe Notification was cleared by User...");
        }
    }

    @Nullable
    public IBinder onBind(Intent intent) {
        PushLog.d(TAG, "Service Bound");
        return null;
    }


    /**
     * If the ID is not in memory, the notification is rebuilt from its saved data. Empty data or a
     * failed rebuild cancels the system notification and returns without acting. A restored
     * notification is posted again for every event except DELETE and click.
     */
    public void performAction(Context context, int notificationID, NotificationEventInternal action, String actionData) {
        if (!currentNotifications.containsKey(notificationID)) {
            PushLog.d(TAG, "performAction - restore Notification for notificationID: " + notificationID);
            Map<String, String> data =
                    PreferencesHelper.with(context).getStringMap(SHARED_PREF_PREFIX + notificationID);
            if (data.size() == 0 || createNotificationFromData(context, data, notificationID) == null) {
                PushLog.d(TAG,
                        "performAction - could not restore notification for notificationID: " + notificationID);
                NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(context);
                notificationCompat.cancel(notificationID);
                return;
            }
            if (action != NotificationEventInternal.DELETE && action != NotificationEventInternal.NOTIFICATION_CLICK) {
                currentNotifications.get(notificationID).putNotification();
            }
        }

        // Hands the event and its data to the notification object.
        currentNotifications.get(notificationID).performAction(action, actionData);

    }

    /**
     * Clears all state for the ID: its entry in the stored ID list, its saved data, the in-memory
     * object and the posted notification.
     */
    public void remove(Context context, int notificationID) {
        PreferencesHelper.with(context).removeFromListInt(NotificationConstants.PREFERENCE_KEY_NOTIFICATION_IDS,
                notificationID);
        PreferencesHelper.with(context).remove(SHARED_PREF_PREFIX + notificationID);
        SmartNotification oldNotification = currentNotifications.remove(notificationID);
        // The shared audio player is cleaned if this notification was playing, or if the player is
        // idle anyway. Playback owned by another notification is left running.
        if (oldNotification instanceof AudioNotification) {
            if (oldNotification.isPlaying) {
                NotificationPlayerNew.getInstance(context).clean();
            } else if (!NotificationPlayerNew.getInstance(context).isPlaying()) {
                NotificationPlayerNew.getInstance(context).clean();
            }
        }
        PushLog.v(TAG, "remove Notification id:" + notificationID);
        NotificationManagerCompat.from(context).cancel(notificationID);
    }

    /**
     * Runs later on the main thread and counts active notifications whose group equals the app ID,
     * ignoring case. The summary counts too, so a summary with one child gives 2 and stays; with
     * only the summary left the count is 1 and it is cancelled.
     */
    void removeGroupNotificationIfEmpty(Context context) {
        PushLog.d(TAG, "removeGroupNotificationIfEmpty");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
                    int count = 0;
                    for (StatusBarNotification statusBarNotification : activeNotifications) {
                        Notification notification = statusBarNotification.getNotification();
                        if (StringUtils.equalsIgnoreCase(notification.getGroup(), ConfigurationManager.getAppID())) {
                            count++;
                        }
                    }
                    PushLog.d(TAG, "removeGroupNotificationIfEmpty" + " :: " + count);
                    if (count == 1) {
                        PushLog.w(TAG, "Removing Summary Notification!");
                        notificationManager.cancel(SUMMARY_NOTIFICATION_ID);
                    }
                }
            }
        });

    }

    /**
     * Walks the stored ID list. Notifications in memory are matched on getReference, others on the
     * reference in their saved data, both ignoring case. Each match is deleted through
     * performAction.
     */
    public void removeOldNotificationForReference(Context context, String reference) {
        PushLog.d(TAG, "removeOldNotificationForReference" + " :: " + reference);
        ArrayList<Integer> averseActiveNotifications =
                PreferencesHelper.with(context).getListInt(NotificationConstants.PREFERENCE_KEY_NOTIFICATION_IDS);
        for (Integer integer : averseActiveNotifications) {
            //Update from memory first
            int id = integer;
            if (currentNotifications.containsKey(id)) {
                SmartNotification oldNotification = currentNotifications.get(id);
                if (oldNotification != null && StringUtils.equalsIgnoreCase(oldNotification.getReference(),
                        reference)) {
                    PushLog.d(TAG, "removeOldNotificationForReference" +
                            " - removing old notification from memory with id:" + id);
                    performAction(context, id, NotificationEventInternal.DELETE, null);
                }
            } else {
                Map<String, String> data =
                        PreferencesHelper.with(context).getStringMap(SHARED_PREF_PREFIX + id);
                if (data != null && StringUtils.isNotEmpty(data.get(NotificationConstants.DATA_KEY_REFERENCE))) {
                    if (StringUtils.equalsIgnoreCase(data.get(NotificationConstants.DATA_KEY_REFERENCE), reference)) {
                        PushLog.d(TAG, "removeOldNotificationForReference" +
                                " - removing old notification from preferences with id:" + id);
                        performAction(context, id, NotificationEventInternal.DELETE, null);
                    }
                }
            }
        }
    }
}
