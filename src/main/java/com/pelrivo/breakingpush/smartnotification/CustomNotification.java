package com.pelrivo.breakingpush.smartnotification;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.pelrivo.breakingpush.NotificationType;
import com.pelrivo.breakingpush.R;
import com.pelrivo.breakingpush.utils.ImageUtils;
import com.pelrivo.breakingpush.utils.PushLog;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CustomNotification extends SmartNotification {
    private static final String TAG = "CustomNotification";

    private final String imageURL;
    private final RemoteViews collapsedView;
    private RemoteViews expandedView;

    private int retryCount = -1;
    private static final int CUSTOM_NOTIF_MAX_IMAGE_RETRIES = 2;

    public CustomNotification(Context context, int pushId, Map<String, String> pushBundle) {
        super(context, pushId, pushBundle);

        this.imageURL = pushBundle.get(NotificationConstants.DATA_KEY_IMAGE_URL);
        this.collapsedView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_small);
        this.expandedView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_big_without_image);

        setCollapsedViewData();
        setExpandedViewData();

        if (StringUtils.isNotEmpty(imageURL)) {
            // Set to 0 only when there is an image to fetch; it stays -1 otherwise, marking that
            // no fetch was started.
            retryCount = 0;
            fetchCustomNotificationImage();
        }
    }

    /**
     * Method to initiate the AsyncTask for fetching the notification thumbnail image.
     */
    private void fetchCustomNotificationImage() {
        if (StringUtils.isEmpty(imageURL))
            return;
        PushLog.v(TAG, "fetchCustomNotificationImage :: retryCount = " + retryCount);

        (new Handler(Looper.getMainLooper())).post(() -> {
            PushLog.d(TAG, "fetchCustomNotificationImage :: execute AsyncTask");
            new NotificationImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
    }

    /**
     * Method to set data on the Collapsed/Small view. This view includes the push Title & Message, and has no buttons for Deeplinks.
     */
    private void setCollapsedViewData() {
        PushLog.d(TAG, "setCollapsedViewData");

        // mSmallView and collapsedView are the same object, so the thumbnail later set through
        // mSmallView lands on this view.
        this.mSmallView = collapsedView;

        this.mSmallView.setTextViewText(R.id.notification_title, this.title);

        if (StringUtils.isNotEmpty(message)) {
            this.mSmallView.setTextViewText(R.id.notification_message, this.message);
        }
    }

    /**
     * Method to set data on the Expanded/Big view, with or without the thumbnail image depending on the current layout.
     * The view includes Title/Message and the deeplink buttons; buttons without text or reference are hidden.
     */
    private void setExpandedViewData() {
        PushLog.d(TAG, "setExpandedViewData");

        this.mBigView = expandedView;

        this.mBigView.setTextViewText(R.id.notification_title, this.title);

        if (StringUtils.isNotEmpty(message)) {
            this.mBigView.setTextViewText(R.id.notification_message, this.message);
        }

        // A button is shown only when both its text and its reference are present; either one
        // missing hides it, so a button is never left visible without a click action.
        if (StringUtils.isNotEmpty(btn1Text) && StringUtils.isNotEmpty(btn1Ref)) {
            this.mBigView.setTextViewText(R.id.notification_button_one, this.btn1Text);
            PendingIntent btn1Intent = getPendingIntentForButtonRef(this.btn1Ref);
            this.mBigView.setOnClickPendingIntent(R.id.notification_button_one, btn1Intent);
        } else {
            this.mBigView.setViewVisibility(R.id.notification_button_one, View.GONE);
        }

        if (StringUtils.isNotEmpty(btn2Text) && StringUtils.isNotEmpty(btn2Ref)) {
            this.mBigView.setTextViewText(R.id.notification_button_two, this.btn2Text);
            PendingIntent btn2Intent = getPendingIntentForButtonRef(this.btn2Ref);
            this.mBigView.setOnClickPendingIntent(R.id.notification_button_two, btn2Intent);
        } else {
            this.mBigView.setViewVisibility(R.id.notification_button_two, View.GONE);
        }
    }

    /**
     * Method to reinitialize the Expanded/Big view. This includes the push Title & Message, deeplinks, and the thumbnail image if exists.
     */
    private void setExpandedViewLayoutWithImage(Bitmap bitmap) {
        PushLog.d(TAG, "setExpandedViewLayoutWithImage :: " + bitmap);
        // A null bitmap leaves the expanded view on the layout without an image, so a failed fetch
        // never swaps layouts.
        if (bitmap == null) return;

        // The expanded view is rebuilt from the layout that has an image slot, and
        // setExpandedViewData then points mBigView at this new view. Title, message and buttons
        // must therefore be set again, which is why the call follows.
        this.expandedView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_big);

        setExpandedViewData();

        if (this.mBigView != null){
            this.mBigView.setImageViewBitmap(R.id.notification_image, bitmap);
            this.mBigView.setViewVisibility(R.id.notification_image, View.VISIBLE);
        }

        updateNotificationBigContentView();
    }

    @Override
    RemoteViews getBigView() {
        PushLog.d(TAG, "getBigView");
        if (this.mBigView == null) {
            setExpandedViewData();
        }
        return this.mBigView;
    }

    @Override
    RemoteViews getSmallView() {
        PushLog.d(TAG, "getSmallView");
        if (this.mSmallView == null) {
            setCollapsedViewData();
        }
        return this.mSmallView;
    }

    @Override
    public NotificationType getType() {
        return NotificationType.CUSTOM1;
    }

    /**
     * Method to check whether the push notification has any details to include in the ExpandedView.
     * For custom notifications, this includes the thumbnail image and/or deeplink buttons, either of which would allow the notification to be expanded.
     */
    @Override
    boolean hasDetails() {
        // Only text is checked for the buttons, so a button with text but no reference still
        // counts as details even though setExpandedViewData hides it.
        return StringUtils.isNotEmpty(imageURL)
                || StringUtils.isNotEmpty(btn1Text)
                || StringUtils.isNotEmpty(btn2Text);
    }

    /**
     * AsyncTask for the Notification Image fetch.
     * 1. doInBackground() fetches the thumbnail image on a background thread.
     * 2. onPostExecute() is called from the UI Thread, to update the Notification with the thumbnail image.
     */
    private class NotificationImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            PushLog.d(TAG, "NotificationImageTask :: doInBackground");
            // The URL comes from the field, not from the execute arguments, which are never
            // passed.
            return ImageUtils.fetchNotificationImage(imageURL);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            PushLog.d(TAG, "NotificationImageTask :: onPostExecute - " + bitmap);

            if (bitmap == null) {
                PushLog.e(TAG, "Notification Image Fetch failed! Received EMPTY/NULL thumbnail!");

                // retry if not reached limit
                if (retryCount < CUSTOM_NOTIF_MAX_IMAGE_RETRIES) {
                    retryCount++;
                    fetchCustomNotificationImage();
                }

                return;
            }

            // The expanded view is updated before the small view, and the manager is notified only
            // after both hold the bitmap, so the reposted notification shows the image in both
            // states.
            setExpandedViewLayoutWithImage(bitmap);

            if (mSmallView != null) {
                mSmallView.setImageViewBitmap(R.id.notification_image, bitmap);
                mSmallView.setViewVisibility(R.id.notification_image, View.VISIBLE);

                updateNotificationSmallContentView();
            }

            // update Push manager on the received/updated notification
            SmartNotificationManager.getInstance(context).notify(context, CustomNotification.this);
        }
    }

}
