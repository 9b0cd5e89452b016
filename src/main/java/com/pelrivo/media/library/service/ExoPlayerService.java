/*
 * Runs one media3 ExoPlayer inside an Android Service, tied to a MediaSessionCompat, audio focus,
 * a network-dependent audio bitrate cap, a playlist and explicit broadcasts to an app-supplied
 * receiver class. Each MediaInfos handed in becomes a MediaItem tagged with that MediaInfos, so
 * callbacks can map the player's current item back to it. Playback goes play, playStart,
 * playAudio, preparePlayer, which needs granted audio focus before preparing. Player callbacks
 * funnel through maybeReportPlayerState into reportPlayerStateChange, which updates the session,
 * listeners and broadcasts. Media-session commands, media buttons and audio-focus changes are
 * routed through the LocalBinder's current KonsolePlayer.
 */
package com.pelrivo.media.library.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Pair;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.metadata.icy.IcyHeaders;
import androidx.media3.extractor.metadata.icy.IcyInfo;
import androidx.media3.ui.PlayerControlView;
import androidx.media3.ui.PlayerView;

import com.pelrivo.media.R;
import com.pelrivo.media.library.service.abstraction.KonsoleMediaPlayer;
import com.pelrivo.media.library.service.abstraction.KonsolePlayer;
import com.pelrivo.media.library.service.helper.MediaDataObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Registers itself with the ExoPlayer in createExoPlayer to receive playback events, and passes
 * itself to requestAudioFocus so focus changes arrive in onAudioFocusChange; both callback streams
 * end up changing the same player and session state.
 */
