/*
 * Builds a video notification from a payload map. The constructor reads the title, message,
 * thumbnail URL and video URL, and derives a player deep link from the application package name.
 * The small and big RemoteViews are each built once and cached. Building the big view starts a
 * background thumbnail fetch that sets the image and re-posts the notification through
 * SmartNotificationManager. A tap on the play views either opens the player activity directly or
 * sends a PLAY_VIDEO broadcast to SmartNotificationActionReceiver, which performAction handles by
 * starting the player and removing the notification.
 */
package com.pelrivo.breakingpush.smartnotification;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.pelrivo.breakingpush.BreakingPush;
import com.pelrivo.breakingpush.NotificationType;
import com.pelrivo.breakingpush.R;
import com.pelrivo.breakingpush.utils.ImageUtils;
import com.pelrivo.breakingpush.utils.PushLog;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class VideoNotification extends SmartNotification {

    private final String title;
    private final String imageURL;
    private final String videoURL;

    private final String playerDeepLink;

    public VideoNotification(Context context, int id, Map<String, String> data) {
        super(context, id, data);
        title = data.get(NotificationConstants.DATA_KEY_TITLE);
        message = data.get(NotificationConstants.DATA_KEY_MESSAGE);
        imageURL = data.get(NotificationConstants.DATA_KEY_IMAGE_URL);
        videoURL = data.get(NotificationConstants.DATA_KEY_VIDEO_URL);

        String playerDeepLinkPrefix = "app://";
        playerDeepLink = playerDeepLinkPrefix + context.getApplicationContext().getPackageName() + "/videoplayer.fullscreen";
    }

    /**
     * Fetches the thumbnail from imageURL off the main thread. The running-task counter was raised
     * before execute, so onPostExecute lowers it first whatever the result.
     */
    private class putVideoThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = ImageUtils.fetchNotificationImage(getImageURL(VideoNotification.this));
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            decreamentRunningTasks();
            // onPostExecute runs on the main thread. It sets whatever bitmap the fetch returned,
            // null included, and then posts the notification again, since RemoteViews changes
            // appear only when the notification is re-issued.
            if (mBigView != null) {
                mBigView.setImageViewBitmap(R.id.video_notification_big_image, bitmap);
                SmartNotificationManager.getInstance(context).notify(context,VideoNotification.this);
            }
        }
    }

    static String getImageURL(VideoNotification videoNotification) {
        return videoNotification.imageURL;
    }


    /**
     * Builds the tap action for playing the video, or returns null when no installed activity
     * resolves the deep link. In that case callers leave the play views without a click handler.
     */
    private PendingIntent getPlayVideoPendingIntent() {
        Intent playIntent = new Intent(Intent.ACTION_VIEW);
        playIntent.setData(Uri.parse(playerDeepLink));
        //Check which activity responds to this deeplink
        ComponentName componentName = playIntent.resolveActivity(context.getPackageManager());
        //if null just return null, no pendingIntent
        if(componentName == null){
            PushLog.w(TAG,"No Activity resolves to DeepLink ::"+playIntent+" Launching Content Intent instead!");
            return null;
        }

        // From Android 12, an app targeting 12 may not start an activity from a receiver launched
        // by a notification tap. When both the device and the target are at 12 or higher, the
        // PendingIntent opens the player directly with the push id, title, message, video URL and
        // payload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && BreakingPush.getInstance().getAppTargetSdk() >= Build.VERSION_CODES.S) {
            //Android 12 and higher with target SDK 12 or higher: open the player activity directly
            Intent acIntent = new Intent(Intent.ACTION_VIEW);
            acIntent.setData(Uri.parse(playerDeepLink));
            acIntent.putExtra(BreakingPush.EXTRA_KEY_PUSH_ID, serverID);
            acIntent.putExtra(BreakingPush.EXTRA_KEY_TITLE, title);
            acIntent.putExtra(BreakingPush.EXTRA_KEY_MESSAGE, message);
            acIntent.putExtra("videoURL", videoURL);
            acIntent.putExtra("payload", getPayloadData());
            acIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent activityPendingIntent = PendingIntent.getActivity(context, getRandomRequestCode(), acIntent, pendingIntentFlags);

            if (activityPendingIntent == null) {
                PushLog.w(TAG, "No PlayVideo Intent available, open Content Intent instead!");
            }
            return activityPendingIntent;
        } else {
            //Otherwise go through the action receiver
            Intent BrIntent = new Intent(context, SmartNotificationActionReceiver.class);
            // Otherwise the tap goes to SmartNotificationActionReceiver with an action such as
            // "PLAY_VIDEO.7" for id 7. The deep link travels as action_data, the form
            // performAction expects for PLAY_VIDEO.
            BrIntent.setAction("PLAY_VIDEO." + id);
            BrIntent.putExtra("id",id);
            BrIntent.putExtra("action_data", playerDeepLink);
            return PendingIntent.getBroadcast(context, getRandomRequestCode() ,BrIntent, pendingIntentFlags);
        }
    }


    @Override
    RemoteViews getSmallView() {
        // The small view is built and cached on the first call and has no thumbnail. When message
        // is empty, the message view keeps its layout default.
        if (mSmallView == null) {
            mSmallView = new RemoteViews(context.getPackageName(), R.layout.video_notification_small);
            mSmallView.setTextViewText(R.id.video_notification_title, title);
            if (StringUtils.isNotEmpty(message)) {
                mSmallView.setTextViewText(R.id.video_notification_message, message);
            }

            if (showTime) {
                mSmallView.setViewVisibility(R.id.notification_time, View.VISIBLE);
                mSmallView.setTextViewText(R.id.notification_time, time);
            } else {
                mSmallView.setViewVisibility(R.id.notification_time, View.GONE);
            }

            // The same play action is attached to the icon, the text area and the title image.
            // When it is null, none of them gets a click handler.
            PendingIntent videoActionIntent = getPlayVideoPendingIntent();
            if(videoActionIntent != null){
                mSmallView.setOnClickPendingIntent(R.id.video_notification_icon, videoActionIntent);
                mSmallView.setOnClickPendingIntent(R.id.textContent, videoActionIntent);
                mSmallView.setOnClickPendingIntent(R.id.video_notification_title_image, videoActionIntent);
            }
        }
        return mSmallView;
    }

    @Override
    RemoteViews getBigView() {
        // Only showDetails gates the expanded view here; hasDetails is not consulted, so the big
        // view is built even without an image or buttons.
        if (showDetails) {

            if (mBigView == null) {
                mBigView = new RemoteViews(context.getPackageName(), R.layout.video_notification_big);

                mBigView.setTextViewText(R.id.video_notification_title, title);
                if(StringUtils.isNotEmpty(title)) {
                    mBigView.setTextViewText(R.id.notification_title, title);
                }else{
                    mBigView.setViewVisibility(R.id.notification_title,View.GONE);
                }
                //If no message then set title as message
                if (StringUtils.isEmpty(message)) {
                    mBigView.setViewVisibility(R.id.notification_title, View.GONE);
                    mBigView.setTextViewText(R.id.notification_message, title);
                }else {
                    mBigView.setTextViewText(R.id.notification_message, message);
                }

                //Get thumbnail, that's display in expanded view
                increamentRunningTasks();
                new putVideoThumbnailTask().execute();

                //Configure Play Video Intent
                PendingIntent videoActionIntent = getPlayVideoPendingIntent();
                if(videoActionIntent != null){
                    mBigView.setOnClickPendingIntent(R.id.video_play_icon, videoActionIntent);
                    mBigView.setOnClickPendingIntent(R.id.video_notification_big_image, videoActionIntent);
                }


                if (showTime) {
                    mBigView.setViewVisibility(R.id.notification_time, View.VISIBLE);
                    mBigView.setTextViewText(R.id.notification_time, time);
                } else {
                    mBigView.setViewVisibility(R.id.notification_time, View.GONE);
                }

                // As with the text layout, a button appears only when both its text and its
                // reference are non-empty.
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

            }
            return mBigView;
        }
        return null;
    }


    @Override
    public NotificationType getType() {
        return NotificationType.VIDEO;
    }

    @Override
    boolean hasDetails() {
        // True when an image URL or either button text is present, checked in that order; if none
        // is present the result is false.
        if (StringUtils.isNotEmpty(imageURL)) {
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

    @Override
    void performAction(NotificationEventInternal event, String data) {
        // Only PLAY_VIDEO with a non-empty deep link is handled here. Every other event, and
        // PLAY_VIDEO with empty data, goes to the superclass.
        if (event == NotificationEventInternal.PLAY_VIDEO && StringUtils.isNotEmpty(data)) {
            try {
                Intent videoPlayer = new Intent(Intent.ACTION_VIEW);
                videoPlayer.setData(Uri.parse(data));
                videoPlayer.putExtra(BreakingPush.EXTRA_KEY_TITLE, title);
                videoPlayer.putExtra(BreakingPush.EXTRA_KEY_MESSAGE, message);
                videoPlayer.putExtra("videoURL", videoURL);
                videoPlayer.putExtra("payload", getPayloadData());
                videoPlayer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(videoPlayer);

                // Remove notification
                SmartNotificationManager.getInstance(context).remove(context, id);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        } else {
            super.performAction(event, data);
        }
    }
}
