/*
 * Plain system notification kind: it reports the SYSTEM type, has no details and returns null for
 * both the small and big custom views. When the data carries a non-empty sound value, the
 * constructor initialises the shared notification player.
 */
package com.pelrivo.breakingpush.smartnotification;

import android.content.Context;
import android.widget.RemoteViews;

import com.pelrivo.breakingpush.NotificationType;
import com.pelrivo.breakingpush.mediaplayer.NotificationPlayerNew;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The representaion of a System Notification Type
 */
public class SystemNotification extends SmartNotification {

    public SystemNotification(Context context, int id, Map<String, String> data) {
        super(context, id, data);
        // The data may be null; the player is set up only when the sound key is present with a
        // non-empty value.
        if (data != null && data.containsKey(NotificationConstants.DATA_KEY_ALERT_SOUND) && StringUtils
                .isNotEmpty(data.get(NotificationConstants.DATA_KEY_ALERT_SOUND))) {
            NotificationPlayerNew.getInstance(context).init(context);
        }
    }

    @Override
    public NotificationType getType() {
        return NotificationType.SYSTEM;
    }

    @Override
    boolean hasDetails() {
        return false;
    }

    @Override
    RemoteViews getSmallView() {
        return null;
    }

    @Override
    RemoteViews getBigView() {
        return null;
    }


}
