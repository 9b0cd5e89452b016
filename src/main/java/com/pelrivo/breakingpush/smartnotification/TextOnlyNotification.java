/*
 * Renders a text notification whose expanded view shows a title, a message, an optional time, an
 * image button, up to two action buttons, a details toggle and a long HTML-formatted text from the
 * payload. The constructor reads the long text from the data map. getBigView builds the expanded
 * RemoteViews once, caches it in mBigView and returns it on later calls; it returns null when
 * details are off or hasDetails finds nothing to expand. Remote icon and image button images load
 * in background tasks, each counted with increamentRunningTasks before it starts, while clicks
 * become broadcasts to SmartNotificationActionReceiver tagged with the notification id.
 */
package com.pelrivo.breakingpush.smartnotification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.pelrivo.breakingpush.NotificationType;
import com.pelrivo.breakingpush.R;
import com.pelrivo.breakingpush.utils.PushLog;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TextOnlyNotification extends SmartNotification {

    private static final String TAG = "TextOnlyNotification";


    /**
     * Long body text from the payload; it is null when the key is absent, which both hasDetails
     * and getBigView tolerate.
     */
    private String bigText;

    public TextOnlyNotification(Context context, int id, Map<String, String> data) {
        super(context, id, data);
        bigText = data.get(NotificationConstants.DATA_KEY_TEXT_LONG);
    }

    @Override
    RemoteViews getBigView() {
        // The view is built only on the first call. Later calls return the cached view, so fields
        // changed after that first build are not shown.
        if (showDetails && hasDetails()) {
            if (mBigView == null) {
                int layoutId = 0;

                // A custom layout is looked up by name, and getIdentifier returns 0 for an unknown
                // name. For example, a customBigViewLayout naming no layout yields 0, so the
                // default text layout is used instead.
                if (StringUtils.isNotEmpty(customBigViewLayout)) {
                    PushLog.v(TAG, "Custom big view layout set : " + customBigViewLayout);
                    layoutId = context.getResources().getIdentifier(customBigViewLayout, "layout", context.getPackageName());
                    if (layoutId <= 0) {
                        PushLog.w(TAG, "Could not find big view custom layout. Using default layout for");
                        layoutId = R.layout.text_only_notification_big;
                    }
                }else{
                    layoutId = R.layout.text_only_notification_big;
                }

                mBigView = new RemoteViews(context.getPackageName(), layoutId);

                // Image icon
                if (StringUtils.isNotEmpty(iconURL)) {
                    // A value starting with "http" is treated as a remote image and loaded off the
                    // main thread. Any other value is taken as a drawable name in this package,
                    // and an unknown name (id 0) leaves the layout's own icon in place.
                    if (iconURL.startsWith("http")) {
                        increamentRunningTasks();
                        new putIconTask().execute();
                    } else {
                        int resId = context.getResources().getIdentifier(iconURL, "drawable", context.getPackageName());
                        if (resId > 0) {
                            mBigView.setImageViewResource(R.id.notification_icon, resId);
                        }
                    }
                }

                if (StringUtils.isNotEmpty(title)) {
                    mBigView.setTextViewText(R.id.notification_title, title);
                } else {
                    mBigView.setViewVisibility(R.id.notification_title, View.GONE);
                }

                mBigView.setTextViewText(R.id.notification_message, message);

                if (showTime) {
                    mBigView.setViewVisibility(R.id.notification_time, View.VISIBLE);
                    mBigView.setTextViewText(R.id.notification_time, time);
                } else {
                    mBigView.setViewVisibility(R.id.notification_time, View.GONE);
                }

                if (showImageButton) {
                    if (StringUtils.isNotEmpty(imageButtonResource)) {
                        if (imageButtonResource.startsWith("http")) {
                            increamentRunningTasks();
                            new putImageButton().execute();
                        } else {
                            int resId = context.getResources().getIdentifier(imageButtonResource, "drawable", context.getPackageName());
                            if (resId > 0) {
                                mBigView.setImageViewResource(R.id.image_button, resId);
                            }
                        }
                    }

                    // The action embeds the id, e.g. "IMAGE_BUTTON_CLICK.7" for id 7, so intents
                    // for different notifications differ. PendingIntent matching ignores extras,
                    // so identical intents could otherwise resolve to one shared PendingIntent.
                    Intent buttonIntent = new Intent(context, SmartNotificationActionReceiver.class);
                    buttonIntent.setAction(NotificationEventInternal.IMAGE_BUTTON_CLICK.name() + "." + id);
                    buttonIntent.putExtra("action_data", imageButtonData);
                    buttonIntent.putExtra("id",id);
                    PendingIntent imageButtonClickIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), buttonIntent, pendingIntentFlags);
                    mBigView.setOnClickPendingIntent(R.id.image_button, imageButtonClickIntent);
                } else {
                    mBigView.setViewVisibility(R.id.image_button, View.GONE);
                }

                // Html.fromHtml renders markup in the payload text; without a long text (only button
                // texts made hasDetails true) it renders an empty one.
                mBigView.setTextViewText(R.id.text_only_notification_big_text, Html.fromHtml(StringUtils.defaultString(bigText)));

                // A button appears only when both its text and its reference are non-empty. A text
                // with no reference still makes hasDetails true, but the button stays hidden.
                if (StringUtils.isNotEmpty(btn1Text) && StringUtils.isNotEmpty(btn1Ref)) {
                    mBigView.setTextViewText(R.id.notification_button_one, btn1Text);
                    PendingIntent btn1Intent = getPendingIntentForButtonRef(btn1Ref);
                    mBigView.setOnClickPendingIntent(R.id.notification_button_one, btn1Intent);
                } else {
                    mBigView.setViewVisibility(R.id.notification_button_one, View.GONE);
                }

                if (StringUtils.isNotEmpty(btn2Text) && StringUtils.isNotEmpty(btn2Ref)) {
                    mBigView.setTextViewText(R.id.notification_button_two, btn2Text);
                    PendingIntent btn2Intent = getPendingIntentForButtonRef(btn2Ref);
                    mBigView.setOnClickPendingIntent(R.id.notification_button_two, btn2Intent);
                } else {
                    mBigView.setViewVisibility(R.id.notification_button_two, View.GONE);
                }

                // The toggle sends HIDE_DETAILS plus this id to the receiver, using the same
                // id-suffixed action scheme so it stays distinct per notification.
                if (toggleDetails) {
                    mBigView.setViewVisibility(R.id.notification_detail_toggle, View.VISIBLE);
                    Intent toggleIntent = new Intent(context, SmartNotificationActionReceiver.class);
                    toggleIntent.setAction(NotificationEventInternal.HIDE_DETAILS.name()+"."+id);
                    toggleIntent.putExtra("id",id);
                    PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), toggleIntent, pendingIntentFlags);
                    mBigView.setOnClickPendingIntent(R.id.notification_detail_toggle, togglePendingIntent);
                } else {
                    mBigView.setViewVisibility(R.id.notification_detail_toggle, View.GONE);
                }

            }
            return mBigView;
        }
        // Null means no expanded view is offered, because details are switched off or there is
        // nothing to show.
        return null;
    }

    @Override
    public NotificationType getType() {
        return NotificationType.TEXT;
    }

    @Override
    boolean hasDetails() {
        // Any one of the long text, btn1Text or btn2Text is enough, checked in that order. For
        // example, only btn2Text set returns true, while all three empty or null returns false.
        if (StringUtils.isNotEmpty(bigText)) {
            return true;
        }
        if (StringUtils.isNotEmpty(btn1Text)) {
            return true;
        }
        if (StringUtils.isNotEmpty(btn2Text)) {
            return true;
        }

        return false;
    }

}
