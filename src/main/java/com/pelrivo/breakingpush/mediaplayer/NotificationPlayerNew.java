/*
 * Plays one stream URL at a time through a single shared ExoPlayer and turns player state changes,
 * audio focus changes and HTTP errors into callbacks on one registered PlayerListener. Callers go
 * through play, which stores a new MediaInfos. playStart then creates the player lazily, playAudio
 * picks a path from the playback state, and preparePlayer requests audio focus before setting the
 * media item and preparing. ExoPlayer events pass through maybeReportPlayerState, which drops
 * repeated (playWhenReady, state) pairs before reportPlayerStateChange notifies the listener;
 * reaching the end releases the player. HTTP open or read failures schedule a delayed re-prepare
 * on retryHandler using message code 1, up to a capped number of tries. With volume sync on, the
 * music volume follows the notification volume until restoreVolume writes the saved level back.
 */
package com.pelrivo.breakingpush.mediaplayer;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.pelrivo.breakingpush.BreakingPush;
import com.pelrivo.breakingpush.R;
import com.pelrivo.breakingpush.utils.PushLog;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * Singleton audio player for notification streams, backed by ExoPlayer.
 */

public class NotificationPlayerNew implements Player.Listener, AudioManager.OnAudioFocusChangeListener {

  private static final String TAG = NotificationPlayerNew.class.getSimpleName();
  /**
   * Milliseconds between a failed HTTP open or read and the scheduled re-prepare, so each retry
   * waits 5 seconds.
   */
  private static final int RECONNECT_TRY_DELAY = 5000;
  /**
   * Tries 1 through 10 each schedule a retry; the 11th reports onStreamError instead and resets
   * the counter to 0.
   */
  private static final int MAX_RECONNECT_TRY_COUNT = 10;
  /**
   * Created eagerly and returned by getInstance for every caller; init or initialize must run
   * before playback because they set mAudioManager, which focus and volume code dereference.
   */
  private static NotificationPlayerNew instance = new NotificationPlayerNew();
  private AudioManager mAudioManager;
  /**
   * Set when a duckable focus loss lowered the music stream by one step, so that regaining focus
   * raises it by exactly one step.
   */
  private boolean mVolumeWasLowered;
  /**
   * Records whether the player was READY when a transient focus loss hit, so that AUDIOFOCUS_GAIN
   * restarts only streams that were actually playing.
   */
  private boolean mWasPlayingWhenTransientLoss;
  /**
   * Consecutive reconnect attempts; cleared when playback reaches READY with playWhenReady true,
   * or when the cap is exceeded.
   */
  private int reconnectTryCount;
  /**
   * Music stream volume captured before the first sync adjustment; valid only while
   * volumeBeforeSyncSaved is true.
   */
  private int volumeBeforeNotificationSync;
  // True while volumeBeforeNotificationSync holds a saved music volume not yet restored.
  private boolean volumeBeforeSyncSaved;
  /**
   * The only listener that receives stream events; registerListener and play replace it.
   */
  private PlayerListener currentNotification;
  /**
   * True while the current stream was started with notification volume sync; restoreVolume checks
   * it before writing the saved volume back.
   */
  private boolean syncNotificationVolume;
  /**
   * Media most recently requested through play; prepare builds the media item from it and pause
   * and release store the position in it.
   */
  private MediaInfos mCurrentMediaInfos;
  /**
   * Media last handed to the player after focus was granted; stop(listener) clears it, and
   * playAudio compares its URL with mCurrentMediaInfos to decide between resuming and reloading.
   */
  private MediaInfos mPlayingMediaInfos = null;
  private DataSource.Factory mediaDataSourceFactory;
  private ExoPlayer player;
  /**
   * Together with lastReportedPlaybackState, the last pair forwarded to reportPlayerStateChange,
   * used to suppress duplicate events.
   */
  private boolean lastReportedPlayWhenReady;
  private int lastReportedPlaybackState;
  /**
   * When true, the next preparePlayer calls prepare to load the media item; set on player
   * creation, stop, error and end of stream.
   */
  private boolean playerNeedsPrepare;
  // Re-prepares the player once a delayed reconnect message arrives
  private Handler retryHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      // playerNeedsPrepare was set by onPlayerError, so this reloads the media item, using the
      // start position tryReconnect saved for seekable streams.
      preparePlayer(true);
      // Returning false lets the Handler fall through to its own handleMessage, which does nothing
      // for a plain Handler.
      return false;
    }
  });

  /**
   * The context argument is ignored; the static instance is always returned.
   */
  public static NotificationPlayerNew getInstance(Context context) {
    return instance;
  }

  private MediaInfos getCurrentMediaInfos() {
    return mCurrentMediaInfos;
  }

  private MediaInfos getPlayingMediaInfos() {
    return mPlayingMediaInfos;
  }

  /**
   * A queued retry message counts as buffering, so play() also stops a stream that is waiting out
   * the 5 second reconnect delay.
   */
  private boolean isBuffering() {
    return player != null && (player.getPlaybackState() == Player.STATE_BUFFERING ||
        retryHandler.hasMessages(1));
  }

  /**
   * onPlayWhenReadyChanged and onPlaybackStateChanged can both report the same pair, for example
   * (true, READY); only the first call reaches the listener, so onStreamStart is sent once.
   */
  private void maybeReportPlayerState(boolean isReady, int state) {
    if (lastReportedPlayWhenReady != isReady || lastReportedPlaybackState != state) {
      reportPlayerStateChange(isReady, state);
      lastReportedPlayWhenReady = isReady;
      lastReportedPlaybackState = state;
    }
  }

  /**
   * Returns null for an empty URL, and prepare then skips loading. The item is tagged with the
   * MediaInfos and its per-instance UUID as media id.
   */
  private MediaItem buildMediaItem(MediaInfos mediaInfo) {
    if (StringUtils.isEmpty(MediaInfos.readUrl(mediaInfo))) {
      return null;
    }
    MediaItem.Builder builder = new MediaItem.Builder()
        .setUri(MediaInfos.readUrl(mediaInfo))
        .setTag(mediaInfo)
        .setMediaId(MediaInfos.getMediaInfoId(mediaInfo));

    // The builder default start position is 0, so clipping applies unless a negative position was
    // stored.
    if (MediaInfos.readStartPosition(mediaInfo) >= 0) {
      builder.setClippingConfiguration(
          new MediaItem.ClippingConfiguration.Builder()
              .setStartPositionMs(MediaInfos.readStartPosition(mediaInfo))
              .build()
      );
    }
    return builder.build();
  }

  /**
   * Storing the position in mCurrentMediaInfos lets a later prepare start the clipped item from
   * where playback paused.
   */
  private void pause() {
    if (player == null) {
      return;
    }

    if (player != null) {
      player.pause();
      if (mCurrentMediaInfos != null) {
        MediaInfos.writeStartPosition(mCurrentMediaInfos, (int) player.getCurrentPosition());
      }
      if (currentNotification != null) {
        currentNotification.onStreamPause();
      }
    }
  }

  /**
   * STATE_IDLE goes to preparePlayer without forcing a reload and relies on playerNeedsPrepare set
   * elsewhere; BUFFERING and ENDED always force a reload.
   */
  private void playAudio(boolean playWhenReady) {
    switch (player.getPlaybackState()) {
      case Player.STATE_IDLE:
        preparePlayer(playWhenReady);
        break;

      case Player.STATE_BUFFERING:
        playerNeedsPrepare = true;
        preparePlayer(playWhenReady);
        break;

      case Player.STATE_READY:
        // Resumes without reloading only when the stream is seekable and the requested URL matches
        // the loaded one, compared case-insensitively; any other READY case reloads.
        if (mCurrentMediaInfos != null && mPlayingMediaInfos != null
            && MediaInfos.getNeedsSeekFlag(mCurrentMediaInfos)
            && MediaInfos.readUrl(mCurrentMediaInfos)
            .equalsIgnoreCase(MediaInfos.readUrl(mPlayingMediaInfos))) {
          if (requestAudioFocus()) {
            player.setPlayWhenReady(playWhenReady);
            mPlayingMediaInfos = mCurrentMediaInfos;
          }
        } else {
          if (mCurrentMediaInfos != null && MediaInfos.getNeedsSeekFlag(mCurrentMediaInfos)) {
            player.seekTo(0);
          }
          playerNeedsPrepare = true;
          preparePlayer(playWhenReady);
        }
        break;

      case Player.STATE_ENDED:
        playerNeedsPrepare = true;
        preparePlayer(playWhenReady);
        break;
    }
  }

  /**
   * The player is started before the volume change, and a missing media request returns before
   * either happens.
   */
  private void playStart(boolean playWhenReady) {
    if (mCurrentMediaInfos == null) {
      return;
    }

    createExoPlayer();
    playAudio(playWhenReady);
    if (syncNotificationVolume) {
      // The baseline is saved only once, so back-to-back sync plays do not overwrite the original
      // music volume with an already synced value.
      if (!volumeBeforeSyncSaved) {
        volumeBeforeNotificationSync = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeBeforeSyncSaved = true;
      }
      // Scales the notification level to the music range with integer division; notification 5 of
      // max 7 and music max 15 give 5*15/7 = 75/7 = 10.
      mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
          mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) *
              mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) /
              mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION),
          0);
    }
  }

  /**
   * Does nothing if no media is requested or the player is null.
   */
  private void prepare() {
    MediaInfos mediaInfo = mCurrentMediaInfos;
    if (mediaInfo == null || player == null) {
      return;
    }
    MediaItem mediaItem = buildMediaItem(mediaInfo);
    if (mediaItem != null) {
        player.setMediaItem(mediaItem);
        player.prepare();
    }
  }

  /**
   * Focus is requested even when no media is set. If focus is refused, playerNeedsPrepare and
   * mPlayingMediaInfos stay unchanged, so a later call can still load the media.
   */
  private void preparePlayer(boolean playWhenReady) {
    createExoPlayer();

    if (requestAudioFocus() && mCurrentMediaInfos != null) {
      if (playerNeedsPrepare) {
        prepare();
        playerNeedsPrepare = false;
      }
      player.setPlayWhenReady(playWhenReady);
      mPlayingMediaInfos = mCurrentMediaInfos;
    }
  }

  /**
   * The position is saved before release, and nulling player makes the next createExoPlayer build
   * a fresh instance that needs preparing.
   */
  private void releasePlayer() {
    if (player != null) {
      if (mCurrentMediaInfos != null) {
        MediaInfos.writeStartPosition(mCurrentMediaInfos, (int) player.getCurrentPosition());
      }
      player.release();
      player = null;
    }
  }

  /**
   * STATE_IDLE produces no event. onStreamStart is posted to the main looper, and the listener is
   * read only when the runnable runs, so a listener cleared in between is not called.
   */
  private void reportPlayerStateChange(boolean playWhenReady, int state) {
    switch (state) {
      case Player.STATE_BUFFERING:
        if (currentNotification != null) {
          currentNotification.onStreamBuffering();
        }
        break;

      case Player.STATE_READY:
        if(playWhenReady) {
          reconnectTryCount = 0;
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              if(currentNotification != null)
                currentNotification.onStreamStart();
            }
          });
        } else if (currentNotification != null) {
          currentNotification.onStreamPause();
        }
        break;

      case Player.STATE_ENDED:
        // Once stopped, the player is not READY, so destroy only cancels retries and releases it;
        // playerNeedsPrepare is set after release so the next player reloads media.
        player.stop();
        destroy();
        playerNeedsPrepare = true;
        if (currentNotification != null) {
          currentNotification.onStreamComplete();
        }
        break;
    }
  }

  /**
   * Focus changes for this request are delivered to onAudioFocusChange on this object; only
   * AUDIOFOCUS_REQUEST_GRANTED counts as success.
   */
  private boolean requestAudioFocus() {
    int result = mAudioManager.requestAudioFocus(this,
        AudioManager.STREAM_MUSIC,
        AudioManager.AUDIOFOCUS_GAIN
    );
    return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
  }

  /**
   * A null listener skips the ownership test in stop(listener), so any existing player is stopped.
   */
  private void stop() {
    stop(null);
  }

  /**
   * The counter rises before any check. For seekable streams a positive position is saved so the
   * retry resumes there. Returns true for HTTP open or read errors, whether it retries or gives
   * up, so onPlayerError does not report them a second time.
   */
  private boolean tryReconnect(Exception error) {
    reconnectTryCount++;
    if (getCurrentMediaInfos() != null && MediaInfos.getNeedsSeekFlag(getCurrentMediaInfos()))
      try {
        long position = player.getCurrentPosition();
        if (position > 0 && getCurrentMediaInfos() != null)
          getCurrentMediaInfos().setStartPosition((int) position);
      } catch (Exception ex) {
        // If reading the position throws, the exception is swallowed and the saved start position
        // stays as it was.
        ex.getMessage();
      }

    if (error instanceof HttpDataSource.HttpDataSourceException &&
        (((HttpDataSource.HttpDataSourceException) error).type ==
            HttpDataSource.HttpDataSourceException.TYPE_OPEN
            || ((HttpDataSource.HttpDataSourceException) error).type ==
                 HttpDataSource.HttpDataSourceException.TYPE_READ)) {
      // Attempts 1 to 10 retry after the delay; the 11th reports the error through the listener.
      if (reconnectTryCount <= MAX_RECONNECT_TRY_COUNT) {
        if (currentNotification != null) {
          currentNotification.onStreamBuffering();
        }
        retryHandler.sendEmptyMessageDelayed(1, RECONNECT_TRY_DELAY);
      } else {
        reconnectTryCount = 0;
        if (currentNotification != null) {
          currentNotification.onStreamError(error);
        }
      }
      return true;
    }

    return false;
  }

  public void clean() {
    destroy();
  }

  /**
   * Pending retries are removed first, because a retry arriving after release would recreate the
   * player through preparePlayer.
   */
  public void destroy() {
    PushLog.d(TAG, "enter destroy()");
    retryHandler.removeMessages(1);
    if (player != null) {
      if (isPlaying() && currentNotification != null) {
        currentNotification.onStreamStop();
      }
      if (player.getPlaybackState() == Player.STATE_READY) {
        stop();
      }
      releasePlayer();
    }
  }

  public long getCurrentPosition() {
    if (mCurrentMediaInfos == null
        || player == null
        || player.getPlaybackState() == Player.STATE_IDLE) {
      return 0;
    } else {
      return player.getCurrentPosition();
    }
  }

  /**
   * Clamps negative values such as C.TIME_UNSET to 0, so an unknown or live duration reads as 0.
   */
  public long getDuration() {
    if (mCurrentMediaInfos == null
        || player == null
        || player.getPlaybackState() == Player.STATE_IDLE) {
      return 0;
    } else {
      return Math.max(0L, player.getDuration());
    }
  }

  public boolean getPlayWhenReady() {
    return player != null && player.getPlayWhenReady();
  }

  /**
   * Returns -1 when no player exists; that value is not one of the Player.State constants.
   */
  @Player.State
  public int getPlaybackState() {
    if (player == null) {
      return -1;
    }
    return player.getPlaybackState();
  }

  /**
   * Runs on the caller's thread, unlike initialize, and the player is built from the BreakingPush
   * context, not the one passed in.
   */
  public void init(Context context) {
    mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    createExoPlayer();
  }

  /**
   * Returns before the posted work runs, so mAudioManager can still be null right after this call.
   */
  public void initialize(final Context context) {
    PushLog.d(TAG, "Player created");
    // mainloop
    if (Looper.getMainLooper() == null) return;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        createExoPlayer();
      }
    });
  }

  public boolean isPlaying() {
    return player != null && player.isPlaying();
  }

  @Override
  public void onAudioFocusChange(int focusChange) {
    // A regained focus either resumes a stream that a transient loss stopped or undoes one duck
    // step, never both.
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
        if (mWasPlayingWhenTransientLoss) {
          mWasPlayingWhenTransientLoss = false;
          playStart(true);
        } else if (mVolumeWasLowered) {
          mVolumeWasLowered = false;
          mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
              AudioManager.ADJUST_RAISE,
              0
          );
        }
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
        // Seekable media only pauses, keeping its position; other streams are stopped and must be
        // reloaded.
        if (getPlayingMediaInfos() != null && MediaInfos.getNeedsSeekFlag(getPlayingMediaInfos())) {
          pause();
        } else {
          stop();
        }
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        if (player != null) {
          // READY counts as playing even if playWhenReady was false, so a paused READY stream will
          // also start when focus returns.
          mWasPlayingWhenTransientLoss = (player.getPlaybackState() == Player.STATE_READY);
          if (getPlayingMediaInfos() != null && MediaInfos.getNeedsSeekFlag(getPlayingMediaInfos())) {
            pause();
          } else {
            stop();
          }
        }
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        if (player != null && player.getPlaybackState() == Player.STATE_READY) {
          mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
              AudioManager.ADJUST_LOWER,
              0
          );
          mVolumeWasLowered = true;
        }
        break;
    }
  }

  /**
   * Builds the player only when none exists, using an HTTP source with an app-name user agent.
   * WAKE_MODE_NETWORK holds wake and Wi-Fi locks during playback. The player view is rebound on
   * every call, even when the player already existed.
   */
  private void createExoPlayer() {
    if (player == null) {
      Context context = BreakingPush.getInstance().getContext();
      String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
      DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
      dataSourceFactory.setUserAgent(userAgent);
      mediaDataSourceFactory = new DefaultDataSource.Factory(context, dataSourceFactory);
      DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(mediaDataSourceFactory);
      player = new ExoPlayer.Builder(BreakingPush.getInstance().getContext())
          .setMediaSourceFactory(mediaSourceFactory)
          .build();
      player.setWakeMode(C.WAKE_MODE_NETWORK);
      player.addListener(this);
      // A new player has no media item, so the next preparePlayer must load one.
      playerNeedsPrepare = true;
    }

    if (mCurrentMediaInfos != null && MediaInfos.getPlayerView(mCurrentMediaInfos) != null) {
      MediaInfos.getPlayerView(mCurrentMediaInfos).setPlayer(player);
    }
  }

  /**
   * Like the other empty overrides here, this ignores the event; only play-when-ready changes,
   * playback state changes and errors drive behavior.
   */
  @Override
  public void onAudioAttributesChanged(AudioAttributes audioAttributes) {

  }

  @Override
  public void onAudioSessionIdChanged(int audioSessionId) {

  }

  @Override
  public void onAvailableCommandsChanged(Player.Commands availableCommands) {

  }

  @Override
  public void onCues(List<Cue> cues) {

  }

  @Override
  public void onDeviceInfoChanged(DeviceInfo deviceInfo) {

  }

  @Override
  public void onDeviceVolumeChanged(int volume, boolean muted) {

  }

  @Override
  public void onEvents(Player player, Player.Events events) {

  }

  @Override
  public void onIsLoadingChanged(boolean isLoading) {

  }

  @Override
  public void onIsPlayingChanged(boolean isPlaying) {

  }

  @Override
  public void onLoadingChanged(boolean isLoading) {

  }

  @Override
  public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {

  }

  @Override
  public void onMediaItemTransition(MediaItem mediaItem, int reason) {

  }

  @Override
  public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {

  }

  @Override
  public void onMetadata(Metadata metadata) {

  }

  @Override
  public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
    // Pairs the new playWhenReady with the player's current state, read through getPlaybackState,
    // not with the playbackState argument.
    maybeReportPlayerState(playWhenReady, getPlaybackState());
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    String.format("[speed=%.2f, pitch=%.2f]",
        playbackParameters.speed,
        playbackParameters.pitch
    );
  }

  @Override
  public void onPlaybackStateChanged(int state) {
    maybeReportPlayerState(getPlayWhenReady(), state);
  }

  @Override
  public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

  }

  @Override
  public void onPlayerError(PlaybackException error) {
    // Marked before reconnect handling so that both a scheduled retry and a later play reload the
    // media item.
    playerNeedsPrepare = true;
    // Non-HTTP causes, and HTTP errors that tryReconnect does not handle, are reported with the
    // PlaybackException itself.
    if (!(error.getCause() instanceof HttpDataSource.HttpDataSourceException)
        || !tryReconnect((Exception) error.getCause())) {
      if (currentNotification != null) {
        currentNotification.onStreamError(error);
      }
    }
  }

  @Override
  public void onPlayerErrorChanged(PlaybackException error) {

  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

  }

  @Override
  public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {

  }

  @Override
  public void onPositionDiscontinuity(Player.PositionInfo oldPosition,
                                      Player.PositionInfo newPosition,
                                      int reason) {

  }

  @Override
  public void onPositionDiscontinuity(int reason) {

  }

  @Override
  public void onRenderedFirstFrame() {

  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {

  }

  @Override
  public void onSeekBackIncrementChanged(long seekBackIncrementMs) {

  }

  @Override
  public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {

  }

  public void onSeekProcessed() {

  }

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

  }

  @Override
  public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {

  }

  @Override
  public void onSurfaceSizeChanged(int width, int height) {

  }

  @Override
  public void onTimelineChanged(Timeline timeline, int reason) {

  }

  @Override
  public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {

  }

  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

  }

  @Override
  public void onTracksChanged(Tracks tracks) {

  }

  @Override
  public void onVideoSizeChanged(VideoSize videoSize) {

  }

  @Override
  public void onVolumeChanged(float volume) {

  }

  /**
   * Plays without notification volume sync.
   */
  public void play(String url, PlayerListener currentNotification) {
    play(url, currentNotification, false);
  }

  /**
   * An empty URL only logs a warning. Otherwise any playing or buffering stream is stopped, the
   * old listener is told the outcome, and the new media and listener take over.
   */
  public void play(String url, PlayerListener currentNotification, boolean syncNotificationVolume) {
    PushLog.d(TAG, "Play - url:" + url + " isNotificationAlert:" + syncNotificationVolume);
    if (StringUtils.isNotEmpty(url)) {
      if (isBuffering() || isPlaying()) {
        PushLog.d(TAG, "Play - isPreparing() || isPlaying()");
        stop(this.currentNotification);
        // When a non-sync request interrupts a sync stream, the old listener gets onStreamStart;
        // when it interrupts a non-sync stream, it gets onStreamStop.
        if (!syncNotificationVolume && this.currentNotification != null) {
          if (this.syncNotificationVolume) {
            // Only a registered listener is notified here.
            this.currentNotification.onStreamStart();
          } else {
            this.currentNotification.onStreamStop();
          }
        }
      }
      MediaInfos.Builder builder = new MediaInfos.Builder(url);
      // Built directly, not through Builder.build, whose empty-URL check already holds because of
      // the test above.
      mCurrentMediaInfos = new MediaInfos(builder);
      this.currentNotification = currentNotification;
      if (!syncNotificationVolume) {
        // Runs before the flag is replaced, so the volume saved by an earlier sync play is written
        // back.
        restoreVolume();
      }
      this.syncNotificationVolume = syncNotificationVolume;
      PushLog.d(TAG, "Play - play Internal");
      play(true);
      return;
    }
    PushLog.w(TAG, "Play called with an empty URL");
  }

  private void play(boolean playWhenReady) {
    playStart(playWhenReady);
  }

  /**
   * Acts only with a null listener, when the given listener owns the playing stream, or when a
   * retry is pending for it; listener.equals runs only after the null test has failed.
   */
  public void stop(PlayerListener listener) {
    if (player != null && (listener == null || isPlaying(listener)
        || (retryHandler.hasMessages(1) && listener.equals(currentNotification)))) {
      retryHandler.removeMessages(1);
      if (player != null) {
        player.stop();
        playerNeedsPrepare = true;
        mPlayingMediaInfos = null;
        if (currentNotification != null) {
          currentNotification.onStreamStop();
        }
      }
    }
  }

  /**
   * The previous listener gets onStreamStop even when nothing is playing.
   */
  public void registerListener(PlayerListener audioNotification) {
    if (currentNotification != null) {
      currentNotification.onStreamStop();
    }
    currentNotification = audioNotification;
  }

  /**
   * Clears both flags so that the next sync play saves a fresh baseline.
   */
  public void restoreVolume() {
    if (syncNotificationVolume) {
      mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBeforeNotificationSync, 0);
      syncNotificationVolume = false;
      volumeBeforeSyncSaved = false;
    }
  }

  /**
   * Throws only when media is set and not seekable, and does nothing unless playing. With a known
   * duration the target is clamped, for example 58000 + 5000 relative with duration 60000 seeks to
   * 60000; negative targets are not clamped.
   */
  public void seek(boolean relative, int pos) {
    if (mCurrentMediaInfos != null && !MediaInfos.getNeedsSeekFlag(mCurrentMediaInfos)) {
      throw new IllegalStateException(
          "seek is only supported, if 'needsSeek' in media infos is set to true");
    }
    if (isPlaying()) {
      if (getDuration() > 0) {
        player.seekTo(
            Math.min(relative ? player.getCurrentPosition() + pos : pos, getDuration())
        );
      } else {
        try {
          // With an unknown duration the target is not clamped; if the seek throws, playback is
          // stopped.
          player.seekTo(relative ? player.getCurrentPosition() + pos : pos);
        } catch (Exception ex) {
          player.stop();
        }
      }
    }
  }

  /**
   * Clearing the listener first means the stop that follows finds no listener, so no onStreamStop
   * is sent; the parameter is a listener despite its name.
   */
  public void stopNoEvent(PlayerListener player) {
    if (isPlaying(player)) {
      currentNotification = null;
      stop();
    }
  }

  /**
   * Clears the listener only when it equals the current one, and sends no callback.
   */
  public void unregisterListener(PlayerListener audioNotification) {
    if (currentNotification != null) {
      if (audioNotification != null && currentNotification.equals(audioNotification)) {
        currentNotification = null;
      }
    }
  }

  /**
   * True only when the player is actually playing and the given listener equals the registered
   * one.
   */
  public boolean isPlaying(PlayerListener player) {
    return isPlaying() && player != null && currentNotification != null
        && currentNotification.equals(player);
  }

  /**
   * This class never calls onAudioTrackCreated or onMetaDataUpdate; the other callbacks come from
   * state changes, focus handling, errors and stop requests.
   */
  public interface PlayerListener {

    void onAudioTrackCreated(AudioTrack track);

    void onStreamPause();

    void onStreamStart();

    void onStreamStop();

    void onStreamComplete();

    void onStreamError(Exception error);

    void onStreamBuffering();

    void onMetaDataUpdate(String key, String value);
  }

  /**
   * Each instance gets its own random UUID, so two items with the same URL still get different
   * media ids; the player reads the fields through the static package-level accessors.
   */
  public static class MediaInfos {

    private final String mediaInfoId = UUID.randomUUID().toString();
    private String url;
    private boolean needsSeek;
    private int startPosition;
    private NotifactionInfos notifactionInfos;
    private boolean playInBackground;
    private boolean isLocal;
    private PlayerView playerView;
    private ViewGroup companionView;
    private Notification customNotification;
    private String adsURL;

    public MediaInfos(Builder builder) {
      this.url = builder.url;
      this.needsSeek = builder.needsSeek;
      this.startPosition = builder.startPosition;
      this.notifactionInfos = builder.notifactionInfos;
      this.playInBackground = builder.playInBackground;
      this.isLocal = builder.isLocal;
      this.playerView = builder.playerView;
      this.companionView = builder.companionView;
      this.customNotification = builder.customNotification;
      this.adsURL = builder.adsURL;
    }

    public String getAdsURL() {
      return adsURL;
    }

    public ViewGroup getCompanionView() {
      return companionView;
    }

    public Notification getCustomNotification() {
      return customNotification;
    }

    public void setCustomNotification(Notification notification) {
      customNotification = notification;
    }

    public NotifactionInfos getNotifactionInfos() {
      return notifactionInfos;
    }

    public int getStartPosition() {
      return startPosition;
    }

    public void setStartPosition(int position) {
      startPosition = position;
    }

    public String getUrl() {
      return url;
    }

    public PlayerView getView() {
      return playerView;
    }

    public boolean isLocal() {
      return isLocal;
    }

    public boolean needsSeek() {
      return needsSeek;
    }

    public boolean playInBackground() {
      return playInBackground;
    }

    @Override
    public String toString() {
      // Shows only the URL and the seek flag.
      return url + " | " + needsSeek + " | ";
    }

    static String getMediaInfoId(MediaInfos mediaInfo) {
      return mediaInfo.mediaInfoId;
    }

    static boolean getNeedsSeekFlag(MediaInfos mediaInfo) {
      return mediaInfo.needsSeek;
    }

    static PlayerView getPlayerView(MediaInfos mediaInfo) {
      return mediaInfo.playerView;
    }

    static int readStartPosition(MediaInfos mediaInfo) {
      return mediaInfo.startPosition;
    }

    static String readUrl(MediaInfos mediaInfo) {return mediaInfo.url;}

    /**
     * Used by pause and releasePlayer to record the position for the next prepare.
     */
    static void writeStartPosition(MediaInfos mediaInfo, int startPosition) {
      mediaInfo.startPosition = startPosition;
    }

    /**
     * Only build rejects an empty URL; the MediaInfos constructor does not check it.
     */
    public static class Builder {
      // required
      private String url;
      // optional
      private boolean needsSeek;
      private int startPosition;
      private NotifactionInfos notifactionInfos;
      private boolean playInBackground;
      private boolean isLocal = false;
      private PlayerView playerView;
      private ViewGroup companionView;
      private Notification customNotification;
      private String adsURL;

      public Builder(String url) {
        this.url = url;
      }

      public Builder adsURL(String adsURL) {
        this.adsURL = adsURL;
        return this;
      }

      /**
       * Throws IllegalStateException when no URL was given.
       */
      public MediaInfos build() {
        if (StringUtils.isEmpty(url)) {
          throw new IllegalStateException("url must be set");
        }
        return new MediaInfos(this);
      }

      public Builder companionAdView(ViewGroup companionView) {
        this.companionView = companionView;
        return this;
      }

      public Builder customNotification(Notification notification) {
        this.customNotification = notification;
        return this;
      }

      public Builder isLocal(boolean isLocal) {
        this.isLocal = isLocal;
        return this;
      }

      public Builder needsSeek(boolean needsSeek) {
        this.needsSeek = needsSeek;
        return this;
      }

      public Builder notifactionInfos(NotifactionInfos notifactionInfos) {
        this.notifactionInfos = notifactionInfos;
        return this;
      }

      @Deprecated
      public Builder playInBackground(boolean playInBackground) {
        this.playInBackground = playInBackground;
        return this;
      }

      public Builder startPosition(int startPosition) {
        this.startPosition = startPosition;
        return this;
      }

      public Builder videoPlayerView(PlayerView playerView) {
        this.playerView = playerView;
        return this;
      }
    }
  }

  /**
   * Holds notification display data and a target activity class; MediaInfos stores it, but the
   * player itself never reads it.
   */
  public static class NotifactionInfos<T extends Activity> {

    private int smallIcon;
    private Bitmap largeIcon;
    private String title;
    private String text;
    private Class<T> targetIntentClass;

    public NotifactionInfos(int smallIcon, String title, String text,
                            Class<T> targetIntentClass) {
      this(smallIcon, null, title, text, targetIntentClass);
    }

    public NotifactionInfos(int smallIcon, Bitmap largeIcon, String title, String text,
                            Class<T> targetIntentClass) {
      this.smallIcon = smallIcon;
      this.largeIcon = largeIcon;
      this.title = title;
      this.text = text;
      this.targetIntentClass = targetIntentClass;
    }

    public NotifactionInfos(Builder builder) {
      this.title = builder.title;
      this.text = builder.text;
      this.smallIcon = builder.smallIcon;
      this.largeIcon = builder.largeIcon;
      this.targetIntentClass = builder.targetIntentClass;
    }

    public static class Builder<T extends Activity> {

      private int smallIcon;
      private Bitmap largeIcon;
      private String title;
      private String text;
      /**
       * Declared as a raw Class, so the constructor assigns it to Class<T> without a type check.
       */
      private Class targetIntentClass;

      public Builder(String title, String text) {
        this.title = title;
        this.text = text;
      }

      /**
       * Returns a raw NotifactionInfos, so callers lose the activity type parameter.
       */
      public NotifactionInfos build() {
        return new NotifactionInfos<>(this);
      }

      public Builder largeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        return this;
      }

      public Builder smallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
      }

      public Builder targetIntentClass(Class<T> targetIntentClass) {
        this.targetIntentClass = targetIntentClass;
        return this;
      }
    }
  }

}
