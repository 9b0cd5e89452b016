/*
 * Builds an expanded notification with one large article image, up to two text buttons and the
 * shared header elements. getBigView builds the RemoteViews once and caches them, shows a
 * configured placeholder drawable if one resolves, and starts a background fetch of the article
 * image. When the fetch completes, it lowers the running-task count, swaps in the bitmap if one
 * arrived, and re-posts the notification through SmartNotificationManager so the change is shown.
 */
package com.pelrivo.breakingpush.smartnotification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import com.pelrivo.breakingpush.ConfigurationManager;
import com.pelrivo.breakingpush.NotificationType;
import com.pelrivo.breakingpush.R;
import com.pelrivo.breakingpush.mediaplayer.NotificationPlayerNew;
import com.pelrivo.breakingpush.utils.ImageUtils;
import com.pelrivo.breakingpush.utils.PushLog;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ImageNotification extends SmartNotification {

    private static final String TAG = "ImageNotification";
    private String imageURL;
    /**
     * A drawable resource name from ConfigurationManager, shown in the image slot until the real
     * image arrives. When it is empty, no placeholder is used.
     */
    private String imagePlaceholderRes;

    public ImageNotification(Context _context, int _id, Map<String, String> _pushData) {
        super(_context, _id, _pushData);
        imageURL = _pushData.get(NotificationConstants.DATA_KEY_IMAGE_URL);

        imagePlaceholderRes = ConfigurationManager.getImagePlaceholderResource();

        // The player is prepared only when the push carries a non-empty alert sound.
        if (_pushData.containsKey(NotificationConstants.DATA_KEY_ALERT_SOUND) && StringUtils.isNotEmpty(_pushData.get(NotificationConstants.DATA_KEY_ALERT_SOUND))) {
            NotificationPlayerNew.getInstance(_context).init(_context);
        }
    }

    @Override
    public NotificationType getType() {
        return NotificationType.IMAGE;
    }

    /**
     * Details exist when there is an image URL or either button text. A push with only a button
     * label and no image still gets the big view, with the image slot left to the placeholder.
     */
    @Override
    boolean hasDetails() {
        return StringUtils.isNotEmpty(imageURL) || StringUtils.isNotEmpty(btn1Text) || StringUtils.isNotEmpty(btn2Text);
    }

    @Override
    RemoteViews getBigView() {
        // Returns null when details are hidden or hasDetails is false. Otherwise the view is built
        // on the first call only, and the cached mBigView is returned afterwards.
        if (showDetails && hasDetails()) {
            if (mBigView == null) {

                int resource;
                if (StringUtils.isNotEmpty(customBigViewLayout)) {

                    PushLog.v(TAG, "Custom big view layout set : " + customBigViewLayout);

                    resource = context.getResources().getIdentifier(customBigViewLayout, "layout",
                            context.getPackageName());

                    // getIdentifier returns 0 for an unknown name, so a missing custom layout
                    // falls back to the default image layout.
                    if (resource <= 0) {
                        resource = R.layout.image_notification_big;
                        PushLog.w(TAG, "Could not find big view custom layout. Using default layout for");
                    }
                } else {
                    resource = R.layout.image_notification_big;
                }

                mBigView = new RemoteViews(context.getPackageName(), resource);

                // Icons whose value starts with "http" load in the background. Other values are
                // looked up as drawable names and skipped when not found.
                if (StringUtils.isNotEmpty(iconURL)) {
                    if (iconURL.startsWith("http")) {
                        increamentRunningTasks();
                        new putIconTask().execute();
                    } else {
                        int iconResource = context.getResources().getIdentifier(iconURL, "drawable", context.getPackageName());

                        if (iconResource > 0) {
                            mBigView.setImageViewResource(R.id.notification_icon, iconResource);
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

                            int imageResource = context.getResources().getIdentifier(imageButtonResource, "drawable", context.getPackageName());

                            if (imageResource > 0) {

                                mBigView.setImageViewResource(R.id.image_button, imageResource);
                            }
                        }
                    }

                    // The action joins the event name and the notification id, for example
                    // "IMAGE_BUTTON_CLICK.7". This keeps the PendingIntents of different
                    // notifications apart, because Android matches them by action.
                    Intent intent = new Intent(context, SmartNotificationActionReceiver.class);
                    intent.setAction(NotificationEventInternal.IMAGE_BUTTON_CLICK.name() + "." + id);
                    intent.putExtra("action_data", imageButtonData);
                    intent.putExtra("id", id);

                    PendingIntent pIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), intent, pendingIntentFlags);
                    mBigView.setOnClickPendingIntent(R.id.image_button, pIntent);
                } else {
                    mBigView.setViewVisibility(R.id.image_button, View.GONE);
                }

                // A button is shown only when both its label and its reference are set; a label
                // with no reference hides the button.
                if (StringUtils.isNotEmpty(btn1Text) && StringUtils.isNotEmpty(btn1Ref)) {
                    mBigView.setTextViewText(R.id.notification_button_one, btn1Text);
                    PendingIntent deepLinkIntent = getPendingIntentForButtonRef(btn1Ref);
                    mBigView.setOnClickPendingIntent(R.id.notification_button_one, deepLinkIntent);
                } else {
                    mBigView.setViewVisibility(R.id.notification_button_one, View.GONE);
                }

                if (StringUtils.isNotEmpty(btn2Text) && StringUtils.isNotEmpty(btn2Ref)) {
                    mBigView.setTextViewText(R.id.notification_button_two, btn2Text);
                    PendingIntent deepLinkIntent = getPendingIntentForButtonRef(btn2Ref);
                    mBigView.setOnClickPendingIntent(R.id.notification_button_two, deepLinkIntent);
                } else {
                    mBigView.setViewVisibility(R.id.notification_button_two, View.GONE);
                }

                // Started before the placeholder is applied. The fetched bitmap replaces the
                // placeholder in onPostExecute.
                increamentRunningTasks();
                new putArticleImageTask().execute();

                // The image slot is hidden first and shown again only when the placeholder
                // drawable resolves, so an unknown or empty placeholder name leaves no blank area.
                mBigView.setViewVisibility(R.id.image_notification_big_image, View.GONE);
                if (StringUtils.isNotEmpty(imagePlaceholderRes)) {
                    int imageResource = context.getResources().getIdentifier(imagePlaceholderRes, "drawable", context.getPackageName());

                    if (imageResource > 0) {
                        mBigView.setViewVisibility(R.id.image_notification_big_image, View.VISIBLE);
                        mBigView.setImageViewResource(R.id.image_notification_big_image, imageResource);
                    }
                }

                if (toggleDetails) {
                    Intent intent = new Intent(context, SmartNotificationActionReceiver.class);
                    intent.setAction(NotificationEventInternal.HIDE_DETAILS.name() + "." + id);
                    intent.putExtra("id", id);

                    PendingIntent pIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), intent, pendingIntentFlags);
                    mBigView.setOnClickPendingIntent(R.id.notification_detail_toggle, pIntent);
                } else {
                    mBigView.setViewVisibility(R.id.notification_detail_toggle, View.GONE);
                }
            }
        } else {
            return null;
        }
        return mBigView;
    }

    /**
     * Fetches the article image off the main thread through ImageUtils. A null result leaves
     * whatever the view already shows.
     */
    private class putArticleImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            return ImageUtils.fetchNotificationImage(imageURL);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The count is lowered before mBigView is checked, so every started task is balanced.
            decreamentRunningTasks();
            if (mBigView != null) {
                if (result != null) {
                    mBigView.setViewVisibility(R.id.image_notification_big_image, View.VISIBLE);
                    mBigView.setImageViewBitmap(R.id.image_notification_big_image, result);
                }
                // Posting again pushes the updated RemoteViews to the visible notification. It
                // runs even when no bitmap came back.
                SmartNotificationManager.getInstance(context).notify(context, ImageNotification.this);
            }
        }
    }
}
