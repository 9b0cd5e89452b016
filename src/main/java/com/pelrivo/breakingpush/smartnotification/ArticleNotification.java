/*
 * Builds an expandable article-style notification from a push data map. The parts are long HTML
 * text, a large image with an optional video play overlay, an icon, an image button, two text
 * buttons and a detail toggle, and each part is hidden when its data is missing. getBigView builds
 * the RemoteViews once and caches it in mBigView. Remote images are loaded by AsyncTasks that
 * raise the running-task counter, and the article image task posts the notification again once its
 * bitmap arrives. performAction opens the video for the play event and hands every other event to
 * the parent.
 */
package com.pelrivo.breakingpush.smartnotification;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pelrivo.breakingpush.ConfigurationManager;
import com.pelrivo.breakingpush.NotificationType;
import com.pelrivo.breakingpush.R;
import com.pelrivo.breakingpush.mediaplayer.NotificationPlayerNew;
import com.pelrivo.breakingpush.utils.ImageUtils;
import com.pelrivo.breakingpush.utils.PushLog;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ArticleNotification extends SmartNotification {

    private static final String TAG = "ArticleNotification";
    /**
     * HTML long text from the payload; when it is non-empty, hasDetails returns true.
     */
    private String bigText;
    /**
     * URL of the large image; when set, the image is fetched in the background, and the overlay
     * layout and the play button depend on it.
     */
    private String imageURL;
    /**
     * Name of a drawable shown in the image slot until the real image loads; it comes from
     * ConfigurationManager, not from the payload.
     */
    private String imagePlaceholderRes;
    /**
     * The video link only gets a play button when imageURL is also set; performAction opens it.
     */
    private String videoURL;


    /**
     * Fields are read straight from the data map, so missing keys leave them null, and the
     * StringUtils checks later treat null as empty.
     */
    public ArticleNotification(Context context, int id, Map<String, String> data) {
        super(context, id, data);

        this.bigText = data.get(NotificationConstants.DATA_KEY_TEXT_LONG);
        this.imageURL = data.get(NotificationConstants.DATA_KEY_IMAGE_URL);

        this.videoURL = data.get(NotificationConstants.DATA_KEY_VIDEO_URL);
        this.imagePlaceholderRes = ConfigurationManager.getImagePlaceholderResource();

        // If notification sound present, initialize media player
        if (data.containsKey(NotificationConstants.DATA_KEY_ALERT_SOUND) && StringUtils.isNotEmpty(data.get(NotificationConstants.DATA_KEY_ALERT_SOUND))) {
            // The media player is prepared only when the payload carries a non-empty alert sound.
            NotificationPlayerNew notificationPlayer = NotificationPlayerNew.getInstance(context);
            notificationPlayer.init(context);
        }

    }


    @Override
    public NotificationType getType() {
        return NotificationType.ARTICLE;
    }

    @Override
    boolean hasDetails() {
        // Video alone, or button references without labels, do not count as details. Example: only
        // btn2Text set gives true, yet getBigView still hides button two if btn2Ref is empty.
        return StringUtils.isNotEmpty(bigText) || StringUtils.isNotEmpty(imageURL) || StringUtils.isNotEmpty(btn1Text) || StringUtils.isNotEmpty(btn2Text);
    }

    @Override
    RemoteViews getBigView() {

        // Returns null unless details are both enabled and present. Otherwise the view is built on
        // the first call and the cached copy is returned after that, so field changes made later
        // never reach a view that is already built.
        if (showDetails && hasDetails()) {
            // Built only once, because the background tasks later write into this same instance.
            if (mBigView == null) {
                int layoutResId = R.layout.article_notification_big;
                if (StringUtils.isNotEmpty(customBigViewLayout)) {
                    PushLog.v(TAG, "Custom big view layout set : " + customBigViewLayout);
                    // The custom layout name is resolved at runtime; getIdentifier returns 0 for
                    // an unknown name, which falls back to the default layout.
                    layoutResId = context.getResources().getIdentifier(customBigViewLayout, "layout", context.getPackageName());
                    if (layoutResId <= 0) {
                        PushLog.w(TAG, "Could not find big view custom layout. Using default layout for");
                        layoutResId = R.layout.article_notification_big;
                    }
                }

                mBigView = new RemoteViews(context.getPackageName(), layoutResId);

                if (StringUtils.isNotEmpty(iconURL)) {
                    // Values starting with "http" are fetched in the background. Anything else is
                    // looked up as a drawable name in the host package, and an unknown name leaves
                    // the layout's icon unchanged.
                    if (iconURL.startsWith("http")) {
                        increamentRunningTasks();
                        new putIconTask().execute();
                    } else {
                        int iconRes = context.getResources().getIdentifier(iconURL, "drawable", context.getPackageName());
                        if (iconRes > 0) {
                            mBigView.setImageViewResource(R.id.notification_icon, iconRes);
                        }
                    }
                }
                if (StringUtils.isNotEmpty(title)) {
                    mBigView.setTextViewText(R.id.notification_title, title);
                } else {
                    mBigView.setViewVisibility(R.id.notification_title, View.GONE);
                }

                // The message is set whether or not it is empty, unlike the title above.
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
                            int imageRes = context.getResources().getIdentifier(imageButtonResource, "drawable", context.getPackageName());
                            if (imageRes > 0) {
                                mBigView.setImageViewResource(R.id.image_button, imageRes);
                            }
                        }
                    }
                    // The id in the action and the random request code keep this PendingIntent
                    // apart from other notifications' intents, because extras alone do not
                    // distinguish PendingIntents.
                    Intent actionIntent = new Intent(context, SmartNotificationActionReceiver.class);
                    actionIntent.setAction(NotificationEventInternal.IMAGE_BUTTON_CLICK.name() + "." + id);
                    actionIntent.putExtra("action_data", imageButtonData);
                    actionIntent.putExtra("id", id);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), actionIntent, pendingIntentFlags);
                    mBigView.setOnClickPendingIntent(R.id.image_button, pendingIntent);
                } else {
                    mBigView.setViewVisibility(R.id.image_button, View.GONE);
                }

                if (StringUtils.isNotEmpty(bigText)) {
                    // bigText is parsed as HTML, so tags in the payload show as styling.
                    mBigView.setTextViewText(R.id.article_notification_article_text, Html.fromHtml(bigText));
                } else {
                    mBigView.setViewVisibility(R.id.article_notification_article_text, View.GONE);
                }

                // The article layout holds the big image with text overlaid; it is shown once a placeholder
                // is available here, or later when the image has been loaded
                if (StringUtils.isNotEmpty(imageURL)) {
                    // The load starts here, and the placeholder below fills the slot until
                    // putImageTask replaces it with the fetched bitmap.
                    PushLog.d(TAG, "Loading Image with Async Task :: " + getId());
                    increamentRunningTasks();
                    new putImageTask().execute();



                    // The play button appears only with an image, so a video URL without imageURL
                    // is never shown in this view.
                    if (StringUtils.isNotEmpty(videoURL)) {
                        mBigView.setViewVisibility(R.id.article_notification_overlay_play_button, View.VISIBLE);
                        Intent intent = new Intent(context, SmartNotificationActionReceiver.class);
                        intent.setAction(NotificationEventInternal.PLAY_VIDEO.name() + "." + id);
                        intent.putExtra("action_data", videoURL);
                        intent.putExtra("id", id);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), intent, pendingIntentFlags);
                        mBigView.setOnClickPendingIntent(R.id.article_notification_overlay_play_button, pendingIntent);
                    }

                    // The overlay layout stays hidden unless the placeholder name resolves to a
                    // drawable. For example, an unset placeholder keeps it GONE until putImageTask
                    // shows it with the loaded bitmap.
                    int layoutVisibility = View.GONE;
                    if (StringUtils.isNotEmpty(imagePlaceholderRes)) {
                        int imageRes = context.getResources().getIdentifier(imagePlaceholderRes, "drawable", context.getPackageName());
                        if (imageRes > 0) {
                            mBigView.setImageViewResource(R.id.article_notification_image, imageRes);
                            mBigView.setViewVisibility(R.id.article_notification_image, View.VISIBLE);
                            layoutVisibility = View.VISIBLE;
                        }
                    }

                    // A failure here is only printed, so building the view goes on.
                    try {
                        mBigView.setViewVisibility(R.id.article_notification_layout, layoutVisibility);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Without imageURL only the image view is hidden; the overlay layout's
                    // visibility is not touched.
                    mBigView.setViewVisibility(R.id.article_notification_image, View.GONE);
                }

                // A button is shown only when both its label and its reference are non-empty, and
                // getPendingIntentForButtonRef supplies its click action.
                if (StringUtils.isNotEmpty(btn1Text) && StringUtils.isNotEmpty(btn1Ref)) {
                    mBigView.setTextViewText(R.id.notification_button_one, btn1Text);
                    PendingIntent pendingIntent = getPendingIntentForButtonRef(btn1Ref);
                    mBigView.setOnClickPendingIntent(R.id.notification_button_one, pendingIntent);
                } else {
                    mBigView.setViewVisibility(R.id.notification_button_one, View.GONE);
                }

                if (StringUtils.isNotEmpty(btn2Text) && StringUtils.isNotEmpty(btn2Ref)) {
                    mBigView.setTextViewText(R.id.notification_button_two, btn2Text);
                    PendingIntent pendingIntent = getPendingIntentForButtonRef(btn2Ref);
                    mBigView.setOnClickPendingIntent(R.id.notification_button_two, pendingIntent);
                } else {
                    mBigView.setViewVisibility(R.id.notification_button_two, View.GONE);
                }

                // When toggling is allowed, the toggle view sends HIDE_DETAILS for this id;
                // otherwise it is hidden.
                if (toggleDetails) {
                    Intent strikeOutButtonIntent = new Intent(context, SmartNotificationActionReceiver.class);
                    strikeOutButtonIntent.setAction(NotificationEventInternal.HIDE_DETAILS.name() + "." + id);
                    strikeOutButtonIntent.putExtra("id", id);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), strikeOutButtonIntent, pendingIntentFlags);
                    mBigView.setOnClickPendingIntent(R.id.notification_detail_toggle, pendingIntent);
                } else {
                    mBigView.setViewVisibility(R.id.notification_detail_toggle, View.GONE);
                }
            }
            return mBigView;
        } else {
            return null;
        }
    }

    /**
     * Static accessor that lets the inner task read the enclosing notification's image URL.
     */
    static String getImageURL(ArticleNotification notification) {
        return notification.imageURL;
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Fetches the article image off the main thread and applies it in onPostExecute. The execute
     * arguments are ignored, because the URL comes from the enclosing notification.
     */
    protected class putImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... imageUrl) {
            return ImageUtils.fetchNotificationImage(ArticleNotification.getImageURL(ArticleNotification.this));
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (null == bitmap) {
                PushLog.e(getTag(), "Notification Image Loading failed");
            }
            // Decremented whether or not the fetch succeeded, which keeps the counter balanced
            // with the increment in getBigView.
            decreamentRunningTasks();
            // On success the bitmap goes into the cached view, the overlay layout is made visible,
            // and the notification is posted again so the system shows the changed RemoteViews. A
            // failed load leaves the placeholder, or the hidden layout, as it was.
            if (mBigView != null && bitmap != null) {
                mBigView.setImageViewBitmap(R.id.article_notification_image, bitmap);
                try {
                    mBigView.setViewVisibility(R.id.article_notification_layout, View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SmartNotificationManager.getInstance(context).notify(context, ArticleNotification.this);
            }
        }
    }

    @Override
    void performAction(NotificationEventInternal event, String actionData) {
        if (event == NotificationEventInternal.PLAY_VIDEO && StringUtils.isNotEmpty(videoURL)) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // A locked keyguard only adds a toast; the video activity is still started.
            if (km.isKeyguardLocked()) {
                Toast.makeText(context, "Please unlock the phone to view the video", Toast.LENGTH_LONG).show();
            }
            Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoURL));
            // FLAG_ACTIVITY_NEW_TASK is needed when an activity is started from a context that is
            // not an Activity.
            videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            videoIntent.putExtra("force_fullscreen", true);
            context.startActivity(videoIntent);
        } else {
            super.performAction(event, actionData);
        }
    }

}
