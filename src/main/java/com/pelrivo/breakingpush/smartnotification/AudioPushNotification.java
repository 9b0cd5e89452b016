/*
 * Shows a compact notification with a title and one icon that toggles between play and stop for an
 * audio replay, using the shared NotificationPlayerNew. getSmallView builds the view once with a
 * play icon whose broadcast carries PLAY_AUDIO joined to the id by an underscore. playAudio
 * registers this object as listener, starts the replay URL and swaps in a stop icon; stopAudio and
 * the stop, error and completion callbacks put the play icon back. Each of these edits the cached
 * mSmallView and posts the notification again through SmartNotificationManager, so getSmallView
 * must have run before any of them.
 */
package com.pelrivo.breakingpush.smartnotification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.Uri;
import android.widget.RemoteViews;

import com.pelrivo.breakingpush.NotificationType;
import com.pelrivo.breakingpush.R;
import com.pelrivo.breakingpush.mediaplayer.NotificationPlayerNew;

import org.apache.commons.lang.StringUtils;

public class AudioPushNotification extends SmartNotification implements NotificationPlayerNew.PlayerListener {

    private static final String TAG = "AudioPushNotification";

    private String title;

    private String replay;

    @Override
    public void onStreamStart() {

    }

    @Override
    public void onStreamPause() {

    }

    @Override
    public void onStreamStop() {

        // Detaches this listener, then restores the play icon with a fresh PLAY_AUDIO intent and
        // posts the notification again; error and completion repeat these same steps.
        NotificationPlayerNew.getInstance(context).unregisterListener(this);

        Intent buttonIntent = new Intent(context, SmartNotificationActionReceiver.class);
        buttonIntent.setAction(NotificationEventInternal.PLAY_AUDIO.name() + "_" + id);
        buttonIntent.putExtra("id", id);
        PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), buttonIntent, pendingIntentFlags);

        mSmallView.setImageViewResource(R.id.live_record_notification_icon, R.drawable.audio_button);
        mSmallView.setOnClickPendingIntent(R.id.live_record_notification_icon, buttonPendingIntent);

        SmartNotificationManager.getInstance(context).notify(context, this);
    }

    @Override
    public void onStreamError(Exception e) {

        // Same restore as on stop: unregister, play icon, PLAY_AUDIO intent, post again.
        NotificationPlayerNew.getInstance(context).unregisterListener(this);

        Intent buttonIntent = new Intent(context, SmartNotificationActionReceiver.class);
        buttonIntent.setAction(NotificationEventInternal.PLAY_AUDIO.name() + "_" + id);
        buttonIntent.putExtra("id", id);
        PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), buttonIntent, pendingIntentFlags);

        mSmallView.setImageViewResource(R.id.live_record_notification_icon, R.drawable.audio_button);
        mSmallView.setOnClickPendingIntent(R.id.live_record_notification_icon, buttonPendingIntent);

        SmartNotificationManager.getInstance(context).notify(context, this);
    }

    @Override
    public void onStreamComplete() {

        // Completion likewise returns the icon to play so the replay can be started again.
        NotificationPlayerNew.getInstance(context).unregisterListener(this);

        Intent buttonIntent = new Intent(context, SmartNotificationActionReceiver.class);
        buttonIntent.setAction(NotificationEventInternal.PLAY_AUDIO.name() + "_" + id);
        buttonIntent.putExtra("id", id);
        PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), buttonIntent, pendingIntentFlags);

        mSmallView.setImageViewResource(R.id.live_record_notification_icon, R.drawable.audio_button);
        mSmallView.setOnClickPendingIntent(R.id.live_record_notification_icon, buttonPendingIntent);

        SmartNotificationManager.getInstance(context).notify(context, this);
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

    public AudioPushNotification(Context context, int id, String title, String audio, String replay) {

        // No data map is passed to the superclass; all content comes from the constructor
        // arguments.
        super(context, id, null);

        this.title = title;

        // The audio string is parsed into pushAudio, and replay is stored, only when audio is
        // non-empty; otherwise replay stays null.
        if (StringUtils.isNotEmpty(audio)) {

            pushAudio = Uri.parse(audio);

            this.replay = replay;
        }

        NotificationPlayerNew.getInstance(context).init(context);
    }

    public void playAudio() {

        NotificationPlayerNew.getInstance(context).registerListener(this);
        // This object is registered as listener just before the replay URL is handed to the player
        // with null as the second argument.
        NotificationPlayerNew.getInstance(context).play(replay, null);

        Intent buttonIntent = new Intent(context, SmartNotificationActionReceiver.class);
        buttonIntent.setAction(NotificationEventInternal.STOP_AUDIO.name() + "_" + id);
        buttonIntent.putExtra("id", id);
        PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), buttonIntent, pendingIntentFlags);

        // The icon turns into a stop button whose broadcast carries STOP_AUDIO and the id.
        mSmallView.setImageViewResource(R.id.live_record_notification_icon, R.drawable.ic_title_audio_stop);
        mSmallView.setOnClickPendingIntent(R.id.live_record_notification_icon, buttonPendingIntent);

        SmartNotificationManager.getInstance(context).notify(context, this);
    }

    public void stopAudio() {

        // Asks the player to stop for this listener, then restores the play icon without waiting
        // for a callback.
        NotificationPlayerNew.getInstance(context).stop(this);

        Intent buttonIntent = new Intent(context, SmartNotificationActionReceiver.class);
        buttonIntent.setAction(NotificationEventInternal.PLAY_AUDIO.name() + "_" + id);
        buttonIntent.putExtra("id", id);
        PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), buttonIntent, pendingIntentFlags);

        mSmallView.setImageViewResource(R.id.live_record_notification_icon, R.drawable.audio_button);
        mSmallView.setOnClickPendingIntent(R.id.live_record_notification_icon, buttonPendingIntent);

        SmartNotificationManager.getInstance(context).notify(context, this);
    }

    @Override
    boolean hasDetails() {
        // Always reports details; getBigView returns whatever mBigView holds without building it.
        return true;
    }

    @Override
    RemoteViews getBigView() {

        return mBigView;
    }

    @Override
    RemoteViews getSmallView() {

        // Built once and cached: title text plus the play icon wired to a PLAY_AUDIO broadcast
        // carrying this id.
        if (mSmallView == null) {

            mSmallView = new RemoteViews(context.getPackageName(), R.layout.audio_push_notification_small);
            mSmallView.setTextViewText(R.id.live_record_notification_title, title);

            Intent buttonIntent = new Intent(context, SmartNotificationActionReceiver.class);
            buttonIntent.setAction(NotificationEventInternal.PLAY_AUDIO.name() + "_" + id);
            buttonIntent.putExtra("id", id);
            PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), buttonIntent, pendingIntentFlags);

            mSmallView.setImageViewResource(R.id.live_record_notification_icon, R.drawable.audio_button);
            mSmallView.setOnClickPendingIntent(R.id.live_record_notification_icon, buttonPendingIntent);
        }

        return mSmallView;
    }

    @Override
    public NotificationType getType() {

        return NotificationType.AUDIO;
    }
}
