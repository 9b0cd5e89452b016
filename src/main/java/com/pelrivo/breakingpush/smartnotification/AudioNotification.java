/*
 * Builds and refreshes an expandable audio notification. Its big view holds optional HTML text, an
 * image loaded in the background, and a play/stop control that sends broadcast intents to
 * SmartNotificationActionReceiver. performAction sends play and stop requests to the shared
 * NotificationPlayerNew instance, which reports back through the PlayerListener callbacks.
 * onStreamStart reads the duration and starts a main-thread Handler that adds one second per tick
 * and redraws the time, progress bar and control. Stop, error and completion all go through
 * onStreamStopInternal, which cancels the ticks, zeroes progress, restores the play control and
 * unregisters the listener. The big view is built once and cached in mBigView, so later updates
 * patch that cached RemoteViews and post it again.
 */
package com.pelrivo.breakingpush.smartnotification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.pelrivo.breakingpush.ConfigurationManager;
import com.pelrivo.breakingpush.NotificationType;
import com.pelrivo.breakingpush.R;
import com.pelrivo.breakingpush.mediaplayer.NotificationPlayerNew;
import com.pelrivo.breakingpush.utils.PushLog;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AudioNotification extends SmartNotification implements NotificationPlayerNew.PlayerListener{

	private static final String TAG = "AudioNotification";

	private String audioURL;

	private String audioText;

	private String imageURL;

	private String imagePlaceholderRes;

	private Handler audioProgressHandler;

	/**
	 * Elapsed playback in milliseconds, counted by the one-second ticks rather than read from the
	 * player; set to 0 on stream start and on stop.
	 */
	private long audioProgress;

	/**
	 * Total length in milliseconds as reported by the player at stream start; ticking stops once
	 * audioProgress is no longer below it.
	 */
	private long audioDuration;

	public AudioNotification(Context context, int id, Map<String, String> data) {
		super(context, id, data);

		audioProgressHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {

				// Each message of type 1 adds 1000 ms, redraws, and schedules the next tick while
				// progress is below the duration. With a 2500 ms duration the ticks reach 1000,
				// 2000 and 3000 and then stop, so the shown time can run past the length by up to
				// a second. A duration of 0 makes the first tick do nothing.
				if (audioProgress < audioDuration) {
					audioProgress += 1000L;
					updateNotification();
					audioProgressHandler.sendEmptyMessageDelayed(1, 1000L);
				}
			}
		};

		audioText = data.get(NotificationConstants.DATA_KEY_TEXT_LONG);
		audioURL = data.get(NotificationConstants.DATA_KEY_AUDIO_URL);
		imageURL = data.get(NotificationConstants.DATA_KEY_IMAGE_URL);

		imagePlaceholderRes = ConfigurationManager.getImagePlaceholderResource();

		// Initializes the shared player singleton with this context when the notification is
		// created, before any play request from its buttons.
		NotificationPlayerNew.getInstance(context).init(context);
	}

	/**
	 * Formats audioProgress as zero-padded minutes and seconds. The cast applies before the
	 * division, so 75000 ms gives 75 s, then 1 minute and 15 seconds, returned as 01:15. Minutes
	 * are not capped, so 3725 s shows as 62:05.
	 */
	private String getTime() {

		int secs = (int) audioProgress/1000;

		int minutes     = secs / 60;
		secs     = secs % 60;

		return String.format(Locale.GERMAN, "%02d:%02d", minutes, secs);
	}

	@Override
	public NotificationType getType() {
		return NotificationType.AUDIO;
	}

	@Override
	boolean hasDetails() {
		// Details exist when there is long text or an image URL; if neither is set, getBigView
		// returns null.
		return StringUtils.isNotEmpty(audioText) || StringUtils.isNotEmpty(imageURL);
	}

	@Override
	RemoteViews getBigView() {

		// The big view is produced only when details are both enabled and present; otherwise null
		// is returned.
		if (showDetails && hasDetails()) {

			// Built once and cached; updateNotification and resetNotification later edit this same
			// object instead of rebuilding it.
			if (mBigView == null) {

				int bigViewLayoutId = R.layout.audio_notification_big;

				if (StringUtils.isNotEmpty(customBigViewLayout)) {

					PushLog.v(TAG, "Custom big view layout set : " + customBigViewLayout);

					// getIdentifier returns 0 when the package has no layout of that name, which
					// the check below turns into a fallback to the default layout.
					bigViewLayoutId = context.getResources().getIdentifier(customBigViewLayout, "layout", context.getPackageName());

					if (bigViewLayoutId <= 0) {
						PushLog.w(TAG, "Could not find big view custom layout. Using default layout for");
						bigViewLayoutId = R.layout.audio_notification_big;
					}
				}

				mBigView = new RemoteViews(context.getPackageName(), bigViewLayoutId);

				if (StringUtils.isNotEmpty(iconURL)) {

					// Values starting with http are loaded asynchronously and counted as running
					// tasks; any other value is treated as a drawable name and is ignored if it
					// does not resolve.
					if (iconURL.startsWith("http")) {

						increamentRunningTasks();
						new putIconTask().execute();

					} else {

						int iconResId = context.getResources().getIdentifier(iconURL, "drawable", context.getPackageName());

						if (iconResId > 0) {
							mBigView.setImageViewResource(R.id.notification_icon, iconResId);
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

							int imageButtonResId = context.getResources().getIdentifier(imageButtonResource, "drawable", context.getPackageName());

							if (imageButtonResId > 0) {
								mBigView.setImageViewResource(R.id.image_button, imageButtonResId);
							}
						}
					}

					Intent buttonIntent = new Intent(context, SmartNotificationActionReceiver.class);
					// Appending the notification id keeps the actions of different notifications
					// distinct; the id extra lets the receiver find this notification.
					buttonIntent.setAction(NotificationEventInternal.IMAGE_BUTTON_CLICK.name() + "." + id);
					buttonIntent.putExtra("action_data", imageButtonData);
					buttonIntent.putExtra("id", id);
					PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), buttonIntent, pendingIntentFlags);

					mBigView.setOnClickPendingIntent(R.id.image_button, buttonPendingIntent);

				} else {

					mBigView.setViewVisibility(R.id.image_button, View.GONE);
				}

				if(StringUtils.isNotEmpty(audioText)) {

					// The long text is rendered as HTML markup rather than plain text.
					mBigView.setTextViewText(R.id.audio_notification_text, Html.fromHtml(audioText));
				}
				else {
					mBigView.setViewVisibility(R.id.audio_notification_text, View.GONE);
				}

				// The control's first icon and action mirror the player state at build time: a
				// stop button sending STOP_AUDIO if this notification is the one playing,
				// otherwise a play button sending PLAY_AUDIO.
				if (NotificationPlayerNew.getInstance(context).isPlaying(AudioNotification.this)) {

					mBigView.setImageViewResource(R.id.audio_notification_audio_control, R.drawable.ic_breakingpush_player_control_stop);
					Intent buttonIntent = new Intent(context, SmartNotificationActionReceiver.class);
					buttonIntent.setAction(NotificationEventInternal.STOP_AUDIO.name() + "." + id);
					buttonIntent.putExtra("id", id);
					PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), buttonIntent, pendingIntentFlags);

					mBigView.setOnClickPendingIntent(R.id.audio_notification_audio_control, buttonPendingIntent);
				}
				else {

					mBigView.setImageViewResource(R.id.audio_notification_audio_control, R.drawable.ic_breakingpush_player_control_play);
					Intent buttonIntent = new Intent(context, SmartNotificationActionReceiver.class);
					buttonIntent.setAction(NotificationEventInternal.PLAY_AUDIO.name() + "." + id);
					buttonIntent.putExtra("id", id);
					PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), buttonIntent, pendingIntentFlags);

					mBigView.setOnClickPendingIntent(R.id.audio_notification_audio_control, buttonPendingIntent);
				}

				if(StringUtils.isNotEmpty(imageURL)) {

					increamentRunningTasks();
					new putImageTask().execute();

					// The image stays hidden while it downloads unless a placeholder drawable
					// resolves, in which case the placeholder shows until putImageTask replaces
					// it.
					mBigView.setViewVisibility(R.id.audio_notification_image, View.GONE);

					if (StringUtils.isNotEmpty(imagePlaceholderRes)) {

						int imagePlaceholderResId = context.getResources().getIdentifier(imagePlaceholderRes, "drawable", context.getPackageName());

						if (imagePlaceholderResId > 0) {
							mBigView.setViewVisibility(R.id.audio_notification_image, View.VISIBLE);
							mBigView.setImageViewResource(R.id.audio_notification_image, imagePlaceholderResId);
						}
					}
				}
				else {
					mBigView.setViewVisibility(R.id.audio_notification_image, View.GONE);
				}

				// When toggling is enabled the toggle view sends HIDE_DETAILS; otherwise it is
				// hidden.
				if (toggleDetails) {

					Intent buttonIntent = new Intent(context, SmartNotificationActionReceiver.class);
					buttonIntent.setAction(NotificationEventInternal.HIDE_DETAILS.name() + "." + id);
					buttonIntent.putExtra("id", id);
					PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), buttonIntent, pendingIntentFlags);

					mBigView.setOnClickPendingIntent(R.id.notification_detail_toggle, buttonPendingIntent);
				} else {

					mBigView.setViewVisibility(R.id.notification_detail_toggle, View.GONE);
				}
			}

			return mBigView;
		}

		return null;
	}

	@Override
	void performAction(NotificationEventInternal eventInternal, String value) {

		// Play and stop are handled entirely here and return without reaching the superclass.
		// Deleting, or a click that opens a deep link, first cancels the progress ticks and stops
		// playback through stopNoEvent, then falls through to the superclass handling.
		if (eventInternal == NotificationEventInternal.PLAY_AUDIO) {

			NotificationPlayerNew.getInstance(context).play(audioURL, this);
			isPlaying = true;
			return;
		}
		else if (eventInternal == NotificationEventInternal.STOP_AUDIO) {

			NotificationPlayerNew.getInstance(context).stop(this);
			isPlaying = false;
			return;
		}
		else if (eventInternal == NotificationEventInternal.DELETE || (eventInternal == NotificationEventInternal.NOTIFICATION_CLICK && StringUtils.isNotEmpty(deepLink))) {

			audioProgressHandler.removeMessages(1);
			NotificationPlayerNew.getInstance(context).stopNoEvent(this);
		}

		super.performAction(eventInternal, value);
	}

	public void updateNotification() {

		// Refreshes only while the player reports this notification as playing. Time, progress bar
		// and stop control are patched only when details are shown, but the notification is posted
		// again either way. The bar's maximum is the duration in milliseconds cast to int.
		boolean playing = NotificationPlayerNew.getInstance(context).isPlaying(this);

		if (playing) {

			Intent buttonIntent = new Intent(context, SmartNotificationActionReceiver.class);
			buttonIntent.setAction(NotificationEventInternal.STOP_AUDIO.name() + "." + id);
			buttonIntent.putExtra("id", id);
			PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), buttonIntent, pendingIntentFlags);

			if (showDetails && hasDetails()) {

				mBigView.setTextViewText(R.id.audio_notification_audio_time, getTime());
				mBigView.setProgressBar(R.id.audio_notification_audio_progress, (int) audioDuration, (int) audioProgress, false);
				mBigView.setImageViewResource(R.id.audio_notification_audio_control, R.drawable.ic_breakingpush_player_control_stop);
				mBigView.setOnClickPendingIntent(R.id.audio_notification_audio_control, buttonPendingIntent);
			}

			SmartNotificationManager.getInstance(context).notify(context, this);
		}
	}

	/**
	 * Unlike updateNotification, this runs regardless of player state and switches the control
	 * back to play with a PLAY_AUDIO intent. Its caller zeroes audioProgress first, so the time
	 * reads 00:00 and the bar is empty.
	 */
	public void resetNotification() {

		Intent buttonIntent = new Intent(context, SmartNotificationActionReceiver.class);
		buttonIntent.setAction(NotificationEventInternal.PLAY_AUDIO.name() + "." + id);
		buttonIntent.putExtra("id", id);
		PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), buttonIntent, pendingIntentFlags);

		if (showDetails && hasDetails()) {

			mBigView.setTextViewText(R.id.audio_notification_audio_time, getTime());
			mBigView.setProgressBar(R.id.audio_notification_audio_progress, (int) audioDuration, (int) audioProgress, false);
			mBigView.setImageViewResource(R.id.audio_notification_audio_control, R.drawable.ic_breakingpush_player_control_play);
			mBigView.setOnClickPendingIntent(R.id.audio_notification_audio_control, buttonPendingIntent);
		}

		SmartNotificationManager.getInstance(context).notify(context, this);
	}

	/**
	 * Shared teardown for stop, error and completion. Progress must be zero before
	 * resetNotification draws the time and bar.
	 */
	private void onStreamStopInternal() {

		audioProgressHandler.removeMessages(1);
		audioProgress = 0;
		resetNotification();

		NotificationPlayerNew.getInstance(context).unregisterListener(this);
	}

	@Override
	public void onStreamStart() {

		// The duration is taken from the player once the stream has started. The first redraw
		// happens at once, and the first tick follows one second later.
		audioDuration = NotificationPlayerNew.getInstance(context).getDuration();
		audioProgress = 0;
		updateNotification();
		audioProgressHandler.sendEmptyMessageDelayed(1, 1000L);
		isPlaying = true;
	}

	@Override
	public void onStreamPause() {

		isPlaying = false;
	}

	@Override
	public void onStreamStop() {

		onStreamStopInternal();
		isPlaying = false;
	}

	@Override
	public void onStreamError(Exception e) {

		onStreamStopInternal();
		isPlaying = false;
	}

	@Override
	public void onStreamComplete() {

		onStreamStopInternal();
		isPlaying = false;
	}

	@Override
	public void onStreamBuffering() {

	}

	@Override
	public void onMetaDataUpdate(String key, String value) {

	}

	@Override
	public void onAudioTrackCreated(AudioTrack audioTrack) {

	}

	/**
	 * Downloads imageURL synchronously through Picasso on the background thread; an IOException is
	 * printed and yields a null bitmap.
	 */
	protected class putImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {

			try {
				return Picasso.get().load(imageURL).get();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// The running-task count is decremented whatever the result. The image replaces the
			// placeholder only on success, but the notification is posted again whenever the big
			// view exists.
			decreamentRunningTasks();

			if (mBigView != null) {

				if (bitmap != null) {

					mBigView.setViewVisibility(R.id.audio_notification_image, View.VISIBLE);
					mBigView.setImageViewBitmap(R.id.audio_notification_image, bitmap);
				}

				SmartNotificationManager.getInstance(context).notify(context, AudioNotification.this);
			}
		}
	}
}
