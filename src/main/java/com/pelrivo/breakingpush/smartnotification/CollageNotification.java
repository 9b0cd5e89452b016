/*
 * Builds an expanded collage notification from push data: one main image plus three article
 * images, each with an optional caption and its own deep link. The constructor reads the push keys
 * and picks a layout gravity. getBigView builds the RemoteViews once and caches them, wires click
 * broadcasts to SmartNotificationActionReceiver, and starts a background task that downloads the
 * four images. When that task finishes, it lowers the shared running-task count and re-posts the
 * notification through SmartNotificationManager so the bitmaps appear. Image taps come back
 * through performAction, which opens the matching deep link or hands the action to the superclass.
 */
package com.pelrivo.breakingpush.smartnotification;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import com.pelrivo.breakingpush.NotificationType;
import com.pelrivo.breakingpush.R;
import com.pelrivo.breakingpush.mediaplayer.NotificationPlayerNew;
import com.pelrivo.breakingpush.smartnotification.utils.CollageGravity;
import com.pelrivo.breakingpush.utils.PushLog;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CollageNotification extends SmartNotification {

    private static final String TAG = "CollageNotification";
    /**
     * Raw values from the push map, any of which is null when its key is absent. The titles and
     * deep links are checked with isNotEmpty before use.
     */
    private String mainImageURL, image1URL, image2URL, image3URL, image1Title, image2Title, image3Title, deepLink1, deepLink2, deepLink3;
    /**
     * Selects which side layout variant to use. The constructor always sets it, defaulting to
     * BOTTOM.
     */
    private CollageGravity gravity;

    public CollageNotification(Context _context, int _id, Map<String, String> _pushData) {
        super(_context, _id, _pushData);

        mainImageURL = _pushData.get(NotificationConstants.DATA_KEY_IMAGE_URL);
        image1URL = _pushData.get(NotificationConstants.DATA_KEY_COLLAGE_IMAGE1_URL);
        image1Title = _pushData.get(NotificationConstants.DATA_KEY_COLLAGE_IMAGE1_TITLE);
        image2URL = _pushData.get(NotificationConstants.DATA_KEY_COLLAGE_IMAGE2_URL);
        image2Title = _pushData.get(NotificationConstants.DATA_KEY_COLLAGE_IMAGE2_TITLE);
        image3URL = _pushData.get(NotificationConstants.DATA_KEY_COLLAGE_IMAGE3_URL);
        image3Title = _pushData.get(NotificationConstants.DATA_KEY_COLLAGE_IMAGE3_TITLE);
        deepLink1 = _pushData.get(NotificationConstants.DATA_KEY_DEEP_LINK1);
        deepLink2 = _pushData.get(NotificationConstants.DATA_KEY_DEEP_LINK2);
        deepLink3 = _pushData.get(NotificationConstants.DATA_KEY_DEEP_LINK3);

        // The media player is prepared only when the push carries a non-empty alert sound value.
        if (_pushData.containsKey(NotificationConstants.DATA_KEY_ALERT_SOUND) && StringUtils.isNotEmpty(_pushData.get(NotificationConstants.DATA_KEY_ALERT_SOUND))) {
            NotificationPlayerNew.getInstance(_context).init(_context);
        }

        // The pushed value is upper-cased before matching, so "left" becomes LEFT. An unknown
        // value such as "diagonal" makes valueOf throw, which is logged and replaced by BOTTOM. A
        // missing or empty value also gives BOTTOM.
        if (StringUtils.isNotEmpty(_pushData.get(NotificationConstants.DATA_KEY_COLLAGE_GRAVITY))) {
            try {
                gravity = CollageGravity.valueOf(_pushData.get(NotificationConstants.DATA_KEY_COLLAGE_GRAVITY).toUpperCase());
            } catch (Exception e) {
                PushLog.w(TAG, "Wrong gravity parameter sent from server. Error:" + e.getMessage());
                gravity = CollageGravity.BOTTOM;
            }
        } else {
            gravity = CollageGravity.BOTTOM;
        }
    }

    @Override
    public NotificationType getType() {
        return NotificationType.COLLAGE;
    }

    /**
     * Whether the expanded view exists depends only on the main image URL; the three article URLs
     * are not checked here.
     */
    @Override
    boolean hasDetails() {
        return StringUtils.isNotEmpty(mainImageURL);
    }

    /**
     * Returns null when details are hidden or there is no main image. Otherwise the view is built
     * on the first call and the cached mBigView is returned on every later call, so field changes
     * made after that point are not reflected.
     */
    @Override
    RemoteViews getBigView() {
        if (showDetails && hasDetails()) {
            if (mBigView == null) {

                int resource;
                // getIdentifier returns 0 when no layout has the custom name, which sends the code
                // back to the default collage layout.
                if (StringUtils.isNotEmpty(customBigViewLayout)) {

                    PushLog.v(TAG, "Custom big view layout set : " + customBigViewLayout);

                    resource = context.getResources().getIdentifier(customBigViewLayout, "layout",
                            context.getPackageName());

                    if (resource <= 0) {
                        resource = R.layout.collage_notification_big;
                        PushLog.w(TAG, "Could not find big view custom layout. Using default layout for");
                    }
                } else {
                    // BOTTOM has no case of its own; like any other constant without a case, it
                    // lands in default.
                    switch (gravity) {
                        case RIGHT:
                            resource = R.layout.collage_notification_big_right;
                            break;
                        case TOP:
                            resource = R.layout.collage_notification_big_top;
                            break;
                        case LEFT:
                            resource = R.layout.collage_notification_big_left;
                            break;
                        default:
                            resource = R.layout.collage_notification_big_bottom;
                            break;
                    }
                }

                mBigView = new RemoteViews(context.getPackageName(), resource);
                // An icon value starting with "http" is downloaded in the background. Anything
                // else is treated as a drawable resource name and ignored if no such drawable
                // exists.
                if (StringUtils.isNotEmpty(iconURL)) {
                    if (iconURL.startsWith("http")) {
                        // The running-task count is raised before each background task starts and
                        // lowered when it completes, so pending work can be tracked.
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

                // Each caption view is hidden when its title is empty, so the layout collapses
                // instead of showing blank text.
                if (StringUtils.isNotEmpty(image1Title)) {
                    mBigView.setTextViewText(R.id.collage_notification_image1_title, image1Title);
                } else {
                    mBigView.setViewVisibility(R.id.collage_notification_image1_title, View.GONE);
                }

                if (StringUtils.isNotEmpty(image2Title)) {
                    mBigView.setTextViewText(R.id.collage_notification_image2_title, image2Title);
                } else {
                    mBigView.setViewVisibility(R.id.collage_notification_image2_title, View.GONE);
                }

                if (StringUtils.isNotEmpty(image3Title)) {
                    mBigView.setTextViewText(R.id.collage_notification_image3_title, image3Title);
                } else {
                    mBigView.setViewVisibility(R.id.collage_notification_image3_title, View.GONE);
                }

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
                    // The action joins the event name and the notification id, e.g.
                    // "IMAGE_BUTTON_CLICK.7" for id 7. Android compares actions when matching
                    // PendingIntents, so broadcasts from different notifications and events stay
                    // distinct.
                    Intent intent = new Intent(context, SmartNotificationActionReceiver.class);
                    intent.setAction(NotificationEventInternal.IMAGE_BUTTON_CLICK.name() + "." + id);
                    intent.putExtra("action_data", imageButtonData);
                    intent.putExtra("id", id);

                    PendingIntent pIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), intent, pendingIntentFlags);
                    mBigView.setOnClickPendingIntent(R.id.image_button, pIntent);
                } else {
                    mBigView.setViewVisibility(R.id.image_button, View.GONE);
                }

                // Started unconditionally; the views show without bitmaps until the task
                // completes.
                increamentRunningTasks();
                new putCollageImagesTask().execute();

                if (toggleDetails) {
                    Intent intent = new Intent(context, SmartNotificationActionReceiver.class);
                    intent.setAction(NotificationEventInternal.HIDE_DETAILS.name() + "." + id);
                    intent.putExtra("id", id);

                    PendingIntent pIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), intent, pendingIntentFlags);
                    mBigView.setOnClickPendingIntent(R.id.notification_detail_toggle, pIntent);
                } else {
                    mBigView.setViewVisibility(R.id.notification_detail_toggle, View.GONE);
                }

                // All three article images send a broadcast even when their deep link is empty.
                // performAction then decides whether to open a link or fall back to the
                // superclass.
                Intent intent = new Intent(context, SmartNotificationActionReceiver.class);
                intent.setAction(NotificationEventInternal.COLLAGE_ARTICLE_ONE_CLICK.name() + "." + id);
                intent.putExtra("id", id);

                PendingIntent pIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), intent, pendingIntentFlags);
                mBigView.setOnClickPendingIntent(R.id.collage_notification_image1, pIntent);

                intent = new Intent(context, SmartNotificationActionReceiver.class);
                intent.setAction(NotificationEventInternal.COLLAGE_ARTICLE_TWO_CLICK.name() + "." + id);
                intent.putExtra("id", id);

                pIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), intent, pendingIntentFlags);
                mBigView.setOnClickPendingIntent(R.id.collage_notification_image2, pIntent);

                intent = new Intent(context, SmartNotificationActionReceiver.class);
                intent.setAction(NotificationEventInternal.COLLAGE_ARTICLE_THREE_CLICK.name() + "." + id);
                intent.putExtra("id", id);

                pIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), intent, pendingIntentFlags);
                mBigView.setOnClickPendingIntent(R.id.collage_notification_image3, pIntent);
            }
        } else {
            return null;
        }
        return mBigView;
    }

    /**
     * Downloads the main image and then the three article images with Picasso's blocking get. The
     * result is a four-element list whose indexes match the views set in onPostExecute.
     */
    private class putCollageImagesTask extends AsyncTask<String, Void, List<Bitmap>> {
        @Override
        protected List<Bitmap> doInBackground(String... params) {
            try {
                Picasso picasso = Picasso.get();
                List<Bitmap> arrImages = new ArrayList<>();
                arrImages.add(0, picasso.load(mainImageURL).get());
                arrImages.add(1, picasso.load(image1URL).get());
                arrImages.add(2, picasso.load(image2URL).get());
                arrImages.add(3, picasso.load(image3URL).get());
                return arrImages;
            } catch (IOException e) {
                // An IOException on any one image discards all four, so the collage gets no
                // bitmaps at all rather than a partial set.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Bitmap> result) {
            // Lowered before the null check, so the count stays balanced even when the view is
            // gone.
            decreamentRunningTasks();
            if (mBigView != null) {
                // result is null when loading the images failed
                if (result != null) {
                    mBigView.setImageViewBitmap(R.id.collage_notification_main_image, result.get(0));
                    mBigView.setImageViewBitmap(R.id.collage_notification_image1, result.get(1));
                    mBigView.setImageViewBitmap(R.id.collage_notification_image2, result.get(2));
                    mBigView.setImageViewBitmap(R.id.collage_notification_image3, result.get(3));
                }
                // RemoteViews changes only reach the shown notification when it is notified again.
                // This re-post happens even when loading failed.
                SmartNotificationManager.getInstance(context).notify(context, CollageNotification.this);
            }
        }
    }

    /**
     * Opens the link as an ACTION_VIEW intent. FLAG_ACTIVITY_NEW_TASK is required because the
     * activity is started from a Context rather than an Activity.
     */
    private void openDeepLink(String _deepLink) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(_deepLink));

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PushLog.e(SmartNotificationManager.TAG, "Malformed DeepLink found - deepLink:"
                    + (StringUtils.isNotEmpty(deepLink) ? deepLink : "NO_DEEPLINK_FOUND") + " Error:" + e.getMessage());
            // When no app can handle the link, the app's own launcher activity is opened instead.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }

    @Override
    void performAction(NotificationEventInternal _action, String _actionData) {
        if (_action == NotificationEventInternal.COLLAGE_ARTICLE_ONE_CLICK && StringUtils.isNotEmpty(deepLink1)) {
            openDeepLink(deepLink1);
        } else if (_action == NotificationEventInternal.COLLAGE_ARTICLE_TWO_CLICK && StringUtils.isNotEmpty(deepLink2)) {
            openDeepLink(deepLink2);
        } else if (_action == NotificationEventInternal.COLLAGE_ARTICLE_THREE_CLICK && StringUtils.isNotEmpty(deepLink3)) {
            openDeepLink(deepLink3);
        } else {
            super.performAction(_action, _actionData);
        }
    }
}
