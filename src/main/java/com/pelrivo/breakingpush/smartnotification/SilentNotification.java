/*
 * Silent notification kind: it reports the SILENT type, says it has details and supplies no big
 * view. The manager broadcasts its payload but never registers or posts it.
 */
package com.pelrivo.breakingpush.smartnotification;

import android.content.Context;
import android.widget.RemoteViews;

import com.pelrivo.breakingpush.NotificationType;

import java.util.Map;

/**
 * The representaion of a Silent Notification Type
 */
public class SilentNotification extends SmartNotification {

    public SilentNotification(Context context, int id, Map<String, String> data) {
        super(context, id, data);
    }

    @Override
    public NotificationType getType() {
        return NotificationType.SILENT;
    }

    @Override
    boolean hasDetails() {
        return true;
    }

    @Override
    RemoteViews getBigView() {
        return null;
    }


}