public class ExoPlayerService extends Service implements Player.Listener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Action of the bare intent that updateMediaSessionPlaybackState sends to the current item's
     * mediaActionReceiver class after a cover or metadata change; it carries no extras.
     */
    public static final String ACTION_UPDATE_NOTIFICATION = "com.pelrivo.mediaplayer.update.NOTIFICATION";

    /**
     * Action of the state intent built in sendPlayerStateBroadcastToAppReceiver, which carries
     * position, duration, live, seek, playing, playlist and completion extras plus the item's
     * playBundle.
     */
    public static final String ACTION_UPDATE_NOTIFICATION_METADATA = "com.pelrivo.mediaplayer.update.METADATA";

    /**
     * Key under which onBind looks for a Notification in the binding intent; when one is found the
     * service enters the foreground with it before returning the binder.
     */
    public static String intentCustomNotificationKey = "KEY_CUSTOM_NOTIFICATION";

    public static final String PUSH_STREAM_CHANNEL_ID = "10001";

    /**
     * Handled by mPlayerControlReceiver, which onCreate registers as not exported, so only
     * broadcasts from this app trigger pause(true).
     */
    public static final String BROADCAST_ACTION_PAUSE_PLAYER = "com.pelrivo.mediaplayer.state.pause";

    /**
     * Handled by mMetadataReceiver; the title, artist and cover extras below replace the current
     * item's displayed metadata.
     */
    public static final String BROADCAST_ACTION_UPDATE_METADATA = "com.pelrivo.mediasession.metadata.update";

    /**
     * Extra key for the new title read by mMetadataReceiver; a missing extra yields a null title.
     */
    public static final String BROADCAST_METADATA_TITLE_KEY = "metaTitle";

    public static final String BROADCAST_METADATA_ARTIST_KEY = "metaArtist";

    /**
     * Extra key for a cover image URL; when it is non-empty the receiver starts a FetchCoverTask
     * instead of updating the session right away.
     */
    public static final String BROADCAST_METADATA_COVER_KEY = "metaCover";

    /**
     * Custom session action added next to ACTION_FAST_FORWARD whenever the current item is
     * seekable and not live; onCustomAction maps it back to onFastForward.
     */
    private static final String CUSTOM_ACTION_FAST_FWD = "com.pelrivo.mediasession.action.fastfwd";

    /**
     * Rewind counterpart, mapped to onRewind by onCustomAction.
     */
    private static final String CUSTOM_ACTION_REWIND = "com.pelrivo.mediasession.action.rewind";

    private static final String LIFECYCLE_TAG = "SERVICE-LIFECYCLE ";

    private static final String TAG = "ExoPlayerService";

    /**
     * Milliseconds retryHandler waits before calling preparePlayer(true) after a retryable HTTP
     * error.
     */
    private static final int RECONNECT_TRY_DELAY = 5000;

    /**
     * Consecutive retries allowed: with 10, failures one through ten each schedule a retry and the
     * eleventh resets the counter and reports the error.
     */
    private static final int MAX_RECONNECT_TRY_COUNT = 10;

    /**
     * Fixed id used for every startForeground call made without an explicit id and cancelled in
     * onTaskRemoved.
     */
    private static final int customNotificationId = 1;

    /**
     * Set whenever the player holds no prepared source it can reuse (new player, stop, end, error,
     * and restarts in playAudio); preparePlayer calls prepare() only while it is set and then
     * clears it.
     */
    private boolean playerNeedsPrepare;

    /**
     * Set when a focus loss allowed ducking and the system music volume was lowered one step; the
     * next AUDIOFOCUS_GAIN raises it one step and clears it.
     */
    protected boolean mVolumeWasLowered;

    /**
     * True while playback was interrupted by a transient focus loss and should resume on regain;
     * while it is set abandonAudioFocus keeps the focus request so the gain callback can still
     * arrive.
     */
    protected boolean mWasPlayingWhenTransientLoss;

    /**
     * One-shot marker set when focus regain resumed playback; the next state broadcast adds
     * updateNotiAfterAudioFocus and clears it.
     */
    protected boolean updateNotiAfterAudioFocus = false;

    /**
     * Counts HTTP reconnect attempts since the last successful start; reset when the player
     * reaches READY with playWhenReady, or once the limit is exceeded.
     */
    private int reconnectTryCount;

    /**
     * One-shot request for a state broadcast: armed by the player callbacks on idle, paused or
     * noisy-output changes and by seek transitions, consumed the next time reportPlayerStateChange
     * handles IDLE or READY.
     */
    private boolean sendPlayerStateBroadcast = false;

    /**
     * Holds the global playback speed, which PlayerConfig.Builder.build keeps at 1 or above; items
     * with their own speed above 1 override it.
     */
    private PlayerConfig mPlayerConfig;

    /**
     * Item the service treats as current: setCurrentMediaInfos or startSpecificPlaylistItem sets
     * it and onMediaItemTransition replaces it with the tag of the player's new item. Position
     * snapshots, notifications and metadata are read from and written to it.
     */
    private MediaInfos mCurrentMediaInfos;

    /**
     * Mirror of the player's media items as MediaInfos; the add, remove and clear methods update
     * both sides, and prepare() takes the playlist path whenever this list is non-empty.
     */
    private List<MediaInfos> mCurrentMediaInfosPlaylist = new ArrayList<>();

    /**
     * Null until createExoPlayer runs and again after releasePlayer; most getters return a
     * sentinel instead of touching it while null.
     */
    protected ExoPlayer player;

    private MediaSessionCompat.Token mSessionToken;
    /**
     * Plain list created in onCreate; every notification loop iterates over a copy so a listener
     * can unregister itself during its callback without breaking the loop.
     */
    private List<ExoPlayerListener> mExoPlayerListeners;

    /**
     * Video listeners, copy-on-write so onRenderedFirstFrame can iterate while listeners are added
     * or removed.
     */
    private CopyOnWriteArrayList<ExoVideoPlayerListener> listeners;

    /**
     * Rebuilt by buildTrackSelector each time a player is created; its maxAudioBitrate is the only
     * parameter this service changes.
     */
    @OptIn(markerClass = UnstableApi.class)
    private DefaultTrackSelector defaultTrackSelector;

    private DefaultMediaSourceFactory defaultMediaSourceFactory;

    /**
     * State reported before the most recent one, shifted in maybeReportPlayerState and read
     * through getPreviousPlaybackState together with previousPlayWhenReady.
     */
    private int previousPlaybackState = 0;

    private boolean previousPlayWhenReady = false;

    /**
     * Reused across setMediaSessionMetadata calls, so a cover put by an earlier call stays in the
     * session metadata when a later call passes no cover.
     */
    private MediaMetadataCompat.Builder mMediaMetadataBuilder;
    /**
     * Replaced on each setMediaSessionPlaybackState call; updateMediaSessionPlaybackState and the
     * speed setter rebuild from the last one, so it stays null until a state was built while an
     * item was current.
     */
    private PlaybackStateCompat.Builder mPlaybackStateBuilder;

    /**
     * Last combination handed to reportPlayerStateChange; maybeReportPlayerState drops calls that
     * repeat it.
     */
    private boolean lastReportedPlayWhenReady;
    private int lastReportedPlaybackState;

    /**
     * Created in onCreate and released and nulled in onTaskRemoved or onDestroy; session-related
     * methods check it for null and do nothing afterwards.
     */
    private MediaSessionCompat mediaSession;

    /**
     * Single binder returned for every bind; it also owns the KonsolePlayer that session callbacks
     * and media buttons act through.
     */
    private final LocalBinder mBinder = new LocalBinder();

    /**
     * Item most recently started by playAudio or preparePlayer, or moved to by a transition;
     * stop() clears it, which makes hasMediaInfosChanged report a change.
     */
    private MediaInfos mPlayingMediaInfos = null;

    protected AudioManager mAudioManager;

    /**
     * Set when a wall-clock seek could not be resolved because the timeline or window start was
     * not known yet; onTimelineChanged retries the seek while it is set.
     */
    private boolean needToSeekAfterTimelineChanged = false;

    /**
     * Single analytics slot; every event is skipped while it is null, and onDestroy clears it
     * before stopping the player.
     */
    private PlayerAnalyticsListener mAnalyticsListener;

    private PlayerTimelineListener mPlayerTimelineListener;

    private NetworkConnectionReceiver connectionReceiver;

    private ConnectivityManager connectivityManager = null;

    /**
     * Main-looper handler used only to debounce trackSelectionParametersUpdateRunnable after
     * connectivity broadcasts; nulled in onDestroy.
     */
    private Handler networkHandler = null;

    private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCallback();

    /**
     * Re-evaluates the bitrate cap once the network settles; posted with a one second delay by
     * NetworkConnectionReceiver.
     */
    private final Runnable trackSelectionParametersUpdateRunnable = () -> updateTrackSelectorParameters();

    // delays the reconnect after a network error
    Handler retryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            // Every message restarts playback with playWhenReady true on the looper of the thread
            // that constructed the service. Only tryReconnect posts, always with what 1, and
            // pause, stop and onDestroy remove pending what-1 messages so a user action cancels a
            // scheduled reconnect. Because onPlayerError set playerNeedsPrepare, preparePlayer
            // prepares the source again.
            preparePlayer(true);

            // Returning false lets Handler.handleMessage run as well, which does nothing by
            // default.
            return false;
        }
    });

    // Helper class to contain the liveStream Specific data
    public static class LiveStreamData {

        /**
         * Distance of the playback position behind the live edge, from
         * ExoPlayer.getCurrentLiveOffset.
         */
        public final long currentLiveOffsetMs;
        /**
         * Default start position of the current window in milliseconds, which for a live stream is
         * where the player joins.
         */
        public final long defaultLivePositionMs;
        /**
         * Current wall-clock time of the window as reported by
         * Timeline.Window.getCurrentUnixTimeMs.
         */
        public final long currentStreamRealUnixTimeMs;
        /**
         * Window start time plus player position, the wall-clock time of what is playing now.
         */
        public final long currentPositionInUnixTimeMs;
        /**
         * Window start time plus the default position.
         */
        public final long defaultLivePositionUnixTimeMs;

        /**
         * getCurrentLiveStreamData fills every field with -1 when there is no player or the
         * timeline is empty.
         */
        public LiveStreamData(long currentLiveOffsetMs, long defaultLivePositionMs, long currentStreamRealUnixTimeMs, long currentPositionInUnixTimeMs, long defaultLivePositionUnixTimeMs) {
            this.currentLiveOffsetMs = currentLiveOffsetMs;
            this.defaultLivePositionMs = defaultLivePositionMs;
            this.currentStreamRealUnixTimeMs = currentStreamRealUnixTimeMs;
            this.currentPositionInUnixTimeMs = currentPositionInUnixTimeMs;
            this.defaultLivePositionUnixTimeMs = defaultLivePositionUnixTimeMs;
        }
    }

    /*
    internal receiver for the pause broadcast
     */
    private final BroadcastReceiver mPlayerControlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            String pkg = intent.getPackage();

            // Only the pause action is acted on, compared case-insensitively; pause(true) leaves
            // the foreground state but keeps the notification.
            if (StringUtils.equalsIgnoreCase(BROADCAST_ACTION_PAUSE_PLAYER, action)) {
                pause(true);
            }
        }
    };

    /*
    internal listener to do update data of MediaSession
     */
    private final BroadcastReceiver mMetadataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            String pkg = intent.getPackage();

            // The update applies only while a player, a session and current metadata all exist;
            // otherwise the broadcast is ignored.
            if (StringUtils.equals(BROADCAST_ACTION_UPDATE_METADATA, action) && player != null && mediaSession != null && mCurrentMediaInfos != null && mCurrentMediaInfos.getMediaMetadata() != null) {

                String title = intent.getStringExtra(BROADCAST_METADATA_TITLE_KEY);
                String artist = intent.getStringExtra(BROADCAST_METADATA_ARTIST_KEY);
                String coverUrl = intent.getStringExtra(BROADCAST_METADATA_COVER_KEY);
                // The cover kept for display is the current album art when present, otherwise the
                // current fallback; the fallback itself is carried over unchanged.
                Bitmap coverBitmap = mCurrentMediaInfos.getMediaMetadata().fallbackAlbumArt;
                final Bitmap oldBitmap = mCurrentMediaInfos.getMediaMetadata().albumArt;

                if (oldBitmap == null) {
                    coverBitmap = mCurrentMediaInfos.getMediaMetadata().fallbackAlbumArt;
                } else {
                    coverBitmap = oldBitmap;
                }
                // isBitmapFallback is false here, so a later item transition does not fetch this
                // cover again.
                MediaMetadata metadata = new MediaMetadata(title, artist, coverUrl, coverBitmap, mCurrentMediaInfos.getMediaMetadata().fallbackAlbumArt, false);

                // fetch cover when url string is not empty and decode to bitmap
                if (StringUtils.isNotEmpty(metadata.coverURL)) {
                    // Stored before the download so FetchCoverTask.onPostExecute copies these new
                    // texts and URL; the session only changes once the download completes, and a
                    // failed download marks the stored copy as fallback.
                    mCurrentMediaInfos.setMediaMetadata(metadata);

                    FetchCoverTask fetcherTask = new FetchCoverTask(ExoPlayerService.this);
                    fetcherTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, metadata.coverURL);

                    return;
                }

                // use old bitmap or default drawable
                updateMetadataForCurrentMediaInfos(metadata);
                // Republishes the last playback state and pings the app receiver so notifications
                // redraw with the new texts.
                updateMediaSessionPlaybackState();
            }
        }
    };

    /**
     * Compares the current item with the one last started, by URL. Example: both null gives false,
     * exactly one null gives true, and two distinct MediaInfos objects with the same URL give
     * false.
     */
    public boolean hasMediaInfosChanged() {

        if (mCurrentMediaInfos == null && mPlayingMediaInfos == null) {
            return false;
        } else if (mCurrentMediaInfos == null) {
            return true;
        } else if (mPlayingMediaInfos == null) {
            return true;
        } else if (mCurrentMediaInfos.getUrl().equals(mPlayingMediaInfos.getUrl())) {
            return false;
        }
        return true;
    }

    /**
     * Drops repeats of the last reported pair, so the two player callbacks that both call here do
     * not report one change twice.
     */
    private void maybeReportPlayerState(boolean newPlayWhenReadyState, int newPlaybackState) {

        if (lastReportedPlayWhenReady == newPlayWhenReadyState && lastReportedPlaybackState == newPlaybackState) {
            // No need to report anything
            return;
        }

        // Shifts the outgoing last-reported values into the previous fields before they are
        // overwritten, keeping a one-step history.
        if (previousPlaybackState != lastReportedPlaybackState) {
            previousPlaybackState = lastReportedPlaybackState;
        }

        if (previousPlayWhenReady != lastReportedPlayWhenReady) {
            previousPlayWhenReady = lastReportedPlayWhenReady;
        }

        // Runs before the last-reported fields are updated, so inside reportPlayerStateChange
        // lastReportedPlaybackState still holds the old state.
        reportPlayerStateChange(newPlayWhenReadyState, newPlaybackState);

        lastReportedPlayWhenReady = newPlayWhenReadyState;
        lastReportedPlaybackState = newPlaybackState;
    }

    /**
     * Translates a player state into session state, listener and analytics events and optional
     * broadcasts. The copied list protects the loops against listeners that unregister while being
     * called.
     */
    private void reportPlayerStateChange(boolean newPlayWhenReadyState, int newPlaybackState) {

        ArrayList<ExoPlayerListener> tempListeners = new ArrayList<>(mExoPlayerListeners);
        switch (newPlaybackState) {
            case Player.STATE_IDLE:

                setMediaSessionPlaybackState(PlaybackState.STATE_STOPPED);

                // Fires the stop event only on a change into IDLE, because
                // lastReportedPlaybackState still holds the previous state here.
                if (lastReportedPlaybackState != Player.STATE_IDLE) {
                    if (mAnalyticsListener != null) {
                        mAnalyticsListener.onPlayerStopEvent();
                    }
                }

                // Consumes the one-shot broadcast request; the broadcast is posted to the main
                // looper and names the player's current item as the recently played one.
                if (sendPlayerStateBroadcast) {
                    sendPlayerStateBroadcast = false;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            if (getCurrentPlaylistItem() != null) {
                                sendPlayerStateBroadcastToAppReceiver(getCurrentPlaylistItem().mediaInfoId);
                            } else {
                                sendPlayerStateBroadcastToAppReceiver(null);
                            }
                        }
                    });
                }

                break;
            case Player.STATE_BUFFERING:

                setMediaSessionPlaybackState(PlaybackState.STATE_BUFFERING);

                for (ExoPlayerListener listener : tempListeners) {
                    listener.onStreamBuffering();
                }

                if (mAnalyticsListener != null) {
                    mAnalyticsListener.onPlayerBufferEvent();
                }

                break;
            case Player.STATE_READY:

                // A successful start while playing clears the reconnect counter, so a later
                // network error gets the full retry budget again.
                if (newPlayWhenReadyState) {
                    reconnectTryCount = 0;

                    // send callbacks on main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            ArrayList<ExoPlayerListener> tempListeners = new ArrayList<>(mExoPlayerListeners);
                            for (ExoPlayerListener listener : tempListeners) {
                                listener.onStreamStart();
                            }
                            if (mAnalyticsListener != null) {
                                mAnalyticsListener.onPlayerStartEvent();
                            }
                        }
                    });
                } else {
                    // Paused while ready: listeners are called synchronously here, unlike the
                    // posted start callbacks above.
                    for (ExoPlayerListener listener : tempListeners) {
                        listener.onStreamPause();
                    }

                    if (mAnalyticsListener != null) {
                        mAnalyticsListener.onPlayerPauseEvent();
                    }
                }

                // Reactivates the session and pushes the current title, artist and cover; canSeek
                // decides whether a duration is published, which shows or hides the seekbar.
                if (mCurrentMediaInfos.getMediaMetadata() != null) {

                    if (mediaSession != null) {
                        mediaSession.setActive(true);
                    }
                    setMediaSessionMetadata(mCurrentMediaInfos.getMediaMetadata().title, mCurrentMediaInfos.getMediaMetadata().artist, mCurrentMediaInfos.getMediaMetadata().albumArt, canSeek());
                }

                if (newPlayWhenReadyState) {
                    setMediaSessionPlaybackState(PlaybackState.STATE_PLAYING);
                } else {
                    setMediaSessionPlaybackState(PlaybackState.STATE_PAUSED);
                }

                // Stores the duration as soon as the item is ready so broadcasts sent after
                // completion can report it.
                mCurrentMediaInfos.trackDuration = getDuration();

                // Same one-shot broadcast as in the IDLE case, posted to the main looper.
                if (sendPlayerStateBroadcast) {
                    sendPlayerStateBroadcast = false;

                    mCurrentMediaInfos.trackDuration = getDuration();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            if (getCurrentPlaylistItem() != null) {
                                sendPlayerStateBroadcastToAppReceiver(getCurrentPlaylistItem().mediaInfoId);
                            } else {
                                sendPlayerStateBroadcastToAppReceiver(null);
                            }
                        }
                    });
                }

                break;
            case Player.STATE_ENDED:

                // Snapshots position and duration first, since the completion broadcast reports
                // these stored values instead of live player readings.
                if (mCurrentMediaInfos != null) {
                    mCurrentMediaInfos.playProgressPos = getCurrentPosition();
                    mCurrentMediaInfos.trackDuration = getDuration();
                }

                if (mediaSession != null) {
                    mediaSession.setActive(false);
                }

                // An ended player must be prepared again before the next play.
                playerNeedsPrepare = true;

                for (ExoPlayerListener listener : tempListeners) {
                    listener.onStreamComplete();
                }

                if (mAnalyticsListener != null) {
                    mAnalyticsListener.onPlayerEndedEvent();
                }

                abandonAudioFocus();

                // Leaves the foreground state but keeps the notification so playback can be
                // restarted from it.
                stopForeground(false);

                // send callbacks on main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        // Completion broadcast with playerCompleted true through the two-argument
                        // overload, which also sends updateControls true.
                        if (getCurrentPlaylistItem() != null) {
                            sendPlayerStateBroadcastToAppReceiver(true, getCurrentPlaylistItem().mediaInfoId);
                        } else {
                            sendPlayerStateBroadcastToAppReceiver(true, null);
                        }
                    }
                });

                setMediaSessionPlaybackState(PlaybackState.STATE_STOPPED);

        }
    }

    /**
     * Picks how to start from the player's current state; every branch except the
     * ready-and-same-media case goes through preparePlayer.
     */
    private void playAudio(boolean playWhenReady) {

        int exoPlayerState = player.getPlaybackState();

        switch (exoPlayerState) {
            // While buffering, the source is prepared again from scratch rather than waiting.
            case Player.STATE_BUFFERING:
                // reset player and start again to source
                playerNeedsPrepare = true;
                preparePlayer(playWhenReady);
                break;
            case Player.STATE_READY:
                // The resume path applies only when the current item is seekable and has the same
                // URL, compared case-insensitively, as the item already loaded.
                if (mCurrentMediaInfos != null && mPlayingMediaInfos != null && mCurrentMediaInfos.needsSeek && StringUtils.equalsIgnoreCase(mCurrentMediaInfos.url, mPlayingMediaInfos.url)) {

                    // When current and playing are the same object, the positions are equal and no
                    // seek is made.
                    if (mCurrentMediaInfos.startPosition != mPlayingMediaInfos.startPosition) {
                        try {
                            long duration = getDuration();
                            long seekTo = mCurrentMediaInfos.startPosition;

                            // Caps the target at a known duration. Example: duration 60000 and
                            // start position 90000 seek to 60000; with duration 0 or unknown the
                            // start position is used as is.
                            if (duration > 0) {
                                seekTo = Math.min(duration, mCurrentMediaInfos.startPosition);
                            } else {
                                seekTo = mCurrentMediaInfos.startPosition;
                            }

                            player.seekTo(seekTo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Nothing starts unless audio focus is granted.
                    if (requestAudioFocus()) {
                        player.setPlayWhenReady(playWhenReady);
                        // Applies a pending wall-clock start; seekToUnixTimeStampMs returns early
                        // when the timestamp is C.TIME_UNSET, which is negative.
                        seekToUnixTimeStampMs(mCurrentMediaInfos.playPositionUnixTimestamp);
                        mPlayingMediaInfos = mCurrentMediaInfos;
                        // The progress snapshot restarts at the resume point.
                        mPlayingMediaInfos.playProgressPos = mPlayingMediaInfos.startPosition;

                        if (mediaSession != null) {
                            mediaSession.setActive(true);

                            if (mCurrentMediaInfos.getMediaMetadata() != null) {
                                setMediaSessionMetadata(mCurrentMediaInfos.getMediaMetadata().title, mCurrentMediaInfos.getMediaMetadata().artist, mCurrentMediaInfos.getMediaMetadata().albumArt, canSeek());
                            }

                        }

                    }

                } else {
                    // Different or non-seekable media: rewinds and then reloads the source through
                    // preparePlayer.
                    if (mCurrentMediaInfos != null && mCurrentMediaInfos.needsSeek) {
                        player.seekTo(0);
                    }
                    // reset player and start again to source
                    playerNeedsPrepare = true;
                    preparePlayer(playWhenReady);
                }

                break;
            case Player.STATE_ENDED:
                // reset player and start again to source
                playerNeedsPrepare = true;
                preparePlayer(playWhenReady);
                break;
            // IDLE relies on playerNeedsPrepare already being set, as it is after player creation,
            // stop or an error.
            case Player.STATE_IDLE:
                preparePlayer(playWhenReady);
                break;

        }
    }

    /**
     * Ensures a player exists, then, only if audio focus is granted and an item is current,
     * prepares the source when needed and starts or holds playback. Without focus the call returns
     * without notifying listeners.
     */
    private void preparePlayer(boolean playWhenReady) {

        createExoPlayer();

        if (requestAudioFocus()) {
            if (mCurrentMediaInfos != null) {
                if (playerNeedsPrepare) {
                    // player needs to be prepared before
                    prepare();

                    playerNeedsPrepare = false;
                }

                // start now
                player.setPlayWhenReady(playWhenReady);
                seekToUnixTimeStampMs(mCurrentMediaInfos.playPositionUnixTimestamp);
                // Item speed wins only above 1. Example: item speed 2.0 plays at 2.0, while item
                // speed 0.75 with a global speed of 1.5 plays at 1.5.
                float speed = mCurrentMediaInfos.playbackSpeed > 1 ? mCurrentMediaInfos.playbackSpeed : mPlayerConfig.getGlobalPlaybackSpeed();

                setPlaybackSpeedToPlayerAndMediaSession(speed);
                if (mediaSession != null) {
                    mediaSession.setActive(true);
                }
                // Records what was started so a later playAudio can recognise the same media.
                mPlayingMediaInfos = mCurrentMediaInfos;
            }
        }
    }

    /**
     * Prepares and positions the current item without starting playback.
     */
    public void preparePlayer() {
        preparePlayer(false);
    }

    /**
     * Returns false for a non-positive speed or no player; otherwise sets the speed keeping the
     * current pitch and republishes the session state so it reports the new speed.
     */
    private boolean setPlaybackSpeedToPlayerAndMediaSession(float speed) {

        if (speed <= 0.0) {
            return false;
        }

        if (player == null) {
            return false;
        }

        PlaybackParameters params = player.getPlaybackParameters();
        player.setPlaybackParameters(new PlaybackParameters(speed, params.pitch));
        if (mediaSession != null) {
            if (mPlaybackStateBuilder != null) {
                PlaybackStateCompat stateCompat = mPlaybackStateBuilder.build();

                // PlaybackStateCompat.getPlaybackState returns a framework PlaybackState, so its
                // state is read from there and passed back through setMediaSessionPlaybackState,
                // which reads the new speed from the player.
                if (stateCompat.getPlaybackState() instanceof PlaybackState) {
                    int state = ((PlaybackState) stateCompat.getPlaybackState()).getState();
                    setMediaSessionPlaybackState(state);
                }

            }
        }

        return true;
    }

    /**
     * Seekable means the item allows seeking by configuration and the player reports the current
     * item as seekable; both must hold.
     */
    public boolean canSeek() {
        if (mCurrentMediaInfos != null && mCurrentMediaInfos.needsSeek && player != null && player.isCurrentMediaItemSeekable()) {
            return true;
        }
        return false;
    }

    /**
     * Stores the current position as the item's start position before releasing, so a player
     * created later resumes there through prepare().
     */
    private void releasePlayer() {

        if (player != null) {
            if (mCurrentMediaInfos != null) {
                mCurrentMediaInfos.startPosition = (int) getCurrentPosition();
            }
            player.release();
            player = null;
        }
    }

    /**
     * Builds a player only when none exists; the media source factory and track selector are
     * created from the item current at that moment, so the user agent stays fixed for the life of
     * that player.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void createExoPlayer() {

        if (player == null) {
            buildDefaultMediaSourceFactory();
            buildTrackSelector();

            ExoPlayer.Builder builder = new ExoPlayer.Builder(this);

            // configure default options for this exoplayer
            builder.setSeekForwardIncrementMs(getResources().getInteger(R.integer.player_rel_seek_default));
            // Seek increments use the same resource value as the notification fast-forward and
            // rewind handling.
            builder.setSeekBackIncrementMs(getResources().getInteger(R.integer.player_rel_seek_default));

            if (defaultMediaSourceFactory != null) {
                builder.setMediaSourceFactory(defaultMediaSourceFactory);
            }

            if (defaultTrackSelector != null) {
                builder.setTrackSelector(defaultTrackSelector);
            }

            ExoPlayer builded = builder.build();

            player = builded;
            // Network wake mode holds wake and Wi-Fi locks while playing, which streamed playback
            // needs with the screen off.
            player.setWakeMode(C.WAKE_MODE_NETWORK);
            player.setHandleAudioBecomingNoisy(true); // pause if output changes (e.g. headphones unplugged)

            // Listen to player events
            player.addListener(this);
            // A fresh player has no source yet, so the next preparePlayer must prepare.
            playerNeedsPrepare = true;
        }

        // Runs on every call, even with an existing player, so views attached to a newly set item
        // are bound to the shared player.
        if (mCurrentMediaInfos != null) {

            if (mCurrentMediaInfos.getView() != null) {
                mCurrentMediaInfos.getView().setPlayer(player);
            }

            // set player for the PlayerControlView
            if (mCurrentMediaInfos.getPlayerControlView() != null) {
                mCurrentMediaInfos.getPlayerControlView().setPlayer(player);
            }

            // Re-evaluates the bitrate cap for items that carry one.
            if (mCurrentMediaInfos.getMaxBitrate() > 0) {
                updateTrackSelectorParameters();
            }
        }
    }

    /**
     * Removing before adding keeps the item's analytics listener registered once even when prepare
     * runs repeatedly.
     */
    private void checkAndSetAnalyticsListeners() {

        if (mCurrentMediaInfos != null && mCurrentMediaInfos.analyticsListener != null) {
            player.removeAnalyticsListener(mCurrentMediaInfos.analyticsListener);
            player.addAnalyticsListener(mCurrentMediaInfos.analyticsListener);
        }
    }

    /**
     * With a playlist the media items were already handed to the player by
     * createMediaItemListAndSetToPlayer, so only prepare is called; a single item is set on the
     * player here instead.
     */
    public void prepare() {

        if (mCurrentMediaInfos == null) {
            return;
        }

        checkAndSetAnalyticsListeners();
        if (mCurrentMediaInfosPlaylist.size() > 0) {
            player.prepare();
        } else {
            // A positive start position is passed to setMediaItem and the item is built without a
            // clipping start, so the offset is not applied twice; otherwise the item gets a
            // clipping start of 0, or none for a negative position.
            if (mCurrentMediaInfos.startPosition > 0) {
                MediaItem builded = buildMediaItem(mCurrentMediaInfos, false);
                if (builded != null) {
                    player.setMediaItem(builded, mCurrentMediaInfos.startPosition);
                }

            } else {
                player.setMediaItem(buildMediaItem(mCurrentMediaInfos));
            }

            player.prepare();
        }
    }

    /**
     * Requires an active network that is connected or connecting; false when the manager is
     * missing.
     */
    private boolean isNetworkAvailable() {

        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return false;
        }

        return true;
    }

    private boolean isActiveNetworkMetered() {

        if (connectivityManager == null) {
            return false;
        }

        return connectivityManager.isActiveNetworkMetered();
    }

    /**
     * True only when the active network is cellular; together with isActiveNetworkMetered it
     * decides whether the bitrate cap applies.
     */
    private boolean isActiveNetworkMobileData() {

        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean hasMobileData = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;

        return hasMobileData;
    }

    /**
     * Listens for connectivity changes registered in onCreate and, when a network is available,
     * reschedules the bitrate update; removing the pending runnable first means a burst of
     * broadcasts results in one update one second after the last.
     */
    class NetworkConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (isNetworkAvailable()) {
                networkHandler.removeCallbacks(trackSelectionParametersUpdateRunnable);
                networkHandler.postDelayed(trackSelectionParametersUpdateRunnable, 1000);
            }
        }
    }

    /**
     * Unchangeable once built and created only through its Builder.
     */
    private static class PlayerConfig {

        private float globalPlaybackSpeed = 1.0f;

        public float getGlobalPlaybackSpeed() {
            return globalPlaybackSpeed;
        }

        private PlayerConfig(Builder builder) {
            this.globalPlaybackSpeed = builder.globalPlaybackSpeed;
        }

        private static class Builder {

            private float globalPlaybackSpeed;

            public PlayerConfig build() {

                // Clamps to at least 1. Example: 0.5 becomes 1.0, and a builder whose speed was
                // never set (0) also yields 1.0.
                if (globalPlaybackSpeed < 1.f) {
                    globalPlaybackSpeed = 1.f;
                }

                return new PlayerConfig(this);
            }

            public Builder setGlobalPlaybackSpeed(float speed) {

                this.globalPlaybackSpeed = speed;
                return this;
            }
        }
    }

    /*
    custom interface for Player listener
    this is not compatible with the Player.Listener interface
     */
    public interface ExoPlayerListener {
        void onAudioTrackCreated(AudioTrack audioTrack);

        /**
         * Called from reportPlayerStateChange when the player reaches ENDED.
         */
        void onStreamComplete();

        /**
         * Posted to the main looper when the player is ready and set to play.
         */
        void onStreamStart();

        /**
         * Called by stop() after the player has been stopped.
         */
        void onStreamStop();

        /**
         * Called by pause() and when the player is ready but not set to play.
         */
        void onStreamPause();

        /**
         * Called on the BUFFERING state and on each scheduled HTTP reconnect.
         */
        void onStreamBuffering();

        /**
         * Receives player errors that are not retried and the final error after the reconnect
         * limit.
         */
        void onStreamError(Exception error);

        void onMetaDataUpdate(String title, String artist);

        /**
         * Receives a copy of the new current item and its MediaInfos tag, which is null when the
         * tag is of another type.
         */
        void onMediaItemTransition(MediaItem mediaItem, MediaInfos mediaInfos);
    }

    public interface IcyMetaDataListener {
        /**
         * Called per ICY info entry with the stream title as name, the ICY URL as value, and a map
         * holding the title under StreamTitle.
         */
        void onIcyMetaDataReceived(String name, String value, HashMap<String, String> additional);

        /**
         * Called with the ICY header fields when the stream provides them.
         */
        void onIcyHeadersReceived(int bitrate, String genre, String name, String url, boolean isPublic);
    }

    /**
     * Single analytics sink set with setAnalyticsListener; each hook is called only while one is
     * set.
     */
    public interface PlayerAnalyticsListener {
        /**
         * Posted to the main looper when playback starts.
         */
        void onPlayerStartEvent();

        /**
         * Only on a change into IDLE.
         */
        void onPlayerStopEvent();

        void onPlayerEndedEvent();

        void onPlayerPauseEvent();

        void onPlayerBufferEvent();

        void onPlayerErrorEvent(String message);

        /**
         * From position discontinuities caused by seeks.
         */
        void onPlayerSeekEvent();

        /**
         * From fireSeekFwdOrRewindEvents after relative seeks, like onPlayerSeekRewind.
         */
        void onPlayerSeekForward();

        void onPlayerSeekRewind();

        /**
         * Only when a previous or next item existed and the player moved to it.
         */
        void onPlayerSkipToPrevious();

        void onPlayerSkipToNext();

        /**
         * Same arguments as ExoPlayerListener.onMediaItemTransition.
         */
        void onPlayItemTransition(MediaItem mediaItem, MediaInfos mediaInfos);
    }

    public interface PlayerTimelineListener {
        /**
         * Called on timeline changes with window start plus player position, in wall-clock
         * milliseconds.
         */
        void onPlayerPositionInUnixTimeMs(long positionInUnixTimeMs);

        /**
         * Called after wall-clock, relative and go-live seeks, with whether the current item is
         * live.
         */
        void onPlayerSeek(boolean isLive);
    }

    public interface ExoVideoPlayerListener {
        /**
         * Forwarded from the player's onRenderedFirstFrame.
         */
        public void onRenderedFirstFrame();

        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Deprecated loading callback left at the interface default; onIsLoadingChanged is empty as
     * well.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    /**
     * Video listeners are notified from onRenderedFirstFrame; the copy-on-write list allows
     * registering from within a callback.
     */
    public void registerVideoListener(ExoVideoPlayerListener listener) {
        listeners.add(listener);
    }

    public void unregisterVideoListener(ExoVideoPlayerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Delegates to the player, which takes repeat and shuffle modes into account; false while no
     * player exists.
     */
    public boolean hasNext() {
        if (player != null) {
            return player.hasNextMediaItem();
        }
        return false;
    }

    public boolean hasPrevious() {
        if (player != null) {
            return player.hasPreviousMediaItem();
        }
        return false;
    }

    /**
     * Also counts a pending reconnect as buffering, since after an HTTP error the player is idle
     * while retryHandler waits.
     */
    public boolean isBuffering() {
        return player != null && (player.getPlaybackState() == Player.STATE_BUFFERING || retryHandler.hasMessages(1));
    }

    public boolean isLoading() {
        return player != null && player.isLoading();
    }

    /**
     * Total buffered duration ahead of the position, or -1 without a player.
     */
    public long getBufferedDuration() {
        if (player != null) {
            return player.getTotalBufferedDuration();
        }
        return -1L;
    }

    /**
     * Per-item playback configuration and mutable progress state. Each instance is stored as the
     * tag of its MediaItem, so the player's current item leads back to the same object, and the
     * service writes position, duration and notification updates straight into it.
     */
    public static class MediaInfos {

        // The Offset for the Player
        private int startPosition;

        /**
         * When non-empty, buildMediaItem attaches it as a side-loaded subtitle whose type is
         * guessed from the file extension.
         */
        private final String subtitleUrl;

        /**
         * Gates all seeking: seek, canSeek, the resume path in playAudio, wall-clock seeks, and
         * whether focus loss pauses or stops.
         */
        private final boolean needsSeek;

        private final boolean isLocal;

        /**
         * Used only when above 1; otherwise the global speed applies.
         */
        private float playbackSpeed = 1.f;

        /**
         * Media3 analytics listener attached to the player in prepare().
         */
        private final AnalyticsListener analyticsListener;

        @Nullable
        public String getUrl() {
            return url;
        }

        private String url;

        /**
         * Duration snapshot taken on pause, stop, ready, end and skips; reported instead of live
         * values once playback completed.
         */
        private long trackDuration;

        /**
         * Position snapshot; on an automatic transition it is set to trackDuration to mark the
         * item as fully played.
         */
        private long playProgressPos;

        private final boolean isAdSpot;

        /**
         * Absolute wall-clock start time in ms, or C.TIME_UNSET for none; seekToUnixTimeStampMs
         * resets it to C.TIME_UNSET once applied.
         */
        private long playPositionUnixTimestamp = C.TIME_UNSET;

        /**
         * Notification used by startForeground; onMediaItemTransition copies the previous item's
         * notification onto the new item.
         */
        private Notification customNotification;

        private final String tag;

        /**
         * Non-null after construction from a Builder, which falls back to an empty MediaMetadata,
         * but setMediaMetadata accepts null.
         */
        private MediaMetadata mediaMetadata;

        /**
         * Its extras are copied into every state broadcast for this item.
         */
        private final Bundle playBundle;

        /**
         * When set, startForeground rebuilds the notification from it each time instead of reusing
         * customNotification.
         */
        private NotificationCompat.Builder mediaNotificationBuilder;

        private final IcyMetaDataListener icyMetaDataListener;

        @OptIn(markerClass = UnstableApi.class)
        private final PlayerControlView playerControlView;

        /**
         * HTTP user agent; when empty the http.agent system property is used.
         */
        private final String userAgent;
        /**
         * Integer.MIN_VALUE means no cap; any value of 0 or below leaves the audio bitrate
         * unlimited.
         */
        private int maxBitrate = Integer.MIN_VALUE;
        /**
         * Receiver class targeted by the explicit broadcasts; with null no broadcast is sent for
         * this item.
         */
        private final Class mediaActionReceiver;
        private final boolean playInBackground;
        private final PlayerView playerView;
        /**
         * Random per instance, including instances made by the copy constructor or a builder, so a
         * copy never shares the id of its source; it also becomes the MediaItem's media id.
         */
        private final String mediaInfoId = UUID.randomUUID().toString();
        /**
         * False hides the seekbar: the session gets position -1 and duration -1.
         */
        private final boolean showNotificationSeekbar;
        private final MediaDataObject mediaObject;
        /**
         * Suppresses previous and next actions in the session even with several items.
         */
        private final boolean hidePrevNextButtons;
        private final boolean hideFastFwdAndRewindButtons;
        /**
         * Makes a session pause of a live stream pause instead of stop.
         */
        private final boolean setNotificationPauseForLiveStreams;

        public boolean isIcyMetaDataEnabled() {

            return icyMetaDataListener != null;
        }

        public boolean needsSeek() {
            return needsSeek;
        }

        public boolean isLocal() {
            return isLocal;
        }

        /**
         * Takes the values without checking the URL; only Builder.build() rejects an empty one.
         */
        public MediaInfos(MediaInfos.Builder builder) {

            this.url = builder.url;
            this.subtitleUrl = builder.subtitleUrl;
            this.mediaObject = builder.mediaObject;
            this.needsSeek = builder.needsSeek;
            this.startPosition = builder.startPosition;
            this.playInBackground = builder.playInBackground;
            this.isLocal = builder.isLocal;
            this.playbackSpeed = builder.playbackSpeed;
            this.playerView = builder.playerView;
            this.customNotification = builder.customNotification;
            this.userAgent = builder.userAgent;
            this.icyMetaDataListener = builder.icyMetaDataListener;
            this.playerControlView = builder.playerControlView;
            this.analyticsListener = builder.analyticsListener;
            this.tag = builder.tag;
            this.playBundle = builder.playBundle;
            this.mediaActionReceiver = builder.mediaActionReceiver;

            if (builder.mediaMetadata != null) {
                // This should be the metaData from the App
                this.mediaMetadata = builder.mediaMetadata;
            } else {
                // empty fallback metadata
                this.mediaMetadata = new MediaMetadata();
            }


            this.mediaNotificationBuilder = builder.mediaNotificationBuilder;
            this.showNotificationSeekbar = builder.showNotificationSeekbar;
            this.playPositionUnixTimestamp = builder.playPositionUnixTimestamp;
            this.maxBitrate = builder.maxBitrate;
            this.hidePrevNextButtons = builder.hidePrevNextButtons;
            this.hideFastFwdAndRewindButtons = builder.hideFastFwdAndRewindButtons;
            this.setNotificationPauseForLiveStreams = builder.setNotificationPauseForLiveStreams;
            this.isAdSpot = builder.isAdSpot;
        }

        /**
         * Shallow copy: metadata, bundle, views and listeners are shared with the source,
         * trackDuration and playProgressPos start at 0, and mediaInfoId is new.
         */
        public MediaInfos(@NonNull MediaInfos other) {
            this.url = other.url;
            this.subtitleUrl = other.subtitleUrl;
            this.mediaObject = other.mediaObject;
            this.needsSeek = other.needsSeek;
            this.startPosition = other.startPosition;
            this.playInBackground = other.playInBackground;
            this.isLocal = other.isLocal;
            this.playbackSpeed = other.playbackSpeed;
            this.playerView = other.playerView;
            this.customNotification = other.customNotification;
            this.userAgent = other.userAgent;
            this.icyMetaDataListener = other.icyMetaDataListener;
            this.playerControlView = other.playerControlView;
            this.analyticsListener = other.analyticsListener;
            this.tag = other.tag;
            this.playBundle = other.playBundle;
            this.mediaActionReceiver = other.mediaActionReceiver;
            this.mediaMetadata = other.mediaMetadata;
            this.mediaNotificationBuilder = other.mediaNotificationBuilder;
            this.showNotificationSeekbar = other.showNotificationSeekbar;
            this.playPositionUnixTimestamp = other.playPositionUnixTimestamp;
            this.maxBitrate = other.maxBitrate;
            this.hidePrevNextButtons = other.hidePrevNextButtons;
            this.hideFastFwdAndRewindButtons = other.hideFastFwdAndRewindButtons;
            this.setNotificationPauseForLiveStreams = other.setNotificationPauseForLiveStreams;
            this.isAdSpot = other.isAdSpot;
        }

        /**
         * Fluent builder; fields not set keep the defaults below, and build() requires a non-empty
         * URL.
         */
        public static class Builder {
            private String url;

            private String subtitleUrl;

            private MediaDataObject mediaObject;

            private boolean needsSeek;

            private int startPosition;

            @OptIn(markerClass = UnstableApi.class)
            private PlayerControlView playerControlView;

            private float playbackSpeed = 1.f;

            private boolean isLocal = false;

            private AnalyticsListener analyticsListener;

            private String tag;

            private String userAgent;
            private Class mediaActionReceiver;
            private NotificationCompat.Builder mediaNotificationBuilder;
            private boolean playInBackground;
            private PlayerView playerView;
            private boolean showNotificationSeekbar = true;
            private Notification customNotification;
            private IcyMetaDataListener icyMetaDataListener;
            private Bundle playBundle;
            private boolean isAdSpot = false;

            private long playPositionUnixTimestamp = C.TIME_UNSET;
            private int maxBitrate = Integer.MIN_VALUE;
            private MediaMetadata mediaMetadata;
            private boolean hidePrevNextButtons = false;
            private boolean hideFastFwdAndRewindButtons = false;
            private boolean setNotificationPauseForLiveStreams = false;

            public Builder(String url, String subtitleUrl) {
                this.url = url;
                this.subtitleUrl = subtitleUrl;
            }

            public Builder(String url) {
                this.url = url;
            }

            /**
             * Unlike the copy constructor this copies the bundle and metadata objects, so edits to
             * the new item's metadata do not affect the source. A null source metadata becomes an
             * object with all fields unset.
             */
            public Builder(@NonNull MediaInfos infos) {
                this.url = infos.url;
                this.subtitleUrl = infos.subtitleUrl;
                this.mediaObject = infos.mediaObject;
                this.needsSeek = infos.needsSeek;
                this.startPosition = infos.startPosition;
                this.playInBackground = infos.playInBackground;
                this.isLocal = infos.isLocal;
                this.playbackSpeed = infos.playbackSpeed;
                this.playerView = infos.playerView;
                this.customNotification = infos.customNotification;
                this.userAgent = infos.userAgent;
                this.icyMetaDataListener = infos.icyMetaDataListener;
                this.playerControlView = infos.playerControlView;
                this.analyticsListener = infos.analyticsListener;
                this.tag = infos.tag;
                this.playBundle = infos.playBundle != null ? new Bundle(infos.playBundle) : null;
                this.mediaActionReceiver = infos.mediaActionReceiver;
                this.mediaMetadata = new MediaMetadata(infos.mediaMetadata);
                this.mediaNotificationBuilder = infos.mediaNotificationBuilder;
                this.showNotificationSeekbar = infos.showNotificationSeekbar;
                this.playPositionUnixTimestamp = infos.playPositionUnixTimestamp;
                this.maxBitrate = infos.maxBitrate;
                this.hidePrevNextButtons = infos.hidePrevNextButtons;
                this.hideFastFwdAndRewindButtons = infos.hideFastFwdAndRewindButtons;
                this.setNotificationPauseForLiveStreams = infos.setNotificationPauseForLiveStreams;
                this.isAdSpot = infos.isAdSpot;
            }

            public MediaInfos build() {

                // Throws IllegalStateException for a null or empty URL.
                if (StringUtils.isEmpty(this.url)) {
                    throw new IllegalStateException("Media Playback URL cannot be empty!");
                }

                return new MediaInfos(this);
            }

            @Deprecated
            public Builder playInBackground(boolean playInBackground) {
                this.playInBackground = playInBackground;
                return this;
            }

            public Builder videoPlayerView(PlayerView videoPlayerView) {
                this.playerView = videoPlayerView;
                return this;
            }

            @OptIn(markerClass = UnstableApi.class)
            public Builder setPlayerControlView(PlayerControlView playerControlView) {
                this.playerControlView = playerControlView;
                return this;
            }

            public Builder setIcyMetaDataListener(IcyMetaDataListener icyMetaDataListener) {
                this.icyMetaDataListener = icyMetaDataListener;
                return this;
            }

            /**
             * Start offset in milliseconds; positive values are passed to setMediaItem for single
             * items, and values of 0 or more become a clipping start for playlist items.
             */
            public Builder startPosition(int startPosition) {
                this.startPosition = startPosition;
                return this;
            }

            public Builder setUserAgent(String userAgent) {
                this.userAgent = userAgent;
                return this;
            }

            public Builder setUrl(String url) {
                this.url = url;
                return this;
            }

            public Builder mediaObject(MediaDataObject mediaObject) {
                this.mediaObject = mediaObject;
                return this;
            }

            /**
             * Must be true for any seek, resume-position or wall-clock seek handling to apply.
             */
            public Builder needsSeek(boolean needsSeek) {
                this.needsSeek = needsSeek;
                return this;
            }

            public Builder isLocal(boolean local) {
                this.isLocal = local;
                return this;
            }

            public Builder playbackSpeed(float speed) {
                this.playbackSpeed = speed;
                return this;
            }

            public Builder tag(String tag) {
                this.tag = tag;
                return this;
            }

            public Builder setMediaActionReceiver(Class mediaActionReceiver) {
                this.mediaActionReceiver = mediaActionReceiver;
                return this;
            }

            public Builder setMediaMetadata(MediaMetadata mediaMetadata) {
                this.mediaMetadata = mediaMetadata;
                return this;
            }

            public Builder customNotification(Notification customNotification) {
                this.customNotification = customNotification;
                return this;
            }

            public Builder setMediaNotificationBuilder(NotificationCompat.Builder mediaNotificationBuilder) {
                this.mediaNotificationBuilder = mediaNotificationBuilder;
                return this;
            }

            public Builder setShowNotificationSeekbar(boolean showNotificationSeekbar) {
                this.showNotificationSeekbar = showNotificationSeekbar;
                return this;
            }

            public Builder setAnalyticsListener(AnalyticsListener analyticsListener) {
                this.analyticsListener = analyticsListener;
                return this;
            }

            public Builder setPlayBundle(Bundle playBundle) {
                this.playBundle = playBundle;
                return this;
            }

            public Builder setIsAdSpot(boolean isAdSpot) {
                this.isAdSpot = isAdSpot;
                return this;
            }

            /**
             * Absolute wall-clock time in ms at which a live window should start playing; it is
             * converted to an offset from the window start when applied.
             */
            public Builder setPlayPositionUnixTimestamp(long playPositionUnixTimestamp) {
                this.playPositionUnixTimestamp = playPositionUnixTimestamp;
                return this;
            }

            /**
             * Cap in bits per second, applied only when positive and the active network is
             * cellular or metered.
             */
            public Builder setMaxBitrate(int bitRate) {
                this.maxBitrate = bitRate;
                return this;
            }

            public Builder setHidePrevNextButtons(boolean hide) {
                this.hidePrevNextButtons = hide;
                return this;
            }

            public Builder setHideFastFwdAndRewindButtons(boolean hide) {
                this.hideFastFwdAndRewindButtons = hide;
                return this;
            }

            public Builder setNotificationPauseForLiveStreams(boolean setNotificationPauseForLiveStreams) {
                this.setNotificationPauseForLiveStreams = setNotificationPauseForLiveStreams;
                return this;
            }
        }

        public long getTrackDuration() {
            return this.trackDuration;
        }

        public long getPlayProgressPosition() {
            return this.playProgressPos;
        }

        public boolean isAdSpot() {
            return this.isAdSpot;
        }

        public MediaDataObject getMediaObject() {
            return this.mediaObject;
        }

        public Notification getCustomNotification() {
            return customNotification;
        }

        public Bundle getPlayBundle() {
            return playBundle;
        }

        public MediaMetadata getMediaMetadata() {
            return mediaMetadata;
        }

        public String getTag() {
            return tag;
        }

        @OptIn(markerClass = UnstableApi.class)
        public PlayerControlView getPlayerControlView() {
            return playerControlView;
        }

        public float getPlaybackSpeed() {
            return playbackSpeed;
        }

        /**
         * Ignores empty URLs. Only MediaItems built afterwards use the new URL; items already
         * handed to the player keep the URI they were built with.
         */
        public void updateUrl(String newUrl) {

            if (StringUtils.isNotEmpty(newUrl)) {
                this.url = newUrl;
            }
        }

        public void setCustomNotification(Notification notification) {
            this.customNotification = notification;
        }

        public boolean showNotificationSeekbar() {
            return showNotificationSeekbar;
        }

        public NotificationCompat.Builder getMediaNotificationBuilder() {
            return mediaNotificationBuilder;
        }

        public void setMediaNotificationBuilder(NotificationCompat.Builder mediaNotificationBuilder) {
            this.mediaNotificationBuilder = mediaNotificationBuilder;
        }

        public void setMediaMetadata(MediaMetadata mediaMetadata) {
            this.mediaMetadata = mediaMetadata;
        }

        public int getStartPosition() {
            return startPosition;
        }

        public long getPlayPositionUnixTimestamp() {
            return this.playPositionUnixTimestamp;
        }

        public int getMaxBitrate() {
            return this.maxBitrate;
        }

        public void setMaxBitrate(int maxBitrate) {
            this.maxBitrate = maxBitrate;
        }

        @Override
        @NonNull
        public String toString() {

            // Short debug form holding only the URL and needsSeek.
            return url + " | " + needsSeek + " | ";
        }

        public Class getMediaActionReceiver() {
            return mediaActionReceiver;
        }

        public String getUserAgent() {
            return this.userAgent;
        }

        /**
         * Builder seeded from this item, with copied bundle and metadata; building yields a new
         * item with a new id.
         */
        public Builder newBuilder() {
            return new Builder(this);
        }

        public PlayerView getView() {
            return playerView;
        }

        public void setStartPosition(int startPosition) {
            this.startPosition = startPosition;
        }

        public void setPlayPositionUnixTimestamp(long unixTimestamp) {
            this.playPositionUnixTimestamp = unixTimestamp;
        }

        public String getSubtitleUrl() {
            return this.subtitleUrl;
        }

        public boolean playInBackground() {
            return playInBackground;
        }

    }

    /**
     * Mutable display metadata. albumArt is what is shown, fallbackAlbumArt replaces it when it is
     * null, and isBitmapFallback marks that the real cover from coverURL is still missing, which
     * makes onMediaItemTransition fetch it.
     */
    public static class MediaMetadata {
        public String title;
        public String artist;
        public Bitmap albumArt;
        public Bitmap fallbackAlbumArt;
        public String coverURL;
        public boolean isBitmapFallback;

        public MediaMetadata() {

        }

        /**
         * Forms without a separate fallback use the given cover as its own fallback.
         */
        public MediaMetadata(String title, String artist, Bitmap cover) {
            this.title = title;
            this.artist = artist;
            this.albumArt = cover;
            this.fallbackAlbumArt = cover;
            this.coverURL = null;
            this.isBitmapFallback = false;
        }

        public MediaMetadata(String title, String artist, String coverUrl, Bitmap albumArt) {
            this.title = title;
            this.artist = artist;
            this.albumArt = albumArt;
            this.fallbackAlbumArt = albumArt;
            this.coverURL = coverUrl;
            this.isBitmapFallback = false;
        }


        public MediaMetadata(String title, String artist, String coverUrl, Bitmap albumArt, boolean isBitmapFallback) {
            this.title = title;
            this.artist = artist;
            this.albumArt = albumArt;
            this.fallbackAlbumArt = albumArt;
            this.coverURL = coverUrl;
            this.isBitmapFallback = isBitmapFallback;
        }

        public MediaMetadata(String title, String artist, String coverUrl, Bitmap albumArt, Bitmap fallback) {
            this.title = title;
            this.artist = artist;
            this.albumArt = albumArt;
            this.fallbackAlbumArt = fallback;
            this.coverURL = coverUrl;
            this.isBitmapFallback = false;
        }

        public MediaMetadata(String title, String artist, String coverUrl, Bitmap albumArt, Bitmap fallback, boolean isBitmapFallback) {
            this.title = title;
            this.artist = artist;
            this.albumArt = albumArt;
            this.fallbackAlbumArt = fallback;
            this.coverURL = coverUrl;
            this.isBitmapFallback = isBitmapFallback;
        }

        // copy constructor
        public MediaMetadata(MediaMetadata other) {

            // A null source leaves every field unset instead of throwing.
            if (other == null) {
                return;
            }

            this.title = other.title;
            this.artist = other.artist;
            this.albumArt = other.albumArt;
            this.fallbackAlbumArt = other.fallbackAlbumArt;
            this.coverURL = other.coverURL;
            this.isBitmapFallback = other.isBitmapFallback;
        }

        /**
         * Texts and URL compare case-insensitively, bitmaps by reference. Example: titles Song and
         * SONG with the same bitmap object are equal, while two decodes of the same image are not.
         */
        public boolean isEqual(MediaMetadata metadata) {
            return StringUtils.equalsIgnoreCase(title, metadata.title) && StringUtils.equalsIgnoreCase(artist, metadata.artist) && StringUtils.equalsIgnoreCase(coverURL, metadata.coverURL) && this.isBitmapFallback == metadata.isBitmapFallback && this.albumArt == metadata.albumArt && this.fallbackAlbumArt == metadata.fallbackAlbumArt;
        }
    }

    /**
     * Lets bound clients choose the KonsolePlayer that session callbacks, media buttons and focus
     * handling act through; a custom player replaces the default one until reset.
     */
    public class LocalBinder extends Binder {

        private KonsolePlayer customPlayer;
        /**
         * Created together with the binder and kept for the service's lifetime.
         */
        private final KonsolePlayer defaultPlayer = new KonsoleMediaPlayer(ExoPlayerService.this);

        LocalBinder() {
        }

        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }

        @NonNull
        public KonsolePlayer getDefaultPlayer() {
            return this.defaultPlayer;
        }

        @NonNull
        public KonsolePlayer getPlayer() {

            if (this.customPlayer != null) {
                return this.customPlayer;
            }

            return defaultPlayer;
        }

        public void resetToDefaultPlayer() {
            this.customPlayer = null;
        }

        /**
         * Same effect as resetToDefaultPlayer; called from onDestroy.
         */
        public void clean() {
            this.customPlayer = null;
        }

        public void setPlayer(KonsolePlayer player) {
            this.customPlayer = player;
        }
    }

    /**
     * Resolves to the two-argument overload with playerCompleted false, so this sends
     * updateControls true and no completion.
     */
    private void sendPlayerStateBroadcastToAppReceiver(String recentMediaItemId) {
        sendPlayerStateBroadcastToAppReceiver(false, recentMediaItemId);
    }

    /**
     * Sends an explicit, package-restricted broadcast describing the player to the current item's
     * receiver class. Nothing is sent without a current item, a receiver class or a player, and
     * any exception while building or sending is printed and swallowed.
     */
    private void sendPlayerStateBroadcastToAppReceiver(boolean updateControls, String recentMediaItemId, boolean dontUpdateProgressAndNotification, boolean playerCompleted) {
        if (this.mCurrentMediaInfos == null || this.mCurrentMediaInfos.mediaActionReceiver == null || this.player == null) {
            // cant send infos
            return;
        }

        try {
            Intent updateIntent = new Intent(getApplicationContext(), this.mCurrentMediaInfos.mediaActionReceiver);
            updateIntent.setAction(ExoPlayerService.ACTION_UPDATE_NOTIFICATION_METADATA);

            if (this.mCurrentMediaInfos.playBundle != null) {
                updateIntent.putExtras(this.mCurrentMediaInfos.playBundle);
            }

            boolean liveStream = player.isCurrentMediaItemLive();

            // Positions come from getCurrentPosition and getDuration, which measure in the period,
            // not the clipped window.
            updateIntent.putExtra("playbackPos", getCurrentPosition());
            updateIntent.putExtra("playbackLen", getDuration());
            updateIntent.putExtra("isLive", liveStream);
            updateIntent.putExtra("canSeek", canSeek());
            updateIntent.putExtra("isPlaying", player.isPlaying());
            updateIntent.putExtra("isCompleted", playerCompleted);

            // hasPlaylist is true only for two or more items.
            if (player.getMediaItemCount() > 1) {
                updateIntent.putExtra("hasPlaylist", true);
            } else {
                updateIntent.putExtra("hasPlaylist", false);
            }

            updateIntent.putExtra("updateControls", updateControls);

            // The wall-clock position is added for live items only.
            if (liveStream) {
                updateIntent.putExtra("currentPosInUnixMs", getCurrentPositionInUnixTimeMs());
            }

            if (updateNotiAfterAudioFocus) {
                updateIntent.putExtra("updateNotiAfterAudioFocus", true);
                updateNotiAfterAudioFocus = false;
            }

            if (mediaSession != null) {
                updateIntent.putExtra("mediaSessionActive", mediaSession.isActive());
            }

            if (StringUtils.isNotEmpty(recentMediaItemId)) {
                updateIntent.putExtra("recentPlayedMediaItemId", recentMediaItemId);
            }

            // The suppression flag is honoured only while the player is idle.
            if (dontUpdateProgressAndNotification && player.getPlaybackState() == ExoPlayer.STATE_IDLE) {
                updateIntent.putExtra("dontUpdateProgressAndNotification", true);
            }

            // Completion overwrites the live readings with the snapshots stored on ENDED, since
            // putExtra replaces earlier values under the same keys.
            if (playerCompleted && mCurrentMediaInfos != null) {
                updateIntent.putExtra("playbackPos", mCurrentMediaInfos.getPlayProgressPosition());
                updateIntent.putExtra("playbackLen", mCurrentMediaInfos.getTrackDuration());
            }

            updateIntent.setPackage(getPackageName());
            sendBroadcast(updateIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload used by the completion path and by the one-argument form; it always sends
     * updateControls true.
     */
    private void sendPlayerStateBroadcastToAppReceiver(boolean playerCompleted, String recentMediaItemItem) {
        sendPlayerStateBroadcastToAppReceiver(true, recentMediaItemItem, false, playerCompleted);
    }

    /**
     * Applies the bitrate cap when the current item has a positive cap and the network is cellular
     * or metered, otherwise resets the selector to fresh default parameters. Example: a 64000 cap
     * on a metered network sets maxAudioBitrate 64000; after switching to unmetered Wi-Fi the
     * defaults return and the cap is lifted.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void updateTrackSelectorParameters() {

        if (mCurrentMediaInfos == null || this.player == null) {
            return;
        }

        if (this.defaultTrackSelector == null) {
            buildTrackSelector();
        }

        if (mCurrentMediaInfos != null && mCurrentMediaInfos.maxBitrate > 0 && (isActiveNetworkMobileData() || isActiveNetworkMetered())) {
            // Skips setParameters when the cap is already in place, so repeated network broadcasts
            // do not change the selection.
            if (this.defaultTrackSelector.getParameters().maxAudioBitrate != mCurrentMediaInfos.maxBitrate) {
                DefaultTrackSelector.Parameters.Builder builder = this.defaultTrackSelector.buildUponParameters();
                builder.setMaxAudioBitrate(mCurrentMediaInfos.maxBitrate);
                this.defaultTrackSelector.setParameters(builder);
            }
        } else {
            DefaultTrackSelector.Parameters.Builder builder = new DefaultTrackSelector.Parameters.Builder(this);
            this.defaultTrackSelector.setParameters(builder);
        }
    }

    /**
     * Creates a new selector whose initial parameters already carry the cap if it applies at
     * creation time.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void buildTrackSelector() {

        // initialize track selector to manage track bitrate for app
        this.defaultTrackSelector = new DefaultTrackSelector(this);

        DefaultTrackSelector.Parameters.Builder builder = new DefaultTrackSelector.Parameters.Builder(this);

        if (mCurrentMediaInfos != null && mCurrentMediaInfos.maxBitrate > 0 && (isActiveNetworkMobileData() || isActiveNetworkMetered())) {
            builder.setMaxAudioBitrate(mCurrentMediaInfos.maxBitrate);
        }

        this.defaultTrackSelector.setParameters(builder);
    }

    @OptIn(markerClass = UnstableApi.class)
    private void buildDefaultMediaSourceFactory() {

        String userAgent = null;

        if (mCurrentMediaInfos != null) {
            userAgent = mCurrentMediaInfos.getUserAgent();
        }

        // Falls back to the JVM's http.agent property when the item gives no user agent.
        if (StringUtils.isEmpty(userAgent)) {
            userAgent = System.getProperty("http.agent");
        }
        // init Media DataSourceFactory & MediaSourceFactory & DataSourceFactory
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        dataSourceFactory.setUserAgent(userAgent);

        // DefaultDataSource reads local, asset and content URIs itself and hands http and https to
        // the HTTP factory with the chosen user agent.
        DefaultDataSource.Factory defaultDataSourceFactory = new DefaultDataSource.Factory(this, dataSourceFactory);

        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(defaultDataSourceFactory);
        this.defaultMediaSourceFactory = mediaSourceFactory;
    }

    /**
     * Maps session transport controls onto the binder's current KonsolePlayer, so a custom player
     * set on the binder receives them instead of the service.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlay() {

            // Starts playback, then asks the player to enter the foreground.
            mBinder.getPlayer().play();
            mBinder.getPlayer().startForegroundService();

            super.onPlay();
        }

        @Override
        public void onPause() {

            // Live streams are stopped on pause unless the item asks for a real pause.
            if (isLiveStream() && mCurrentMediaInfos != null && !mCurrentMediaInfos.setNotificationPauseForLiveStreams) {
                // callbacks are done in stop()
                mBinder.getPlayer().stop();
            } else {
                // callbacks are done in pause()
                mBinder.getPlayer().pause();
            }
            super.onPause();
        }

        @Override
        public void onSkipToNext() {

            mBinder.getPlayer().playNext();
            super.onSkipToNext();
        }

        @Override
        public void onSkipToPrevious() {

            mBinder.getPlayer().playPrevious();
            super.onSkipToPrevious();
        }

        @Override
        public void onFastForward() {

            // leave foreground state while not playing
            if (!isPlaying()) {
                stopForeground(false);
            }

            // Seek step from the same resource as the player's seek increments; skipped when the
            // player reports no seeking.
            int seekValue = getResources().getInteger(R.integer.player_rel_seek_default);
            if (mBinder.getPlayer().canSeek()) {
                mBinder.getPlayer().seek(true, seekValue);
            }

            super.onFastForward();
        }

        @Override
        public void onRewind() {

            // leave foreground state while not playing
            if (!isPlaying()) {
                stopForeground(false);
            }

            int seekValue = getResources().getInteger(R.integer.player_rel_seek_default);
            if (mBinder.getPlayer().canSeek()) {
                // Rewind passes a negative offset with isForward true.
                mBinder.getPlayer().seek(true, -seekValue);
            }

            super.onRewind();
        }

        @Override
        public void onStop() {

            mBinder.getPlayer().stop();
            super.onStop();
        }

        @Override
        public void onSeekTo(long pos) {

            // Passes the target position, cast to int, with isForward false.
            mBinder.getPlayer().seek(false, (int) pos);
            super.onSeekTo(pos);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {

            // called from MediaControllerCompat.TransportControls.sendCustomAction(action, extras)
            if (StringUtils.equalsIgnoreCase(action, CUSTOM_ACTION_FAST_FWD)) {
                onFastForward();
            } else if (StringUtils.equalsIgnoreCase(action, CUSTOM_ACTION_REWIND)) {
                onRewind();
            }

            super.onCustomAction(action, extras);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
        }

        @Override
        public void onPrepare() {
            super.onPrepare();
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

            String action = mediaButtonEvent.getAction();
            KeyEvent ev = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (ev != null) {
                int keyCode = ev.getKeyCode();
            }

            // super dispatches recognised media keys to the callbacks above.
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
    }

    /**
     * Stores new metadata on the current item and, unless it equals the old one, pushes it to the
     * session. A null albumArt is replaced by the fallback on the passed object itself before
     * comparing.
     */
    public void updateMetadataForCurrentMediaInfos(MediaMetadata metadata) {

        if (this.player == null || this.mCurrentMediaInfos == null || metadata == null) {
            return;
        }

        MediaMetadata oldMetaData = this.mCurrentMediaInfos.getMediaMetadata();

        // if albumArt is null, use fallbackArt
        if (metadata.albumArt == null) {
            metadata.albumArt = metadata.fallbackAlbumArt;
        }

        // Equal metadata is still stored, so the item holds the newest object, but the session is
        // not touched.
        if (oldMetaData != null && oldMetaData.isEqual(metadata)) {
            this.mCurrentMediaInfos.setMediaMetadata(metadata);
            return;
        }

        this.mCurrentMediaInfos.setMediaMetadata(metadata);

        this.setMediaSessionMetadata(metadata.title, metadata.artist, metadata.albumArt, canSeek());
    }

    private void setSessionToken(MediaSessionCompat.Token token) {
        if (token == null) {
            throw new IllegalArgumentException("Session token may not be null.");
        }
        mSessionToken = token;
    }

    /**
     * Publishes title, artist, cover and duration to the session; does nothing without a session
     * or current item.
     */
    private void setMediaSessionMetadata(String title, String artist, Bitmap cover, boolean canSeek) {

        if (mediaSession == null || mCurrentMediaInfos == null) {
            return;
        }

        if (mMediaMetadataBuilder == null) {
            mMediaMetadataBuilder = new MediaMetadataCompat.Builder();
        }
        // add metadata for metadata updates on lockscreens
        mMediaMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist).putString(MediaMetadataCompat.METADATA_KEY_TITLE, title).putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title).putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artist);

        if (cover != null) {
            // displayed on the lockscreen background
            // or as album icon
            mMediaMetadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, cover);
            mMediaMetadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, cover);
            mMediaMetadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, cover);
        }

        // A real duration is published only when seekable and the seekbar is enabled for the item.
        if (canSeek && mCurrentMediaInfos.showNotificationSeekbar) {
            mMediaMetadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDuration());
        } else {
            // no duration: hides the seekbar
            mMediaMetadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1);
        }
        mediaSession.setMetadata(mMediaMetadataBuilder.build());
    }

    /**
     * Builds a complete playback state from scratch each call, so actions and custom actions
     * reflect the present item and never accumulate.
     */
    private void setMediaSessionPlaybackState(int state) {
        if (mediaSession == null || mCurrentMediaInfos == null) {
            return;
        }

        long currentPos = -1;
        // Position -1 stands for unknown when the seekbar is disabled or no player exists.
        if (player != null && getDuration() >= 0 && mCurrentMediaInfos.showNotificationSeekbar) {
            currentPos = getCurrentPosition();
        }

        boolean liveStream = isLiveStream();
        boolean canSeek = canSeek();

        // available actions
        long potentialActions = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP;

        // Skip actions need at least two items and must not be hidden by the item.
        if (!mCurrentMediaInfos.hidePrevNextButtons && player != null && player.getMediaItemCount() > 1) {
            potentialActions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }

        // ACTION_SEEK_TO lets the session seekbar be dragged.
        if (canSeek && mCurrentMediaInfos.needsSeek && mCurrentMediaInfos.showNotificationSeekbar) {
            potentialActions |= PlaybackStateCompat.ACTION_SEEK_TO;
        }

        mPlaybackStateBuilder = new PlaybackStateCompat.Builder();
        // Speed defaults to 1 without a player; otherwise the session reports the player's actual
        // speed.
        float currentSpeed = 1.f;

        if (player != null) {
            currentSpeed = player.getPlaybackParameters().speed;
        }

        mPlaybackStateBuilder.setState(state, currentPos, currentSpeed);

        // Fast forward and rewind, as actions and as custom buttons, are offered for seekable
        // non-live media only.
        if (canSeek && !liveStream) {
            // add fast forward and rewind buttons
            potentialActions |= PlaybackStateCompat.ACTION_FAST_FORWARD | PlaybackStateCompat.ACTION_REWIND;
            mPlaybackStateBuilder.addCustomAction(new PlaybackStateCompat.CustomAction.Builder(CUSTOM_ACTION_REWIND, "Rewind", R.drawable.ic_notification_skip_back).build());
            mPlaybackStateBuilder.addCustomAction(new PlaybackStateCompat.CustomAction.Builder(CUSTOM_ACTION_FAST_FWD, "Forward", R.drawable.ic_notification_skip_for).build());
        }

        mPlaybackStateBuilder.setActions(potentialActions);
        mediaSession.setPlaybackState(mPlaybackStateBuilder.build());
    }

    /**
     * Republishes the last built playback state and pings the receiver class so it can redraw its
     * notification.
     */
    private void updateMediaSessionPlaybackState() {

        if (mediaSession == null || mCurrentMediaInfos == null || mPlaybackStateBuilder == null) {
            return;
        }

        // send Broadcast to Notification
        if (mCurrentMediaInfos.mediaActionReceiver != null) {
            Intent updateIntent = new Intent(getApplicationContext(), mCurrentMediaInfos.mediaActionReceiver);
            updateIntent.setAction(ACTION_UPDATE_NOTIFICATION);
            updateIntent.setPackage(getPackageName());
            sendBroadcast(updateIntent);
        }

        mediaSession.setPlaybackState(mPlaybackStateBuilder.build());
    }

    public boolean getPlayWhenReady() {
        return player != null && player.getPlayWhenReady();
    }

    /**
     * -1 without a player, otherwise a Player.STATE_* constant.
     */
    public int getPlaybackState() {
        if (player == null) {
            return -1;
        }
        return player.getPlaybackState();
    }

    public PlayerTimelineListener getPlayerTimelineListener() {
        return mPlayerTimelineListener;
    }

    public void setPlayerTimelineListener(PlayerTimelineListener listener) {
        this.mPlayerTimelineListener = listener;
    }

    public void removePlayerTimelineListener() {
        this.mPlayerTimelineListener = null;
    }

    public void setNewCustomPlayer(KonsolePlayer player) {
        this.getServiceBinder().setPlayer(player);
    }

    public void resetToDefaultPlayer() {
        this.getServiceBinder().resetToDefaultPlayer();
    }

    @NonNull
    public ExoPlayerService.LocalBinder getServiceBinder() {
        return this.mBinder;
    }

    @NonNull
    public KonsolePlayer getKonsolePlayer() {
        return this.getServiceBinder().getPlayer();
    }

    @NonNull
    public KonsolePlayer getDefaultPlayer() {
        return this.getServiceBinder().getDefaultPlayer();
    }

    /**
     * Duration in milliseconds: 0 without an item or player, while idle, or with an empty
     * timeline. Items without a clipping start, and windows that begin at the start of their
     * period, report the player's duration; otherwise the duration of the current period is
     * returned, matching the period-based positions of getCurrentPosition.
     */
    public long getDuration() {
        if (mCurrentMediaInfos != null && this.player != null && player.getPlaybackState() != Player.STATE_IDLE) {

            Timeline currentTimeline = player.getCurrentTimeline();
            if (currentTimeline == null || currentTimeline.isEmpty()) {
                return 0;
            }

            // without a start position always return the player duration
            MediaItem mediaItem = player.getCurrentMediaItem();
            if (mediaItem != null && mediaItem.clippingConfiguration.startPositionMs <= 0) {
                return player.getDuration();
            }

            Timeline.Period currentPeriod = currentTimeline.getPeriod(player.getCurrentPeriodIndex(), new Timeline.Period());
            Timeline.Window window = currentTimeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());
            if (window.getPositionInFirstPeriodUs() <= 0) {
                return player.getDuration();
            }

            if (currentPeriod != null) {
                return currentPeriod.getDurationMs();
            }
        }
        return 0;
    }

    /**
     * Buffered position measured in the period: -1 without a current item, 0 when idle or unknown.
     */
    @OptIn(markerClass = UnstableApi.class)
    public long getBufferedPosition() {

        if (mCurrentMediaInfos == null) {
            // no media set
            return -1;
        }

        if (this.player != null && player.getPlaybackState() != Player.STATE_IDLE) {
            Timeline currentTimeline = player.getCurrentTimeline();
            if (currentTimeline == null || currentTimeline.isEmpty()) {
                return 0;
            }

            Timeline.Period currentPeriod = currentTimeline.getPeriod(player.getCurrentPeriodIndex(), new Timeline.Period());
            Timeline.Window currentWindow = currentTimeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());
            long playerPosition = player.getBufferedPosition();

            // get the real position in period
            Pair<Object, Long> windowPositionInFirstPeriod = currentTimeline.getPeriodPositionUs(currentWindow, currentPeriod, player.getCurrentMediaItemIndex(), Util.msToUs(playerPosition));

            // For a single-period window the period position is the window position plus the
            // window's offset into the period. Example: offset 30000 and buffered window position
            // 10000 give 40000.
            if (windowPositionInFirstPeriod != null) {
                return Util.usToMs(windowPositionInFirstPeriod.second);
            }
        }
        return 0;
    }

    /**
     * Replaces the player's items with one MediaItem per playlist entry; an empty list leaves the
     * player's current items in place.
     */
    private void createMediaItemListAndSetToPlayer() {
        if (player != null && mCurrentMediaInfosPlaylist != null) {

            List<MediaItem> playlistItems = new ArrayList<>();

            for (MediaInfos mediaInfo : mCurrentMediaInfosPlaylist) {
                MediaItem builded = buildMediaItem(mediaInfo);
                playlistItems.add(builded);
            }

            if (playlistItems.size() > 0) {
                player.setMediaItems(playlistItems);
            }
        }
    }

    /**
     * Returns a copy, so callers cannot change the mirror.
     */
    public List<MediaInfos> getCurrentMediaInfosList() {
        return new ArrayList<>(mCurrentMediaInfosPlaylist);
    }

    /**
     * Returns null for an empty URL. The tag carries the MediaInfos and the media id its
     * mediaInfoId, which is how callbacks and getters map items back.
     */
    private MediaItem buildMediaItem(MediaInfos mediaInfo, boolean withStartMs) {

        if (StringUtils.isEmpty(mediaInfo.url)) {
            return null;
        }

        MediaItem.Builder builder = new MediaItem.Builder().setUri(mediaInfo.url).setTag(mediaInfo).setMediaId(mediaInfo.mediaInfoId);

        // Clipping applies for start positions of 0 or more and is relative to the live window;
        // the start itself is set only when withStartMs is true.
        if (mediaInfo.startPosition >= 0) {

            MediaItem.ClippingConfiguration.Builder clipBuilder = new MediaItem.ClippingConfiguration.Builder();
            clipBuilder.setRelativeToLiveWindow(true);

            if (withStartMs) {
                clipBuilder.setStartPositionMs(mediaInfo.startPosition);
            }
            builder.setClippingConfiguration(clipBuilder.build());
        }

        // Only the title is forwarded to the player's own metadata.
        if (mediaInfo.mediaMetadata != null) {
            androidx.media3.common.MediaMetadata metadata = new androidx.media3.common.MediaMetadata.Builder().setTitle(mediaInfo.mediaMetadata.title).build();
            builder.setMediaMetadata(metadata);
        }

        if (StringUtils.isNotEmpty(mediaInfo.subtitleUrl)) {
            MediaItem.SubtitleConfiguration subtitleConfiguration = getSubtitleConfiguration(mediaInfo.subtitleUrl);
            builder.setSubtitleConfigurations(Collections.singletonList(subtitleConfiguration));
        }

        MediaItem builded = builder.build();
        return builded;
    }

    private MediaItem buildMediaItem(MediaInfos mediaInfo) {
        return buildMediaItem(mediaInfo, true);
    }

    /**
     * Guesses the subtitle MIME type from the last three characters of the final path segment.
     * Example: a URL ending in en.vtt gives vtt and text/vtt, while movie.srt or any other ending
     * gives application/x-subrip.
     */
    private MediaItem.SubtitleConfiguration getSubtitleConfiguration(String subtitleUrl) {

        String potentialExt = subtitleUrl.substring(subtitleUrl.lastIndexOf('/') + 1);
        String ext = StringUtils.right(potentialExt, 3);

        String mimeType = "application/x-subrip";
        if (ext.equalsIgnoreCase("vtt")) {
            mimeType = "text/vtt";
        }

        MediaItem.SubtitleConfiguration subtitle = new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitleUrl)).setMimeType(mimeType).build();

        return subtitle;
    }

    /**
     * Linear search of the playlist mirror by mediaInfoId; null for a null id or no match.
     */
    public MediaInfos getMediaInfos(String mediaInfoId) {

        if (mediaInfoId == null) {
            return null;
        }

        for (MediaInfos mediaInfos : mCurrentMediaInfosPlaylist) {
            if (StringUtils.equals(mediaInfos.mediaInfoId, mediaInfoId)) {
                return mediaInfos;
            }
        }

        return null;
    }

    /**
     * Null once the session has been released.
     */
    public MediaSessionCompat.Token getMediaSessionToken() {
        if (this.mediaSession == null) {
            return null;
        }

        return mSessionToken;
    }

    /**
     * Built from the player's item tags, so it follows the player's order after moves; null
     * without a player.
     */
    public List<MediaInfos> getPlaylistQueue() {

        if (player == null) {
            return null;
        }

        int count = player.getMediaItemCount();
        List<MediaInfos> mediaInfoList = new ArrayList<>();

        for (int i = 0; i <= count - 1; i++) {

            MediaItem item = player.getMediaItemAt(i);
            if (item != null && item.localConfiguration != null) {
                mediaInfoList.add((MediaInfos) item.localConfiguration.tag);
            }
        }

        return mediaInfoList;
    }

    public MediaInfos getPlaylistItemAt(int idx) {

        if (player == null || idx < 0 || idx >= player.getMediaItemCount()) {
            return null;
        }

        MediaItem item = player.getMediaItemAt(idx);
        if (item != null && item.localConfiguration != null) {
            return (MediaInfos) item.localConfiguration.tag;
        }

        return null;
    }

    /**
     * Jumps to a playlist entry and starts it. The current item's progress is snapshotted if it
     * was playing, the target's progress restarts at its start position, and the player is
     * prepared and moved to the entry's default position; onMediaItemTransition then makes the
     * entry current.
     */
    public void startSpecificPlaylistItem(int idx) {

        if (player == null || idx < 0 || idx > player.getMediaItemCount() - 1) {
            return;
        }

        MediaItem item = player.getMediaItemAt(idx);
        if (item != null && item.localConfiguration != null && (MediaInfos) item.localConfiguration.tag != null) {

            boolean wasPlaying = player.isPlaying();
            if (wasPlaying && mCurrentMediaInfos != null) {
                mCurrentMediaInfos.playProgressPos = getCurrentPosition();
                mCurrentMediaInfos.trackDuration = getDuration();
            }
            MediaInfos infos = (MediaInfos) item.localConfiguration.tag;
            infos.playProgressPos = infos.getStartPosition();

            // Gives prepare() a current item when none exists; otherwise prepare would return
            // without preparing.
            if (mCurrentMediaInfos == null) {
                // player not started at the moment
                mCurrentMediaInfos = infos;
            }

            prepare();
            // Cleared because prepare() has just run, so a later preparePlayer does not prepare
            // again.
            playerNeedsPrepare = false;
            player.seekToDefaultPosition(idx);

            // A playing player keeps playing across the seek; an idle or paused one is started.
            if (!wasPlaying) {
                player.play();
            }


            // Same speed rule as preparePlayer: the entry's own speed only when above 1.
            float speed = infos.playbackSpeed > 1 ? infos.playbackSpeed : mPlayerConfig.getGlobalPlaybackSpeed();

            setPlaybackSpeedToPlayerAndMediaSession(speed);
            if (mediaSession != null) {
                mediaSession.setActive(true);
            }
        }
    }

    /**
     * True only for an existing index whose item carries a MediaInfos tag.
     */
    public boolean isStartPlaylistItemPossible(int idx) {

        if (player == null || idx < 0) {
            return false;
        }

        if (idx > player.getMediaItemCount() - 1) {
            return false;
        }

        MediaItem item = player.getMediaItemAt(idx);
        if (item != null && item.localConfiguration != null) {
            if (!(item.localConfiguration.tag instanceof MediaInfos)) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Removes the entry from the mirror by reference, since MediaInfos does not override equals,
     * and from the player at the same index.
     */
    public void removeFromPlaylist(int idx) {

        if (player == null || idx < 0 || idx >= player.getMediaItemCount()) {
            return;
        }

        MediaItem item = player.getMediaItemAt(idx);
        if (item != null && item.localConfiguration != null) {
            MediaInfos infos = (MediaInfos) item.localConfiguration.tag;
            mCurrentMediaInfosPlaylist.remove(infos);
            player.removeMediaItem(idx);
        }
    }

    /**
     * Moves the item in the player only; equal indexes and indexes at or beyond the count do
     * nothing.
     */
    public void movePlaylistItem(int from, int to) {

        if (from == to) {
            return;
        }

        if (player == null) {
            return;
        }

        int count = player.getMediaItemCount();

        if (from >= count || to >= count) {
            return;
        }

        player.moveMediaItem(from, to);
    }

    /**
     * Without a player the item starts a new one-entry playlist and becomes current, which also
     * creates the player; otherwise it is appended to both the mirror and the player.
     */
    public void addToPlaylistQueue(MediaInfos infos) {
        if (infos == null) {
            return;
        }


        if (player == null) {
            List<MediaInfos> infosPlaylist = new ArrayList<MediaInfos>();
            infosPlaylist.add(infos);
            setCurrentMediaInfos(infos, infosPlaylist);
            return;
        }

        mCurrentMediaInfosPlaylist.add(infos);

        MediaItem builded = buildMediaItem(infos);
        player.addMediaItem(builded);
    }

    public void addToPlaylistQueue(int index, MediaInfos infos) {

        if (infos == null || index < 0) {
            return;
        }

        // An index past the last mirror entry, for example 3 with three entries, or no player
        // replaces the whole playlist with this single item.
        if (player == null || index > mCurrentMediaInfosPlaylist.size() - 1) {
            List<MediaInfos> infosPlaylist = new ArrayList<MediaInfos>();
            infosPlaylist.add(infos);
            setCurrentMediaInfos(infos, infosPlaylist);
            return;
        }

        mCurrentMediaInfosPlaylist.add(index, infos);

        MediaItem builded = buildMediaItem(infos);
        player.addMediaItem(index, builded);
    }

    /**
     * Without a player the list becomes the playlist and its first entry the current item.
     */
    public void addToPlaylistQueue(List<MediaInfos> infosList) {

        if (infosList == null || infosList.size() == 0) {
            return;
        }

        if (player == null) {
            List<MediaInfos> copy = new ArrayList<>(infosList);
            setCurrentMediaInfos(infosList.get(0), copy);
            return;
        }

        mCurrentMediaInfosPlaylist.addAll(infosList);

        List<MediaItem> mediaItems = new ArrayList<>();
        for (MediaInfos infos : infosList) {
            MediaItem builded = buildMediaItem(infos);
            mediaItems.add(builded);
        }

        player.addMediaItems(mediaItems);
    }

    public void addToPlaylistQueue(int index, List<MediaInfos> infosList) {

        if (infosList == null || infosList.size() == 0) {
            return;
        }

        // Like the single-item version, an index past the last mirror entry replaces the playlist,
        // with the first list entry current.
        if (player == null || index > mCurrentMediaInfosPlaylist.size() - 1) {
            List<MediaInfos> copy = new ArrayList<>(infosList);
            setCurrentMediaInfos(infosList.get(0), copy);
            return;
        }

        mCurrentMediaInfosPlaylist.addAll(index, infosList);

        List<MediaItem> mediaItems = new ArrayList<>();
        for (MediaInfos infos : infosList) {
            MediaItem builded = buildMediaItem(infos);
            mediaItems.add(builded);
        }

        player.addMediaItems(index, mediaItems);
    }

    /**
     * Empties the player and the mirror but leaves the current item reference as it is.
     */
    public void clearPlaylistQueue() {

        if (player == null) {
            return;
        }

        player.clearMediaItems();
        mCurrentMediaInfosPlaylist.clear();
    }

    /**
     * Collects the live figures from one timeline lookup; all fields are -1 without a player or
     * timeline.
     */
    public LiveStreamData getCurrentLiveStreamData() {

        if (player == null) {
            return new LiveStreamData(-1L, -1L, -1L, -1l, -1l);
        }

        // get info about the current LiveStream
        Timeline currentTimeline = player.getCurrentTimeline();
        if (currentTimeline == null || currentTimeline.isEmpty()) {
            return new LiveStreamData(-1L, -1L, -1L, -1l, -1l);
        }

        Timeline.Window window = currentTimeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());
        long windowStartTime = window.windowStartTimeMs;
        long defaultLivePosition = window.getDefaultPositionMs();
        long currentLiveOffsetMs = player.getCurrentLiveOffset();

        // Both wall-clock values add a window-relative position to the window's start time.
        return new LiveStreamData(currentLiveOffsetMs, defaultLivePosition, window.getCurrentUnixTimeMs(), windowStartTime + player.getCurrentPosition(), windowStartTime + defaultLivePosition);
    }

    public long getCurrentStreamUnixTimeMs() {

        if (player == null) {
            return -1L;
        }

        // get info about the current LiveStream
        Timeline currentTimeline = player.getCurrentTimeline();
        if (currentTimeline == null || currentTimeline.isEmpty()) {
            return -1L;
        }

        Timeline.Window window = currentTimeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());

        return window.getCurrentUnixTimeMs();
    }

    public long getDefaultLivePosition() {

        if (player == null) {
            return -1L;
        }

        // get info about the current LiveStream
        Timeline currentTimeline = player.getCurrentTimeline();
        if (currentTimeline == null || currentTimeline.isEmpty()) {
            return -1L;
        }

        Timeline.Window window = currentTimeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());
        return window.getDefaultPositionMs();
    }

    public long getDefaultLivePositionUnixTimeMs() {

        if (player == null) {
            return -1L;
        }

        // get info about the current LiveStream
        Timeline currentTimeline = player.getCurrentTimeline();
        if (currentTimeline == null || currentTimeline.isEmpty()) {
            return -1L;
        }

        Timeline.Window window = currentTimeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());
        return window.windowStartTimeMs + window.getDefaultPositionMs();
    }

    /**
     * Position in milliseconds measured in the period rather than the clipped window; 0 without an
     * item, while idle or with an empty timeline. Example: a window starting 30000 ms into its
     * period with the player at 5000 returns 35000.
     */
    @OptIn(markerClass = UnstableApi.class)
    public long getCurrentPosition() {

        if (mCurrentMediaInfos != null && this.player != null && player.getPlaybackState() != Player.STATE_IDLE) {

            Timeline currentTimeline = player.getCurrentTimeline();
            if (currentTimeline == null || currentTimeline.isEmpty()) {
                return 0;
            }

            MediaItem currentItem = player.getCurrentMediaItem();

            // Items without a clipping start need no conversion.
            if (currentItem != null && currentItem.clippingConfiguration.startPositionMs <= 0) {
                return player.getCurrentPosition();
            }

            Timeline.Period currentPeriod = currentTimeline.getPeriod(player.getCurrentPeriodIndex(), new Timeline.Period());

            Timeline.Window currentWindow = currentTimeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());

            long playerPosition = player.getCurrentPosition();

            // get the real position in period
            Pair<Object, Long> windowPositionInFirstPeriod = currentTimeline.getPeriodPositionUs(currentWindow, currentPeriod, player.getCurrentMediaItemIndex(), Util.msToUs(playerPosition));

            if (windowPositionInFirstPeriod != null) {
                long currentPosMs = Util.usToMs((Long) windowPositionInFirstPeriod.second);

                return currentPosMs;
            }
        }
        return 0;
    }

    /**
     * Wall-clock position as window start plus player position; -1 without a player or timeline.
     */
    public long getCurrentPositionInUnixTimeMs() {

        if (this.player == null) {
            return -1;
        }

        // get info about the current LiveStream
        Timeline currentTimeline = player.getCurrentTimeline();
        if (currentTimeline == null || currentTimeline.isEmpty()) {
            return -1;
        }

        Timeline.Window window = currentTimeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());
        long windowStartTime = window.windowStartTimeMs;

        return windowStartTime + player.getCurrentPosition();
    }

    /**
     * Returns the window's current wall-clock time and the playing position's wall-clock time
     * together, or -1 for both.
     */
    public Pair<Long, Long> getCurrentStreamAndPositionUnixTimeMs() {

        if (this.player == null) {

            return new Pair<Long, Long>(-1L, -1L);
        }

        // get info about the current LiveStream
        Timeline currentTimeline = player.getCurrentTimeline();
        if (currentTimeline == null || currentTimeline.isEmpty()) {
            return new Pair<Long, Long>(-1L, -1L);
        }

        Timeline.Window window = currentTimeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());
        long windowStartTime = window.windowStartTimeMs;

        return new Pair<Long, Long>(window.getCurrentUnixTimeMs(), windowStartTime + player.getCurrentPosition());
    }

    public long getCurrentLiveOffset() {

        if (this.player != null) {
            return this.player.getCurrentLiveOffset();
        }
        return -1;
    }

    public void unregisterListener(ExoPlayerListener listener) {
        mExoPlayerListeners.remove(listener);
    }

    public void registerListener(ExoPlayerListener listener) {
        mExoPlayerListeners.add(listener);
    }

    /**
     * Only for live streams: a cap of 0 or below is stored as Integer.MIN_VALUE, meaning no cap,
     * and the selector is updated at once.
     */
    public void setMaxBitrateForCurrentStream(int maxBitrate) {

        if (mCurrentMediaInfos != null && this.player != null && isLiveStream()) {

            if (maxBitrate <= 0) {
                maxBitrate = Integer.MIN_VALUE;
            }

            mCurrentMediaInfos.setMaxBitrate(maxBitrate);

            updateTrackSelectorParameters();
        }
    }

    /**
     * Stores the global speed, clamped to at least 1, and applies a speed. When the current item
     * has its own speed above 1, that speed is reapplied only if the player differs, returning
     * false otherwise. Otherwise the argument itself is applied unclamped: setPlaybackSpeed(0.5)
     * stores 1.0 as global speed but plays at 0.5.
     */
    public boolean setPlaybackSpeed(float speed) {

        mPlayerConfig = new PlayerConfig.Builder().setGlobalPlaybackSpeed(speed).build();

        if (mCurrentMediaInfos != null && mCurrentMediaInfos.playbackSpeed > 1.f) {
            PlaybackParameters params = getPlaybackParameters();

            if (params != null && params.speed != mCurrentMediaInfos.playbackSpeed) {
                return setPlaybackSpeedToPlayerAndMediaSession(mCurrentMediaInfos.playbackSpeed);
            }

            return false;
        }

        return setPlaybackSpeedToPlayerAndMediaSession(speed);

    }

    /**
     * Changes pitch and keeps the current speed; false without a player.
     */
    public boolean setPlaybackPitch(float pitch) {

        if (this.player != null) {

            PlaybackParameters params = this.player.getPlaybackParameters();

            PlaybackParameters newParams = new PlaybackParameters(params.speed, pitch);
            this.player.setPlaybackParameters(newParams);
            return true;
        }
        return false;
    }

    @Nullable
    public PlaybackParameters getPlaybackParameters() {

        if (this.player != null) {
            return this.player.getPlaybackParameters();
        }
        return null;
    }

    public void pause() {

        pause(true, false);
    }

    public void pause(boolean stopForeGroundService) {
        pause(stopForeGroundService, false);
    }

    /**
     * Cancels a pending reconnect first so it cannot restart playback, pauses, and stores the
     * position as both resume point and progress. Focus is released unless a transient loss is
     * waiting to resume, and the foreground state is left only on request.
     */
    public void pause(boolean stopForeGroundService, boolean removeNotification) {

        retryHandler.removeMessages(1);

        if (this.player != null) {

            this.player.pause();

            if (mCurrentMediaInfos != null) {
                mCurrentMediaInfos.startPosition = (int) getCurrentPosition();
                mCurrentMediaInfos.playProgressPos = mCurrentMediaInfos.startPosition;
                mCurrentMediaInfos.trackDuration = getDuration();
            }

            ArrayList<ExoPlayerListener> tempListeners = new ArrayList<>(mExoPlayerListeners);
            for (ExoPlayerListener listener : tempListeners) {
                listener.onStreamPause();
            }

            abandonAudioFocus();

            if (stopForeGroundService) {
                stopForeground(removeNotification);
            }
        }
    }

    public void stop() {
        stop(true);
    }

    public void stop(boolean stopForeGroundService) {
        stop(stopForeGroundService, false);
    }

    /**
     * Like pause, but stops the player, marks it for preparation and forgets the playing item, so
     * the next play reloads the source.
     */
    public void stop(boolean stopForeGroundService, boolean removeNotification) {

        retryHandler.removeMessages(1);

        if (this.player != null) {

            if (mCurrentMediaInfos != null) {
                mCurrentMediaInfos.playProgressPos = getCurrentPosition();
                mCurrentMediaInfos.trackDuration = getDuration();
            }

            this.player.stop();
            playerNeedsPrepare = true;

            mPlayingMediaInfos = null;

            ArrayList<ExoPlayerListener> tempListeners = new ArrayList<>(mExoPlayerListeners);
            for (ExoPlayerListener listener : tempListeners) {
                listener.onStreamStop();
            }

            abandonAudioFocus();

            if (stopForeGroundService) {
                stopForeground(removeNotification);
            }
        }
    }

    private void stopForegroundService(boolean stopForeGroundService, boolean removeNotification) {
        if (stopForeGroundService) {
            stopForeground(removeNotification);
        }
    }

    public void enableDisableSubtitle(boolean enable) {
    }

    /**
     * Replaces the current item and the playlist mirror, creates the player if needed and hands it
     * the playlist. With an empty list the player keeps whatever items it had and prepare() later
     * sets the single item.
     */
    public void setCurrentMediaInfos(MediaInfos infos, List<MediaInfos> playlistDataList) {
        this.mCurrentMediaInfos = infos;
        mCurrentMediaInfosPlaylist.clear();

        if (playlistDataList != null && playlistDataList.size() > 0) {
            mCurrentMediaInfosPlaylist.addAll(playlistDataList);
        }

        // create a new Player with same data
        createExoPlayer();
        createMediaItemListAndSetToPlayer();
    }

    /**
     * Single-item form: the playlist mirror is emptied, so prepare() takes the single-item path.
     */
    public void setCurrentMediaInfos(MediaInfos infos) {

        List<MediaInfos> dataList = new ArrayList<>();
        setCurrentMediaInfos(infos, dataList);
        createExoPlayer();
    }

    /**
     * Replaces the playlist but leaves the current item; onMediaItemTransition updates it once the
     * player moves to an entry.
     */
    public void setCurrentMediaInfos(List<MediaInfos> playlistDataList) {
        mCurrentMediaInfosPlaylist.clear();

        if (playlistDataList != null && playlistDataList.size() > 0) {
            mCurrentMediaInfosPlaylist.addAll(playlistDataList);
        }

        // create a new Player with same data
        createExoPlayer();
        createMediaItemListAndSetToPlayer();
    }

    @Nullable
    public MediaInfos getCurrentMediaInfos() {
        return this.mCurrentMediaInfos;
    }

    /**
     * Builds a notification from the builder only when the item has none yet; the builder itself
     * is always stored and later used by startForeground.
     */
    public void updateNotificationBuilderForCurrentMediaInfos(NotificationCompat.Builder notificationBuilder) {

        if (mCurrentMediaInfos != null) {
            if (mCurrentMediaInfos.customNotification == null) {
                Notification notification = notificationBuilder.build();
                mCurrentMediaInfos.customNotification = notification;
            }

            mCurrentMediaInfos.setMediaNotificationBuilder(notificationBuilder);
        }
    }

    public void updateNotificationForCurrentMediaInfos(Notification notification) {

        if (mCurrentMediaInfos != null) {
            mCurrentMediaInfos.setCustomNotification(notification);
        }
    }

    public Pair<Integer, Boolean> getPreviousPlaybackState() {

        return new Pair<Integer, Boolean>(previousPlaybackState, previousPlayWhenReady);
    }

    /**
     * Requests permanent focus on the music stream; true only when granted. preparePlayer and the
     * ready resume path start nothing without it.
     */
    protected boolean requestAudioFocus() {
        return mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Keeps focus while playback waits to resume after a transient loss.
     */
    private void abandonAudioFocus() {

        if (!mWasPlayingWhenTransientLoss) {
            mAudioManager.abandonAudioFocus(this);
        }
    }

    /**
     * Reacts to focus changes by pausing, stopping, ducking or resuming through the binder's
     * current player, and reports the new state to the app receiver after losses.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Resumes only if a transient loss interrupted active playback; the flag is
                // cleared first so later pauses can release focus again.
                if (mWasPlayingWhenTransientLoss) {

                    mWasPlayingWhenTransientLoss = false;
                    mBinder.getPlayer().play();

                    updateNotiAfterAudioFocus = true;
                } else if (mVolumeWasLowered) {

                    mVolumeWasLowered = false;
                    // Restores by one step the system music volume that was lowered on duck.
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:

                // Permanent loss pauses seekable on-demand media and stops live or non-seekable
                // streams.
                if (getPlayingMediaInfos() != null && getPlayingMediaInfos().needsSeek && !isLiveStream()) {
                    // seekable media: only pause
                    mBinder.getPlayer().pause();
                } else {
                    // permanent loss: stop
                    mBinder.getPlayer().stop();
                }

                if (getCurrentPlaylistItem() != null) {
                    sendPlayerStateBroadcastToAppReceiver(getCurrentPlaylistItem().mediaInfoId);
                } else {
                    sendPlayerStateBroadcastToAppReceiver(null);
                }

                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                if (this.player != null) {
                    // Remembers whether audio was actually playing so regain resumes only in that
                    // case.
                    mWasPlayingWhenTransientLoss = this.player.isPlaying();

                    if (getPlayingMediaInfos() != null && getPlayingMediaInfos().needsSeek && !isLiveStream()) {
                        // Lost focus for a short time: pause and keep the service alive
                        mBinder.getPlayer().pause(false);
                    } else {
                        // Non-seekable or live media is stopped; the false argument keeps the
                        // service in the foreground.
                        mBinder.getPlayer().stop(false);
                    }

                    if (getCurrentPlaylistItem() != null) {
                        sendPlayerStateBroadcastToAppReceiver(getCurrentPlaylistItem().mediaInfoId);
                    } else {
                        sendPlayerStateBroadcastToAppReceiver(null);
                    }
                }

                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking lowers the device's music stream volume, not the player volume, and only
                // while the player is ready.
                if (this.player != null && this.player.getPlaybackState() == Player.STATE_READY) {
                    // Lost focus for a short time,
                    // but it's ok to keep playing
                    // at an attenuated level
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                    mVolumeWasLowered = true;
                }
                break;
        }
    }

    /**
     * Sets up listener lists, handlers, system services, the connectivity receiver, the media
     * session and the two in-app broadcast receivers. The lists are created here, so listener
     * registration has to come after onCreate.
     */
    @Override
    public void onCreate() {

        mExoPlayerListeners = new ArrayList<>();
        mCurrentMediaInfosPlaylist = new ArrayList<>();

        mAnalyticsListener = null;
        networkHandler = new Handler(Looper.getMainLooper());
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        this.connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        this.connectionReceiver = new NetworkConnectionReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(this.connectionReceiver, filter);

        this.listeners = new CopyOnWriteArrayList<>();

        mediaSession = new MediaSessionCompat(this, "ExoPlayerService");
        mediaSession.setMediaButtonReceiver(null);

        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setCallback(mediaSessionCallback);

        // set play state
        setMediaSessionPlaybackState(0);

        // Default configuration with global speed 1.
        mPlayerConfig = new PlayerConfig.Builder().build();

        // Both receivers are registered as not exported, so only broadcasts from this app reach
        // them.
        ContextCompat.registerReceiver(this, mMetadataReceiver, new IntentFilter(BROADCAST_ACTION_UPDATE_METADATA), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mPlayerControlReceiver, new IntentFilter(BROADCAST_ACTION_PAUSE_PLAYER), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Every bind gets the same binder; a Notification in the intent starts the foreground state
     * first.
     */
    @Override
    public @Nullable IBinder onBind(Intent intent) {

        if (intent != null && intent.getParcelableExtra(intentCustomNotificationKey) != null && intent.getParcelableExtra(intentCustomNotificationKey) instanceof Notification) {
            Notification notification = (Notification) intent.getParcelableExtra(intentCustomNotificationKey);
            this.startForeground(getCustomNotificationId(), notification);
        }
        return mBinder;
    }

    public static int getCustomNotificationId() {

        return ExoPlayerService.customNotificationId;
    }

    public boolean isLiveStream() {
        if (this.player == null) {
            return false;
        }

        return this.player.isCurrentMediaItemLive();
    }

    /**
     * Enters the foreground when an item is current, then passes the intent to
     * MediaButtonReceiver.handleIntent, which forwards media button key events to the session
     * callback. After onTaskRemoved released the session, handleKeyEvent handles the keys instead.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (mCurrentMediaInfos != null) {
            startForeground();
        }

        if (this.mediaSession != null) {
            MediaButtonReceiver.handleIntent(this.mediaSession, intent);
        } else {
            handleKeyEvent(intent);
        }


        // Returns Service's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This and the other unmodified overrides only forward to the Player.Listener defaults.
     */
    @Override
    public void onAudioAttributesChanged(@NonNull AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }

    @Override
    public void onCues(@NonNull CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onCues(@NonNull List<Cue> cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onDeviceInfoChanged(@NonNull DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onEvents(@NonNull Player player, @NonNull Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onAvailableCommandsChanged(@NonNull Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    /**
     * Only the switch to playing is handled: position snapshot, PLAYING session state and a state
     * broadcast.
     */
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

        if (isPlaying) {
            if (mCurrentMediaInfos != null) {
                mCurrentMediaInfos.playProgressPos = getCurrentPosition();
                mCurrentMediaInfos.trackDuration = getDuration();
            }

            setMediaSessionPlaybackState(PlaybackState.STATE_PLAYING);

            if (getCurrentPlaylistItem() != null) {
                sendPlayerStateBroadcastToAppReceiver(getCurrentPlaylistItem().mediaInfoId);
            } else {
                sendPlayerStateBroadcastToAppReceiver(null);
            }
        }
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    /**
     * Makes the player's new item current and carries the service state over to it. Listeners get
     * a copy of the item, the previous item's notification and builder move to the new item so the
     * foreground notification continues, and the app receiver is told which item played before.
     */
    @Override
    public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {

        if (this.player == null) {
            return;
        }

        MediaItem currentMediaItem = player.getCurrentMediaItem();
        if (currentMediaItem == null || mCurrentMediaInfosPlaylist.size() <= 0 || currentMediaItem.localConfiguration == null) {
            return;
        }

        // The copy is what listeners and analytics receive.
        MediaItem copiedItem = currentMediaItem.buildUpon().build();
        MediaInfos transitionInfos = null;
        if (copiedItem.localConfiguration != null && copiedItem.localConfiguration.tag instanceof MediaInfos) {
            transitionInfos = (MediaInfos) copiedItem.localConfiguration.tag;
        }

        ArrayList<ExoPlayerListener> tempListeners = new ArrayList<>(mExoPlayerListeners);
        for (ExoPlayerListener listener : tempListeners) {
            listener.onMediaItemTransition(copiedItem, transitionInfos);
        }

        if (mAnalyticsListener != null) {
            mAnalyticsListener.onPlayItemTransition(copiedItem, transitionInfos);
        }

        // keep the notification of the previous item for the new one
        NotificationCompat.Builder notificationBuilder = null;
        Notification notification = null;
        if (mCurrentMediaInfos != null) {
            if (mCurrentMediaInfos.mediaNotificationBuilder != null) {
                notificationBuilder = mCurrentMediaInfos.mediaNotificationBuilder;
                notification = mCurrentMediaInfos.mediaNotificationBuilder.build();
            } else {
                notification = mCurrentMediaInfos.getCustomNotification();
            }
        }

        // An automatic transition means the previous item played to its end, so its progress is
        // set to its duration.
        if (mCurrentMediaInfos != null && reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
            mCurrentMediaInfos.playProgressPos = mCurrentMediaInfos.trackDuration;
        }

        String previousMediaInfoId = null;
        if (mCurrentMediaInfos != null) {
            previousMediaInfoId = mCurrentMediaInfos.mediaInfoId;
        }

        MediaInfos newInfos = (MediaInfos) currentMediaItem.localConfiguration.tag;
        mCurrentMediaInfos = newInfos;
        mPlayingMediaInfos = newInfos;

        if (newInfos == null) {
            return;
        }

        // Same speed rule as preparePlayer, using the new item's own speed when above 1.
        float speed = newInfos.playbackSpeed > 1 ? mCurrentMediaInfos.playbackSpeed : mPlayerConfig.getGlobalPlaybackSpeed();
        setPlaybackSpeedToPlayerAndMediaSession(speed);

        // The previous item's notification replaces the new item's own one whenever the previous
        // item had one.
        if (notification != null) {
            mCurrentMediaInfos.setCustomNotification(notification);
        }

        if (notificationBuilder != null) {
            mCurrentMediaInfos.setMediaNotificationBuilder(notificationBuilder);
        }

        String recentMediaItemId = null;
        // The previous id is reported only when the item really changed, not for a repeat of the
        // same entry.
        if (!StringUtils.equals(previousMediaInfoId, mCurrentMediaInfos.mediaInfoId)) {
            recentMediaItemId = previousMediaInfoId;
        }

        boolean playlistChanged = reason == Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED;
        // Seek transitions send a broadcast without control updates and arm another one for the
        // next reported IDLE or READY state; other reasons update controls, and a playlist change
        // asks the receiver not to update progress while idle.
        if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_SEEK) {
            sendPlayerStateBroadcast = true;
            sendPlayerStateBroadcastToAppReceiver(false, recentMediaItemId, false, false);
        } else {
            sendPlayerStateBroadcastToAppReceiver(true, recentMediaItemId, playlistChanged, false);
        }

        if (this.player.isPlaying()) {
            if (mediaSession != null) {
                mediaSession.setActive(true);
            }
            setMediaSessionPlaybackState(PlaybackState.STATE_PLAYING);
            mCurrentMediaInfos.trackDuration = getDuration();
        }

        // Metadata still using a fallback cover is shown right away, then its real cover is
        // fetched in the background when a URL exists.
        if (mCurrentMediaInfos.mediaMetadata != null && mCurrentMediaInfos.mediaMetadata.isBitmapFallback) {
            MediaMetadata metadata = mCurrentMediaInfos.mediaMetadata;
            setMediaSessionMetadata(metadata.title, metadata.artist, metadata.albumArt, canSeek());

            // fetch cover when url string is not empty and decode to bitmap
            if (StringUtils.isNotEmpty(metadata.coverURL)) {
                FetchCoverTask fetcherTask = new FetchCoverTask(this);
                fetcherTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, metadata.coverURL);
            }
        }
    }

    @Override
    public void onMediaMetadataChanged(@NonNull androidx.media3.common.MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    /**
     * Forwards ICY stream metadata to the current item's listener; entries of other types are
     * ignored.
     */
    @UnstableApi
    @Override
    public void onMetadata(@NonNull Metadata metadata) {

        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);

            if (entry instanceof IcyInfo) {
                IcyInfo icyInfo = (IcyInfo) entry;
                MediaInfos currentMediaInfos = getCurrentMediaInfos();

                if (currentMediaInfos != null && currentMediaInfos.icyMetaDataListener != null) {
                    HashMap<String, String> additional = new HashMap<>();
                    additional.put("StreamTitle", icyInfo.title);
                    currentMediaInfos.icyMetaDataListener.onIcyMetaDataReceived(icyInfo.title, icyInfo.url, additional);
                }
            } else if (entry instanceof IcyHeaders) {
                IcyHeaders icyHeaders = (IcyHeaders) entry;
                MediaInfos currentMediaInfos = getCurrentMediaInfos();

                if (currentMediaInfos != null && currentMediaInfos.icyMetaDataListener != null) {
                    currentMediaInfos.icyMetaDataListener.onIcyHeadersReceived(icyHeaders.bitrate, icyHeaders.genre, icyHeaders.name, icyHeaders.url, icyHeaders.isPublic);
                }
            }
        }
    }

    /**
     * Leaves the foreground but keeps the notification when audio became noisy, and arms a state
     * broadcast whenever the player is idle or paused while ready, before reporting the
     * combination.
     */
    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

        if (!playWhenReady && reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY) {
            stopForeground(false);
            sendPlayerStateBroadcast = true;
        }

        int playbackState = getPlaybackState();
        // Parsed as IDLE or (READY and not playWhenReady), since && binds tighter than ||.
        if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_READY && !playWhenReady) {
            sendPlayerStateBroadcast = true;
        }

        maybeReportPlayerState(playWhenReady, playbackState);
    }

    @Override
    public void onPlaybackParametersChanged(@NonNull PlaybackParameters playbackParameters) {
    }

    /**
     * Same arming rule as onPlayWhenReadyChanged, using the player's current playWhenReady.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {

        boolean playWhenReady = getPlayWhenReady();
        if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_READY && !playWhenReady) {
            sendPlayerStateBroadcast = true;
        }

        maybeReportPlayerState(playWhenReady, playbackState);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    /**
     * Every error requires a new prepare. HTTP data source errors are first offered to
     * tryReconnect; anything else, or an HTTP error it declines, goes to listeners and analytics.
     */
    @Override
    public void onPlayerError(@NonNull PlaybackException error) {

        playerNeedsPrepare = true;

        if (!(error.getCause() instanceof HttpDataSource.HttpDataSourceException) || !tryReconnect((Exception) error.getCause())) {

            ArrayList<ExoPlayerListener> tempListeners = new ArrayList<>(mExoPlayerListeners);
            for (ExoPlayerListener listener : tempListeners) {
                listener.onStreamError(error);
            }

            if (mAnalyticsListener != null) {
                mAnalyticsListener.onPlayerErrorEvent(error.getMessage());
            }
        }
    }

    // retries on http open / read errors, up to MAX_RECONNECT_TRY_COUNT times
    private boolean tryReconnect(Exception error) {

        // Counts this attempt before deciding, so the limit check below includes it.
        reconnectTryCount++;

        // For seekable media the current position becomes the start position, so a single item
        // prepared again by the retry resumes there.
        if (getCurrentMediaInfos() != null && getCurrentMediaInfos().needsSeek) {
            try {
                long currentPosition = getCurrentPosition();
                if (currentPosition > 0 && getCurrentMediaInfos() != null) {
                    getCurrentMediaInfos().setStartPosition((int) currentPosition);
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

        if (error instanceof HttpDataSource.HttpDataSourceException) {
            int type = ((HttpDataSource.HttpDataSourceException) error).type;

            // Only open and read failures are retried; other HTTP error types return false so the
            // caller reports them.
            if (type == HttpDataSource.HttpDataSourceException.TYPE_OPEN || type == HttpDataSource.HttpDataSourceException.TYPE_READ) {

                ArrayList<ExoPlayerListener> tempListeners = new ArrayList<>(mExoPlayerListeners);

                if (reconnectTryCount <= MAX_RECONNECT_TRY_COUNT) {
                    for (ExoPlayerListener listener : tempListeners) {
                        listener.onStreamBuffering();
                    }

                    if (mAnalyticsListener != null) {
                        mAnalyticsListener.onPlayerBufferEvent();
                    }

                    // Replaces any pending retry so only one reconnect is scheduled at a time.
                    retryHandler.removeMessages(1);
                    retryHandler.sendEmptyMessageDelayed(1, RECONNECT_TRY_DELAY);
                } else {
                    reconnectTryCount = 0;

                    for (ExoPlayerListener listener : tempListeners) {
                        listener.onStreamError(error);
                    }

                    if (mAnalyticsListener != null) {
                        mAnalyticsListener.onPlayerErrorEvent(error.getMessage());
                    }
                }

                // True for open and read failures in both branches, because the exhausted branch
                // has already reported the error itself.
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPlayerErrorChanged(@Nullable PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlaylistMetadataChanged(@NonNull androidx.media3.common.MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    /**
     * Only seek-caused discontinuities are reported, as analytics seek events.
     */
    @Override
    public void onPositionDiscontinuity(@NonNull Player.PositionInfo oldPosition, @NonNull Player.PositionInfo newPosition, int reason) {

        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            if (this.mAnalyticsListener != null) {
                this.mAnalyticsListener.onPlayerSeekEvent();
            }
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        for (ExoVideoPlayerListener listener : listeners) {
            listener.onRenderedFirstFrame();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
    }

    @Override
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    /**
     * Reports the wall-clock playing position on each non-empty timeline, and retries a wall-clock
     * seek that had to wait for the timeline or window start.
     */
    @Override
    public void onTimelineChanged(@NonNull Timeline timeline, int reason) {

        if (mPlayerTimelineListener != null && !timeline.isEmpty()) {
            Timeline.Window window = timeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());
            mPlayerTimelineListener.onPlayerPositionInUnixTimeMs(window.windowStartTimeMs + player.getCurrentPosition());
        }

        if (needToSeekAfterTimelineChanged && mCurrentMediaInfos != null) {
            seekToUnixTimeStampMs(mCurrentMediaInfos.playPositionUnixTimestamp);
        }
    }

    @Override
    public void onTracksChanged(@NonNull Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    /**
     * Media key handling used while no session exists. Play, pause and stop go through the
     * binder's current player; next and previous move the ExoPlayer directly.
     */
    private void handleKeyEvent(Intent intent) {

        if (intent == null) {
            return;
        }

        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            if (intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
                KeyEvent ev = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                if (ev == null) {
                    return;
                }

                int keyCode = ev.getKeyCode();


                switch (keyCode) {

                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        mBinder.getPlayer().stop();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        mBinder.getPlayer().play();

                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        // callbacks are done in pause()
                        mBinder.getPlayer().pause();

                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:

                        player.seekToNextMediaItem();

                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:

                        player.seekToPreviousMediaItem();

                        break;
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD:

                        // Outside playback the notification stays but the foreground state ends.
                        if (!isPlaying()) {
                            stopForeground(false);
                        }
                        int seekValue = getResources().getInteger(R.integer.player_rel_seek_default);
                        if (mBinder.getPlayer().canSeek()) {
                            mBinder.getPlayer().seek(true, seekValue);
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
                        if (!isPlaying()) {
                            stopForeground(false);
                        }
                        seekValue = getResources().getInteger(R.integer.player_rel_seek_default);
                        if (mBinder.getPlayer().canSeek()) {
                            mBinder.getPlayer().seek(true, -seekValue);
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Enters the foreground with a caller-chosen id and notification.
     */
    public void startForegroundWith(int foregroundNotificationId, @NonNull Notification notification) {
        this.startForeground(foregroundNotificationId, notification);
    }

    /**
     * Enters the foreground only when the current item has a notification; if it also has a
     * builder, the notification is rebuilt from it first and stored.
     */
    private void startForeground() {

        if (mCurrentMediaInfos == null) {
            return;
        }

        if (mCurrentMediaInfos.customNotification != null) {

            if (mCurrentMediaInfos.mediaNotificationBuilder != null) {
                Notification notification = mCurrentMediaInfos.mediaNotificationBuilder.build();
                mCurrentMediaInfos.customNotification = notification;
            }
            this.startForeground(getCustomNotificationId(), mCurrentMediaInfos.customNotification);
        }
    }

    public void startPlayerForegroundService() {
        this.startForeground();
    }

    /**
     * Ends the service when its task is removed: cancels the notification, stops itself and
     * releases the session, after which media buttons fall back to handleKeyEvent.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // now stop the Service
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(getCustomNotificationId());

        stopSelf();

        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        mediaSession = null;
    }

    /**
     * Tears down in order: pending retries, callbacks, playback, network handling, focus,
     * receivers, session and binder. Focus is abandoned directly here, regardless of any transient
     * loss.
     */
    @Override
    public void onDestroy() {

        retryHandler.removeMessages(1);

        mAnalyticsListener = null;
        mPlayerTimelineListener = null;

        if (this.player != null) {
            if (this.player.isPlaying()) {
                // A playing player is stopped through the binder's current player before its
                // position is saved and it is released.
                mBinder.getPlayer().stop();
            }

            releasePlayer();
        }

        this.networkHandler.removeCallbacks(this.trackSelectionParametersUpdateRunnable);
        this.networkHandler = null;

        if (this.connectionReceiver != null) {
            unregisterReceiver(this.connectionReceiver);
            this.connectionReceiver = null;
        }
        this.connectivityManager = null;

        this.defaultTrackSelector = null;

        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this);
        }
        this.mAudioManager = null;
        mPlayerConfig = null;
        mCurrentMediaInfosPlaylist.clear();

        unregisterReceiver(mMetadataReceiver);
        unregisterReceiver(mPlayerControlReceiver);

        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        mediaSession = null;

        mBinder.clean();
    }

    /**
     * Seeks to an absolute wall-clock time within the current window. Non-seekable items and
     * negative times clear the pending flag, so C.TIME_UNSET never seeks; an unknown timeline or
     * window start leaves the seek pending for onTimelineChanged.
     */
    @OptIn(markerClass = UnstableApi.class)
    public void seekToUnixTimeStampMs(long unixTimeMs) {
        if (player == null ||
                this.mCurrentMediaInfos == null) {
            return;
        }

        if (this.mCurrentMediaInfos.needsSeek == false) {
            // media is not seekable
            this.needToSeekAfterTimelineChanged = false;
            return;
        }

        if (unixTimeMs < 0) {
            this.needToSeekAfterTimelineChanged = false;
            return;
        }

        Timeline currentTimeline = player.getCurrentTimeline();
        if (currentTimeline == null || currentTimeline.isEmpty()) {
            this.needToSeekAfterTimelineChanged = true;
            return;
        }

        Timeline.Window window = currentTimeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());

        long windowStartTimeMs = window.windowStartTimeMs;

        if (windowStartTimeMs == C.TIME_UNSET) {
            this.needToSeekAfterTimelineChanged = true;
            return;
        }

        // Seek to the specified time stamp as a positive offset from window start
        long seekTo = unixTimeMs - windowStartTimeMs;

        // Specifying a position that's outside the window currently available isn't valid
        if (seekTo >= 0 && seekTo <= Util.usToMs(window.durationUs)) {
            // Example: a window starting at W and a target of W plus 60000 seeks to 60000,
            // provided the window lasts at least 60 seconds.
            player.seekTo(seekTo);
        }
        // The timestamp is cleared and the seek event fired even when the target fell outside the
        // window, so a timestamp is applied at most once.
        this.needToSeekAfterTimelineChanged = false;
        this.mCurrentMediaInfos.setPlayPositionUnixTimestamp(C.TIME_UNSET);

        this.firePlayerSeekEvent();
    }

    private void firePlayerSeekEvent() {
        if (mPlayerTimelineListener != null) {
            mPlayerTimelineListener.onPlayerSeek(isLiveStream());
        }
    }

    /**
     * Reports rewind only when the old position is at or after both the new position and the
     * window offset, otherwise forward. Example: from 50000 to 40000 with offset 0 is a rewind,
     * from 50000 to 60000 a forward.
     */
    public void fireSeekFwdOrRewindEvents(long newPosition, long currentPos, long currentRealPos) {

        if (currentPos >= newPosition && currentPos >= currentRealPos) {
            if (mAnalyticsListener != null) {
                mAnalyticsListener.onPlayerSeekRewind();
            }
        } else {
            if (mAnalyticsListener != null) {
                mAnalyticsListener.onPlayerSeekForward();
            }
        }
    }

    /**
     * With isForward true the offset is added to the player position; with false it is added to
     * getPeriodPositionInWindow, which is 0 for unclipped items, so seek(false, 42000) lands at
     * 42000. With a known duration the target is capped at it: from 50000 forward by 15000 with
     * duration 60000 gives 60000.
     */
    public void seek(boolean isForward, int seekRelMs) {

        // Items marked non-seekable ignore seeks; with no current item the seek still runs.
        if (this.mCurrentMediaInfos != null && this.mCurrentMediaInfos.needsSeek == false) {
            // media is not seekable
            return;
        }

        long mediaDuration = player.getDuration();

        if (mediaDuration > 0) {

            long currentPos = player.getCurrentPosition();
            long currentRealPos = getPeriodPositionInWindow();

            long newPosition = 0;

            if (isForward) {
                newPosition = Math.min(currentPos + seekRelMs, mediaDuration);
            } else {
                newPosition = Math.min(currentRealPos + seekRelMs, mediaDuration);
            }
            player.seekTo((long) newPosition);

            fireSeekFwdOrRewindEvents(newPosition, currentPos, currentRealPos);

            // While not playing, the new position becomes the resume point.
            if (this.mCurrentMediaInfos != null && !isPlaying()) {
                this.mCurrentMediaInfos.startPosition = (int) getCurrentPosition();
                mCurrentMediaInfos.playProgressPos = mCurrentMediaInfos.startPosition;
                mCurrentMediaInfos.trackDuration = mediaDuration;
            }
        } else {

            // Unknown duration, such as live or still loading: the target is used without a cap,
            // and a failing seek stops the player.
            try {
                long currentPos = player.getCurrentPosition();
                long currentRealPos = getPeriodPositionInWindow();

                long newPosition = 0;
                if (isForward) {
                    newPosition = currentPos + seekRelMs;
                } else {
                    newPosition = currentRealPos + seekRelMs;
                }
                player.seekTo(newPosition);

                fireSeekFwdOrRewindEvents(newPosition, currentPos, currentRealPos);

                if (this.mCurrentMediaInfos != null && !isPlaying()) {
                    long seekedPosition = currentPos;

                    this.mCurrentMediaInfos.startPosition = (int) seekedPosition;
                    mCurrentMediaInfos.playProgressPos = mCurrentMediaInfos.startPosition;
                    mCurrentMediaInfos.trackDuration = mediaDuration;
                }

            } catch (Exception e) {
                player.stop();
            }
        }

        // Timeline listeners hear about every seek that got this far.
        this.firePlayerSeekEvent();
    }

    /**
     * Starts playback first, then seeks the player directly.
     */
    @Deprecated
    public void seekTo(long positionMs) {
        this.play();

        player.seekTo(positionMs);
    }

    public boolean isPlaying() {

        return this.player != null && this.player.isPlaying();
    }

    public void play() {
        playStart(true);
    }

    public void play(boolean playWhenPlayerIsReady) {
        playStart(playWhenPlayerIsReady);
    }

    /**
     * Does nothing without a current item and with an empty playlist; otherwise ensures a player
     * and starts through playAudio.
     */
    protected void playStart(boolean playWhenReady) {

        if (mCurrentMediaInfos == null && this.getCurrentMediaInfosList().isEmpty()) {
            return;
        }

        this.createExoPlayer();

        this.playAudio(playWhenReady);
    }

    public ExoPlayer getPlayer() {
        if (this.player != null) {
            return this.player;
        }

        return null;
    }

    public void resume() {
        this.play(true);
    }

    /**
     * Snapshots the outgoing item's progress, then moves to the next item; analytics are told only
     * when a next item existed. onMediaItemTransition makes the new item current.
     */
    public void playNext() {

        if (this.mCurrentMediaInfos != null && this.player != null) {
            mCurrentMediaInfos.playProgressPos = getCurrentPosition();
            mCurrentMediaInfos.trackDuration = getDuration();
        }

        if (player != null && player.hasNextMediaItem()) {
            player.seekToNextMediaItem();

            if (this.mAnalyticsListener != null) {
                this.mAnalyticsListener.onPlayerSkipToNext();
            }
        }
    }

    public void playPrevious() {

        if (this.mCurrentMediaInfos != null && this.player != null) {
            mCurrentMediaInfos.playProgressPos = getCurrentPosition();
            mCurrentMediaInfos.trackDuration = getDuration();
        }

        if (player != null && player.hasPreviousMediaItem()) {
            player.seekToPreviousMediaItem();

            if (this.mAnalyticsListener != null) {
                this.mAnalyticsListener.onPlayerSkipToPrevious();
            }
        }
    }

    public MediaInfos getPlayingMediaInfos() {
        return this.mPlayingMediaInfos;
    }

    /**
     * MediaInfos tag of the player's current item; null without a player or without a local
     * configuration.
     */
    public MediaInfos getCurrentPlaylistItem() {

        if (player == null) {
            return null;
        }

        MediaItem item = player.getCurrentMediaItem();
        if (item != null && item.localConfiguration != null) {
            return (MediaInfos) item.localConfiguration.tag;
        }

        return null;
    }

    public int getPlaylistCount() {
        if (player == null) {
            return 0;
        }

        return player.getMediaItemCount();
    }

    /**
     * Size of the mirror list, not of the player's items.
     */
    public int getCurrentMediaInfosListSize() {

        return this.mCurrentMediaInfosPlaylist.size();
    }

    public int getCurrentPlaylistIndex() {

        if (player == null) {
            return -1;
        }

        return player.getCurrentMediaItemIndex();
    }

    /**
     * Offset of the current period relative to its window in ms: 0 for unclipped items or without
     * a usable player state, otherwise as reported by the timeline.
     */
    private long getPeriodPositionInWindow() {

        long currentPos = 0;

        if (mCurrentMediaInfos != null && this.player != null && player.getPlaybackState() != Player.STATE_IDLE) {

            Timeline currentTimeline = player.getCurrentTimeline();
            if (currentTimeline == null || currentTimeline.isEmpty()) {
                return 0;
            }

            MediaItem currentItem = player.getCurrentMediaItem();

            if (currentItem != null && currentItem.clippingConfiguration.startPositionMs <= 0) {
                currentPos = 0;
            } else {
                Timeline.Period currentPeriod = currentTimeline.getPeriod(player.getCurrentPeriodIndex(), new Timeline.Period());
                currentPos = currentPeriod.getPositionInWindowMs();
            }
        }

        return currentPos;
    }

    /**
     * Returns 1.0 without a player. setVolume changes only the player's volume, unlike ducking,
     * which changes the system stream.
     */
    public float getVolume() {
        if (player != null) {
            return player.getVolume();
        }

        return 1.0f;
    }

    public void setVolume(float volume) {

        if (player != null) {
            player.setVolume(volume);
        }
    }

    /**
     * Downloads a cover image off the main thread and applies it to the current item's metadata.
     * The weak reference lets a destroyed service be collected while a download is still running.
     */
    static class FetchCoverTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ExoPlayerService> playerService;

        FetchCoverTask(ExoPlayerService playerService) {
            this.playerService = new WeakReference<ExoPlayerService>(playerService);
        }

        @Override
        protected Bitmap doInBackground(String... args) {

            // Uses only the first argument; no argument or an empty URL yields null.
            if (args.length <= 0) {
                return null;
            }

            String coverUrl = args[0];
            if (StringUtils.isEmpty(coverUrl)) {
                return null;
            }

            Bitmap coverBitmap = null;

            try {
                URL url = new URL(coverUrl);
                URLConnection connection = url.openConnection();
                InputStream is = connection.getInputStream();
                coverBitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
                coverBitmap = null;
            }

            return coverBitmap;
        }

        /**
         * Runs on the main thread. A copy of the current item's metadata gets the new bitmap; null
         * marks it as fallback, and updateMetadataForCurrentMediaInfos then shows the fallback art
         * instead.
         */
        @Override
        protected void onPostExecute(Bitmap coverBitmap) {

            ExoPlayerService playerService = this.playerService.get();
            if (playerService == null || playerService.mCurrentMediaInfos == null) {
                return;
            }

            ExoPlayerService.MediaMetadata oldMeta = playerService.mCurrentMediaInfos.getMediaMetadata();
            ExoPlayerService.MediaMetadata newMeta = new ExoPlayerService.MediaMetadata(oldMeta);
            newMeta.albumArt = coverBitmap;
            newMeta.isBitmapFallback = coverBitmap == null;

            playerService.updateMetadataForCurrentMediaInfos(newMeta);
            playerService.updateMediaSessionPlaybackState();
        }
    }

    public void setAnalyticsListener(PlayerAnalyticsListener listener) {
        this.mAnalyticsListener = listener;
    }

    public void removeAnalyticsListener() {
        this.mAnalyticsListener = null;
    }

    /**
     * Attaches to the current player only and does nothing while none exists; a player created
     * after releasePlayer does not get it.
     */
    public void addPlayerListener(Player.Listener listener) {

        if (player != null) {
            player.addListener(listener);
        }
    }

    public void removePlayerListener(Player.Listener listener) {

        if (player != null) {
            player.removeListener(listener);
        }
    }

    /**
     * Seeks to the current item's default position, which for a live stream is where the player
     * joins it, and tells timeline listeners.
     */
    public void goLive() {
        if (this.player != null) {
            this.player.seekToDefaultPosition();
            this.firePlayerSeekEvent();
        }
    }

    /**
     * Loading changes are ignored here; isLoading reads the player directly.
     */
    @Override
    public void onIsLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onTrackSelectionParametersChanged(@NonNull TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }
}
