/*
 * Serves a browsable tree of channels and one ExoPlayer-backed playback session to media browser
 * clients; the application context must implement KonsoleAutoInterface, which supplies channels,
 * icons, a user agent and stored positions. Browse requests start FetchChannelsTask jobs whose
 * results come back through the FetchResultsListener methods and fill channelMap (a flat index by
 * channelId) and browseList (the last list shown). Session callbacks choose a channel and call
 * startChannel, which loads the stream into the player. Player events pass through
 * handlePlayerState into updatePlaybackState and updateMetadata, which publish state, actions,
 * queue and metadata to the session. The static config is shared by every instance and by the
 * retry policy; song info comes from ICY metadata or from polling on a 2-second and then 20-second
 * cycle.
 */
package com.pelrivo.automotiveutils.service;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_BUFFERING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_ERROR;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_NONE;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED;
import static com.pelrivo.automotiveutils.models.ChannelModel.StreamType.LIVE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.extractor.metadata.icy.IcyInfo;

import com.pelrivo.automotiveutils.R;
import com.pelrivo.automotiveutils.interfaces.FetchResultsListener;
import com.pelrivo.automotiveutils.interfaces.KonsoleAutoInterface;
import com.pelrivo.automotiveutils.interfaces.PlayerAnalyticsListener;
import com.pelrivo.automotiveutils.models.ChannelModel;
import com.pelrivo.automotiveutils.models.Metadata;
import com.pelrivo.automotiveutils.utils.FetchChannelsTask;
import com.pelrivo.automotiveutils.utils.FetchSongInfoTask;
import com.pelrivo.automotiveutils.utils.SearchUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Registered as the player's Player.Listener in initPlayer, so ExoPlayer state, error and metadata
 * events arrive on this object; as FetchResultsListener it receives the results of the background
 * channel and song-info tasks.
 */
public class KonsoleAutoService extends MediaBrowserServiceCompat implements Player.Listener, FetchResultsListener {
    /**
     * Keys for the root and description extras bundles; browsing clients read them to decide on
     * search support and on list or grid layout.
     */
    public static final String MEDIA_SEARCH_SUPPORTED = "android.media.browse.SEARCH_SUPPORTED";
    public static final String CONTENT_STYLE_SUPPORTED = "android.media.browse.CONTENT_STYLE_SUPPORTED";
    public static final String CONTENT_STYLE_BROWSABLE_HINT = "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT";
    public static final String CONTENT_STYLE_PLAYABLE_HINT = "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT";
    /**
     * Layout values stored under the content style hint keys; a channel whose
     * subChannelsContentStyle is CONTENT_STYLE_DEFAULT gets list for browsable children and grid
     * for playable children in buildDescription.
     */
    public static final int CONTENT_STYLE_DEFAULT = 0; //use default content style
    public static final int CONTENT_STYLE_LIST = 1; //content's to be displayed as list items
    public static final int CONTENT_STYLE_GRID = 2; //content's to be displayed as grid items
    public static final int CONTENT_STYLE_LIST_WITH_MARGIN = 3; //content's to be displayed as list items (with margin)
    public static final int CONTENT_STYLE_GRID_WITH_MARGIN = 4; //content's to be displayed as grid items (with margin)
    /**
     * Bundle key under which a channel's trackingData is handed to every analytics listener call.
     */
    public static final String TRACKING_DATA = "trackingData"; //bundle key for tracking data
    public static final int DEFAULT_FAST_FORWARD_MS = 10000; //default fast forward increments, set to 10 seconds default
    public static final int DEFAULT_REWIND_MS = 10000; //default rewind increments, set to 10 seconds default
    /**
     * Static, so it is shared by all service instances and read by the static RetryErrorPolicy at
     * call time; setConfig replaces it. enableExoPlayerDebugLogging is only read when initPlayer
     * builds the player in onCreate, so that setting needs setConfig before the service is
     * created.
     */
    private static KonsoleAutoConfig config = new KonsoleAutoConfig();
    /**
     * Built once in onCreate and set back to null by releasePlayer; most methods check it for null
     * because session callbacks can still arrive after onTaskRemoved.
     */
    private ExoPlayer player = null;
    /**
     * Passed to the player with audio focus handling switched on, so the player pauses and resumes
     * itself when other apps take or give back focus.
     */
    private final AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .setUsage(C.USAGE_MEDIA)
            .build();
    private MediaSessionCompat mediaSession;
    /**
     * The last channel list fetched or shown to a client; buildQueue turns it into the play queue
     * when a channel is started by media id.
     */
    private List browseList = new ArrayList<>();
    /**
     * Flat index from channelId to ChannelModel covering every nesting level (see indexChannels);
     * every lookup by media id in this class goes through it.
     */
    private Map channelMap;
    private ChannelModel currentChannel = null;
    /**
     * Drives song-info polling: a message with what 0 runs SongInfoCallback, and each sender first
     * removes pending 0 messages so at most one poll waits at a time.
     */
    private Handler metadataHandler = null;
    private KonsoleAutoService.ConnectivityReceiver connectivityReceiver = null;
    /**
     * Play queue of QueueItems whose ids run 0..n-1 in list order, so an id doubles as the list
     * index in nextChannel, previousChannel and the autoplay step of handlePlayerState.
     */
    private final List queue = new ArrayList<>();
    private MediaMetadataCompat.Builder metadataBuilder = null;
    /**
     * The metadata last pushed to the session; updateMetadata compares against it to skip repeated
     * updates.
     */
    private Metadata currentMetadata = null;
    /**
     * Set by ConnectivityReceiver when the network drops while the player is playing;
     * onPlayerError consumes it to decide whether to arm a retry.
     */
    private boolean wasPlayingWhenDisconnected = false;
    /**
     * Armed by onPlayerError and consumed by ConnectivityReceiver on reconnect, which then
     * restarts the current channel; each explicit channel change clears it.
     */
    private boolean pendingNetworkRetry = false;
    /**
     * Position in milliseconds recorded on pause, stop, seek and failed playback; -1 means no
     * saved position. It is used for saved state while not playing, for the seek after a network
     * retry (only when above 0) and to allow seek actions while buffering.
     */
    private long savedPosition;
    /**
     * Reused scratch bundle for analytics; startChannel clears it, and every listener call gets a
     * new Bundle copy so later changes here do not reach values already delivered.
     */
    private final Bundle analyticsBundle = new Bundle();
    /**
     * Runs periodicTask every 10 seconds while shouldRememberState was on at creation; cleared and
     * nulled on task removal and destroy, which ends the cycle.
     */
    private Handler tickHandler = null;

    private final EventLogger eventLogger = new EventLogger("AUTO_EXOPLAYER");

    // --- MediaSession Callbacks ---
    private final MediaSessionCompat.Callback mediaSessionCallback =
            new MediaSessionCompat.Callback() {
                // Pausing also drops any pending song-info poll so no fetch runs while paused;
                // onPlay schedules it again.
                @Override
                public void onPause() {
                    super.onPause();
                    pausePlayback();
                    if (metadataHandler != null)
                        metadataHandler.removeMessages(0);
                }

                // After stopping, the player goes idle, handlePlayerState publishes STATE_STOPPED,
                // and deactivating the session makes onStreamMetadataFetched ignore late song-info
                // results.
                @Override
                public void onStop() {
                    super.onStop();
                    stopPlayback();
                    metadataHandler.removeMessages(0);
                    mediaSession.setActive(false);
                }

                // savedPosition is reset first because resumePlayback records the live position
                // when the player is ready; otherwise it restarts the current channel through
                // startChannel. Channels without ICY metadata get their first song-info poll 2
                // seconds later.
                @Override
                public void onPlay() {
                    super.onPlay();
                    savedPosition = -1;
                    resumePlayback();
                    if (currentChannel != null && !currentChannel.fetchIcyMetadata) {
                        metadataHandler.removeMessages(0);
                        metadataHandler.sendEmptyMessageDelayed(0, 2000L);
                    }
                }

                // The position of the outgoing non-live channel is stored before the switch. The
                // queue is scanned for the matching id and started with prepare false, so the
                // queue itself is kept.
                @Override
                public void onSkipToQueueItem(long queueId) {
                    super.onSkipToQueueItem(queueId);
                    if (config.shouldRememberState && currentChannel.streamType != LIVE) {
                        KonsoleAutoInterface kai = (KonsoleAutoInterface) getApplicationContext();
                        kai.setPositionPlaybackState(buildPositionBundle(false));
                    }
                    for (MediaSessionCompat.QueueItem item : (List<MediaSessionCompat.QueueItem>) queue) {
                        if (queueId == item.getQueueId()) {
                            savedPosition = -1;
                            pendingNetworkRetry = false;
                            startChannel(item.getDescription().getMediaId(), false);
                            break;
                        }
                    }
                }

                // nextChannel wraps from the last queue item to the first. Analytics are sent
                // after startChannel, so channelKey and trackingData belong to the new channel; a
                // null result (current channel not in the queue) changes nothing but the poll
                // reschedule.
                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                    savedPosition = -1;
                    pendingNetworkRetry = false;
                    ChannelModel nextChannel = nextChannel();
                    if (nextChannel != null) {
                        if (config.shouldRememberState && currentChannel.streamType != LIVE) {
                            KonsoleAutoInterface kai = (KonsoleAutoInterface) getApplicationContext();
                            kai.setPositionPlaybackState(buildPositionBundle(false));
                        }
                        startChannel(nextChannel.channelId, false);
                        if (config.mPlayerAnalyticsListener != null) {
                            analyticsBundle.putLong("position", player.getCurrentPosition());
                            analyticsBundle.putSerializable(TRACKING_DATA, currentChannel.trackingData);
                            config.mPlayerAnalyticsListener.onPlayerSkipToNext(currentChannel.channelKey, new Bundle(analyticsBundle));
                        }
                    }
                    if (currentChannel != null && !currentChannel.fetchIcyMetadata) {
                        metadataHandler.removeMessages(0);
                        metadataHandler.sendEmptyMessageDelayed(0, 2000L);
                    }
                }

                // Mirrors onSkipToNext; previousChannel wraps from the first queue item to the
                // last.
                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                    savedPosition = -1;
                    pendingNetworkRetry = false;
                    ChannelModel nextChannel = previousChannel();
                    if (nextChannel != null) {
                        if (config.shouldRememberState && currentChannel.streamType != LIVE) {
                            KonsoleAutoInterface kai = (KonsoleAutoInterface) getApplicationContext();
                            kai.setPositionPlaybackState(buildPositionBundle(false));
                        }
                        startChannel(nextChannel.channelId, false);
                        if (config.mPlayerAnalyticsListener != null) {
                            analyticsBundle.putLong("position", player.getCurrentPosition());
                            analyticsBundle.putSerializable(TRACKING_DATA, currentChannel.trackingData);
                            config.mPlayerAnalyticsListener.onPlayerSkipToPrevious(currentChannel.channelKey, new Bundle(analyticsBundle));
                        }
                    }
                    if (currentChannel != null && !currentChannel.fetchIcyMetadata) {
                        metadataHandler.removeMessages(0);
                        metadataHandler.sendEmptyMessageDelayed(0, 2000L);
                    }
                }

                // Searches every indexed channel, at any nesting level, that SearchUtil reports as
                // playable, not only the list shown last. An empty list, no match or a browsable
                // match each end in a session error state carrying the empty-results message.
                @Override
                public void onPlayFromSearch(String query, Bundle extras) {
                    super.onPlayFromSearch(query, extras);
                    List<ChannelModel> playableList = SearchUtil.extractPlayableChannels(new ArrayList<>(channelMap.values()));

                    if (playableList.isEmpty()) {
                        setErrorState(getString(R.string.auto_search_results_empty_msg));
                        return;
                    }

                    // A null query becomes "" and surrounding whitespace is dropped, so "  "
                    // counts as empty.
                    final String safeQuery = (query == null) ? "" : query.trim();
                    ChannelModel match;
                    // An empty query or the literal "false" in any case plays the first playable
                    // channel; for example a query of null selects playableList.get(0).
                    if (safeQuery.isEmpty() || StringUtils.equalsIgnoreCase(safeQuery, "false")) {
                        match = playableList.get(0);
                    } else {
                        match = SearchUtil.getChannelFromQuery(playableList, safeQuery);
                    }

                    if (match != null) {
                        if (match.isBrowsable) {
                            setErrorState(getString(R.string.auto_search_results_empty_msg));
                            return;
                        }

                        savedPosition = -1;
                        pendingNetworkRetry = false;
                        // The queue is emptied so a search result plays alone: buildActions then
                        // offers only play/pause, and startChannel with prepare false does not
                        // rebuild it.
                        queue.clear();

                        if (currentChannel != null && config.shouldRememberState && currentChannel.streamType != LIVE) {
                            KonsoleAutoInterface kai = (KonsoleAutoInterface) getApplicationContext();
                            kai.setPositionPlaybackState(buildPositionBundle(false));
                        }

                        startChannel(match.channelId, false);

                        // Checks metadataHandler for null here, unlike the other callbacks, so a
                        // search arriving after onDestroy does not touch the released handler.
                        if (metadataHandler != null && currentChannel != null && !currentChannel.fetchIcyMetadata) {
                            metadataHandler.removeMessages(0);
                            metadataHandler.sendEmptyMessageDelayed(0, 2000L);
                        }
                    } else {
                        setErrorState(getString(R.string.auto_search_results_empty_msg));
                    }
                }

                // Starting with prepare true rebuilds the queue from browseList, the list the
                // client was just browsing, which enables queue selection and skipping within it.
                @Override
                public void onPlayFromMediaId(String mediaId, Bundle extras) {
                    super.onPlayFromMediaId(mediaId, extras);
                    savedPosition = -1;
                    pendingNetworkRetry = false;
                    //saving the position of currently playing channel
                    if (currentChannel != null && config.shouldRememberState && currentChannel.streamType != LIVE) {
                        KonsoleAutoInterface kai = (KonsoleAutoInterface) getApplicationContext();
                        kai.setPositionPlaybackState(buildPositionBundle(false));
                    }
                    startChannel(mediaId, true);
                    if (currentChannel != null && !currentChannel.fetchIcyMetadata) {
                        metadataHandler.removeMessages(0);
                        metadataHandler.sendEmptyMessageDelayed(0, 2000L);
                    }
                }

                // Seeks only on seekable items; savedPosition takes the target so a save made
                // while paused reports the new position, and the session state is republished at
                // once with the new position.
                @Override
                public void onSeekTo(long pos) {
                    super.onSeekTo(pos);
                    if (player == null) return;
                    if (player.isCurrentMediaItemSeekable()) {
                        savedPosition = pos;
                        player.seekTo(pos);
                        updatePlaybackState(STATE_PLAYING);
                        if (config.mPlayerAnalyticsListener != null) {
                            analyticsBundle.putLong("position", player.getCurrentPosition());
                            analyticsBundle.putSerializable(TRACKING_DATA, currentChannel.trackingData);
                            config.mPlayerAnalyticsListener.onPlayerSeekEvent(currentChannel.channelKey, pos, new Bundle(analyticsBundle));
                        }
                    }
                }

                // These three prepare callbacks do nothing beyond the superclass, so preparing
                // ahead of play has no effect here.
                @Override
                public void onPrepareFromUri(Uri uri, Bundle extras) {
                    super.onPrepareFromUri(uri, extras);
                }

                @Override
                public void onPrepareFromSearch(String query, Bundle extras) {
                    super.onPrepareFromSearch(query, extras);
                }

                @Override
                public void onPrepare() {
                    super.onPrepare();
                }

                // Moves forward by config.fastForwardIncrementMs through seekRelative, which
                // clamps the target to the item's duration when it is known.
                @Override
                public void onFastForward() {
                    super.onFastForward();
                    if (player == null) return;

                    if (player.isCurrentMediaItemSeekable()) {
                        seekRelative(player, config.fastForwardIncrementMs);
                        if (config.mPlayerAnalyticsListener != null) {
                            analyticsBundle.putLong("position", player.getCurrentPosition());
                            analyticsBundle.putSerializable(TRACKING_DATA, currentChannel.trackingData);
                            config.mPlayerAnalyticsListener.onPlayerSeekForward(currentChannel.channelKey, new Bundle(analyticsBundle));
                        }
                    }
                }

                // Moves back by config.rewindIncrementMs; seekRelative clamps the target at 0.
                @Override
                public void onRewind() {
                    super.onRewind();
                    if (player == null) return;

                    if (player.isCurrentMediaItemSeekable()) {
                        seekRelative(player, -config.rewindIncrementMs);
                        if (config.mPlayerAnalyticsListener != null) {
                            analyticsBundle.putLong("position", player.getCurrentPosition());
                            analyticsBundle.putSerializable(TRACKING_DATA, currentChannel.trackingData);
                            config.mPlayerAnalyticsListener.onPlayerSeekRewind(currentChannel.channelKey, new Bundle(analyticsBundle));
                        }
                    }
                }

                // The custom action ids built in updatePlaybackState ("rewind" and "fast_forward")
                // arrive here and are routed to the standard handlers, compared without regard to
                // case; other actions are ignored.
                @Override
                public void onCustomAction(String action, Bundle extras) {
                    super.onCustomAction(action, extras);
                    if (StringUtils.equalsIgnoreCase(action, "rewind")) {
                        onRewind();
                    } else if (StringUtils.equalsIgnoreCase(action, "fast_forward")) {
                        onFastForward();
                    }
                }

                // Example: at 5000 ms a rewind of 10000 gives -5000, clamped to 0; at 95000 ms
                // with duration 100000 a forward of 10000 gives 105000, clamped to 100000. When
                // duration is C.TIME_UNSET only the lower clamp applies.
                private void seekRelative(ExoPlayer player, long offsetMs) {
                    long newPos = player.getCurrentPosition() + offsetMs;
                    long duration = player.getDuration();
                    if (duration != C.TIME_UNSET) {
                        newPos = Math.min(newPos, duration);
                    }
                    newPos = Math.max(newPos, 0);
                    player.seekTo(newPos);
                    savedPosition = newPos;
                }
            };

    /**
     * Order matters: the session and its token exist before any callback can arrive, and the first
     * state is published before the player is built, so it carries position -1 and no seek
     * actions.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        tickHandler = new Handler();
        channelMap = new LinkedHashMap<>();
        browseList = new ArrayList<>();
        currentChannel = null;
        currentMetadata = null;
        metadataBuilder = null;

        mediaSession = new MediaSessionCompat(this, "KonsoleAutoService");
        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setCallback(mediaSessionCallback);

        updatePlaybackState(STATE_NONE);
        initPlayer();

        //register to connectivity events
        connectivityReceiver = new KonsoleAutoService.ConnectivityReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);

        // The handler is bound to the looper of the thread running onCreate, so SongInfoCallback
        // runs on that thread.
        metadataHandler = new Handler(new KonsoleAutoService.SongInfoCallback());

        analyticsBundle.clear();

        // Periodic position saving is only started if the setting is on when the service is
        // created; switching it on later through setConfig does not start the tick.
        if(config.shouldRememberState)
            scheduleTick();
    }

    /**
     * Adds nothing to the superclass behaviour.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Releases the player and session and stops the tick, but leaves the connectivity receiver and
     * metadataHandler in place until onDestroy.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        releasePlayer();
        if (mediaSession != null) {
            mediaSession.release();
        }
        mediaSession = null;
        currentChannel = null;
        //stop any callbacks
        if(tickHandler != null)
            tickHandler.removeCallbacksAndMessages(null);
        tickHandler = null;
    }

    /**
     * Unregisters the receiver, releases the player and session, and clears all cached channels,
     * queue and metadata, so every later lookup by media id fails.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        //cleanup memory
        connectivityReceiver = null;
        releasePlayer();
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        mediaSession = null;
        if (metadataHandler != null) {
            metadataHandler.removeMessages(0);
            metadataHandler = null;
        }
        if (queue != null)
            queue.clear();
        if (browseList != null)
            browseList.clear();
        if (channelMap != null)
            channelMap.clear();

        currentChannel = null;
        currentMetadata = null;
        metadataBuilder = null;

        analyticsBundle.clear();

        //stop any callbacks
        if(tickHandler != null)
            tickHandler.removeCallbacksAndMessages(null);

        tickHandler = null;
    }

    /**
     * Replaces the whole index with the top-level result and its nested channels, and makes the
     * result the list for the next queue.
     */
    @Override
    public void onChannelsFetched(List<ChannelModel> results) {
        channelMap.clear();
        //cache the results for building the play queue
        browseList = new ArrayList<>(results);
        //cache all channels for local lookup
        indexChannels(channelMap, results);
    }

    /**
     * Adds the sub-channels to the existing index without clearing it, so channels fetched earlier
     * still resolve; browseList becomes this sub-list.
     */
    @Override
    public void onSubChannelsFetched(String parentId, List<ChannelModel> subChannelResults) {
        browseList = new ArrayList<>(subChannelResults);
        indexChannels(channelMap, subChannelResults);

    }

    /**
     * Results are applied only while the session is active and a player exists; song info arriving
     * after onStop is dropped.
     */
    @Override
    public void onStreamMetadataFetched(@Nullable Metadata metadata) {
        if (mediaSession != null && mediaSession.isActive() && player != null)
            updateMetadata(metadata);
    }

    /**
     * Clearing the index makes every media id fail to resolve until the next successful fetch;
     * browseList is left as it was.
     */
    @Override
    public void onChannelsFetchError() {
        channelMap.clear();
    }

    @Override
    @Nullable
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
                                 @Nullable Bundle rootHints) {
        Bundle rootExtras = new Bundle();
        rootExtras.putBoolean(CONTENT_STYLE_SUPPORTED, true);
        // Search is advertised as unsupported, although onPlayFromSearch is still handled.
        rootExtras.putBoolean(MEDIA_SEARCH_SUPPORTED, false);
        rootExtras.putBoolean(BrowserRoot.EXTRA_RECENT, false);
        rootExtras.putInt(CONTENT_STYLE_BROWSABLE_HINT, CONTENT_STYLE_LIST);
        rootExtras.putInt(CONTENT_STYLE_PLAYABLE_HINT, CONTENT_STYLE_LIST);
        if (rootHints != null && rootHints.getBoolean(BrowserRoot.EXTRA_RECENT)) {
            return new BrowserRoot("@empty@", rootExtras);
        }
        return new BrowserRoot("/", rootExtras);
    }

    /**
     * The root "/" is always refetched in the background; a browsable parent without cached
     * sub-channels is fetched too; cached sub-channels are answered at once; an unknown or
     * playable parent gets an empty list.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        Context context = getApplicationContext();
        // Without a KonsoleAutoInterface application context there is nothing to browse, so the
        // client receives null.
        if (!(context instanceof KonsoleAutoInterface)) {
            result.sendResult(null);
            return;
        }
        KonsoleAutoInterface kai = (KonsoleAutoInterface) context;
        List<MediaBrowserCompat.MediaItem> finalList = new ArrayList<>();

        if (StringUtils.equals(parentId, "/")) {
            //detach result, since we are going to use a background thread
            result.detach();

            // The task delivers the list through result once done and reports back through
            // onChannelsFetched or onChannelsFetchError; detach must come before returning, or the
            // browser framework would expect an immediate result.
            new FetchChannelsTask(this, kai, result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            return;
        }

        //load sub channels if given parent id is browsable
        ChannelModel parentChannel = (ChannelModel) channelMap.get(parentId);
        if (parentChannel != null && parentChannel.isBrowsable) {
            if (parentChannel.subChannels == null || parentChannel.subChannels.size() <= 0) {
                //sub channels have not been loaded yet, fetch them in the background
                result.detach();

                // Passing the parent makes the task fetch that parent's children; it reports back
                // through onSubChannelsFetched.
                new FetchChannelsTask(this, kai, result, parentChannel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                return;
            }
            //since we have already loaded the sub-channels
            finalList.addAll(toMediaItems(KonsoleAutoService.this, kai, parentChannel.subChannels));
            //cache the results for building the play queue
            browseList = new ArrayList<>(parentChannel.subChannels);
        }

        result.sendResult(finalList);
    }

    /**
     * ExoPlayer reports playback state and playWhenReady separately; both listeners read the other
     * half from the player and pass the full pair to handlePlayerState.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        handlePlayerState(isPlayWhenReady(), state);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        handlePlayerState(playWhenReady, currentPlaybackState());
    }

    /**
     * When a retry on reconnect is configured and the network dropped while playing, the error
     * arms pendingNetworkRetry and keeps the current position so ConnectivityReceiver can restart
     * and seek back.
     */
    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        //set player in error state, we still have the current channel object to restart it when required
        if (config.retryWhenNetworkRestored && wasPlayingWhenDisconnected) {
            pendingNetworkRetry = true;
            wasPlayingWhenDisconnected = false;
            savedPosition = player.getCurrentPosition();
        }

        updatePlaybackState(STATE_ERROR);
        // Stops song-info polling for a failed stream; startChannel does not schedule it again,
        // only the play and skip callbacks do.
        metadataHandler.removeMessages(0);

        if (config.mPlayerAnalyticsListener != null) {
            long durationMs = player.getDuration();
            analyticsBundle.putLong("duration", durationMs >= 0 ? durationMs : -1);
            analyticsBundle.putLong("position", player.getCurrentPosition());
            analyticsBundle.putBoolean("isLive", player.isCurrentMediaItemLive());
            analyticsBundle.putSerializable(TRACKING_DATA, currentChannel.trackingData);
            config.mPlayerAnalyticsListener.onPlayerErrorEvent(currentChannel.channelKey, error.getMessage(), new Bundle(analyticsBundle));
        }

        // Falling behind a live window restarts the same channel right away, without waiting for a
        // network change.
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            if (player != null && currentChannel != null && !currentChannel.isBrowsable) {
                startChannel(currentChannel.channelId, false);
            }
        }

    }
    // --- Helpers ---

    private void indexChannels(Map map, List channels) {
        // Walks the tree depth first; a later channel with the same channelId overwrites the
        // earlier entry.
        for (ChannelModel ch : (List<ChannelModel>) channels) {
            map.put(ch.channelId, ch);
            if (ch.subChannels != null && ch.subChannels.size() > 0)
                indexChannels(map, ch.subChannels);
        }
    }

    /**
     * Browsable channels become folders and all others playable items; a null or empty input
     * yields an empty list.
     */
    private List toMediaItems(Context context, KonsoleAutoInterface kai, List channels) {
        List list = new ArrayList<>();
        if (channels != null && channels.size() > 0) {
            for (ChannelModel ch : (List<ChannelModel>) channels) {
                int flags = ch.isBrowsable ?
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE :
                        MediaBrowserCompat.MediaItem.FLAG_PLAYABLE;
                MediaDescriptionCompat desc = buildDescription(ch, context, kai);
                list.add(new MediaBrowserCompat.MediaItem(desc, flags));
            }
        }
        return list;
    }

    /**
     * Skips null and browsable entries, and the counter only moves for added items: for [playable
     * A, folder F, playable B] A gets id 0 and B id 1, keeping ids equal to list positions.
     */
    private void buildQueue(List channels) {
        Context context = getApplicationContext();
        if (!(context instanceof KonsoleAutoInterface)) return;
        KonsoleAutoInterface kai = (KonsoleAutoInterface) context;

        queue.clear();
        long queueIdCounter = 0;
        for (ChannelModel ch : (List<ChannelModel>) channels) {
            if (ch != null && !ch.isBrowsable) {
                MediaDescriptionCompat desc = buildDescription(ch, context, kai);
                MediaSessionCompat.QueueItem item = new MediaSessionCompat.QueueItem(desc, queueIdCounter++);
                queue.add(item);
            }
        }
    }

    /**
     * Builds the player only once; the media source factory carries the custom user agent, if any,
     * and RetryErrorPolicy for every load.
     */
    private void initPlayer() {
        if (player == null) {
            Context context = getApplicationContext();
            ExoPlayer.Builder builder = new ExoPlayer.Builder(context);
            DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);

            //if there is a valid configured User-Agent we will use that, otherwise
            //just use the default ExoPlayer User-Agent
            if (context instanceof KonsoleAutoInterface) {
                KonsoleAutoInterface kai = (KonsoleAutoInterface) context;
                String userAgent = kai.customUserAgent();
                if (StringUtils.isNotEmpty(userAgent)) {
                    DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
                    httpDataSourceFactory.setUserAgent(userAgent);

                    // The HTTP factory becomes the network layer inside DefaultDataSource, so
                    // local and other non-HTTP URIs still load while HTTP requests carry the
                    // custom agent.
                    dataSourceFactory = new DefaultDataSource.Factory(context, httpDataSourceFactory);
                }
            }

            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            mediaSourceFactory.setLoadErrorHandlingPolicy(new RetryErrorPolicy());

            builder.setMediaSourceFactory(mediaSourceFactory);

            // Wake mode keeps the CPU running during playback, and noisy handling pauses playback
            // when audio output is disconnected.
            player = builder.build();
            /*
             * Setting wake mode to keep the CPU awake while playing.
             * */
            player.setWakeMode(C.WAKE_MODE_LOCAL);
            /*
             * Enable audio becoming noisy event handling,
             * */
            player.setHandleAudioBecomingNoisy(true);

            player.addListener(this);

            //set audio attributes to handle audio focus and automatic pause
            player.setAudioAttributes(audioAttributes, true);

            if (config.enableExoPlayerDebugLogging) {
                //attach EventLogger to player
                player.removeAnalyticsListener(eventLogger);
                player.addAnalyticsListener(eventLogger);
            }
        }
    }

    /**
     * An empty or null media id returns null without touching the index.
     */
    private ChannelModel findChannel(String mediaId) {
        if (StringUtils.isEmpty(mediaId)) return null;
        return (ChannelModel) channelMap.get(mediaId);
    }

    /**
     * Returns the id of the first queue item whose media id matches the current channel, ignoring
     * case. With fewer than two queue items it returns -1, so a one-item queue offers no skip
     * actions and no autoplay.
     */
    private long currentQueueId() {
        if (currentChannel != null && queue.size() > 1) {
            for (MediaSessionCompat.QueueItem item : (List<MediaSessionCompat.QueueItem>) queue) {
                if (StringUtils.equalsIgnoreCase(item.getDescription().getMediaId(), currentChannel.channelId)) {
                    return item.getQueueId();
                }
            }
        }
        //no active queue item
        return -1;
    }

    /**
     * Icon rules: a non-empty coverUrl not starting with "http" (which includes "https") names a
     * drawable resource, and an unknown name leaves no icon; otherwise the interface's icon URI is
     * used, with its bitmap as fallback when it returns Uri.EMPTY.
     */
    private MediaDescriptionCompat buildDescription(ChannelModel channel, Context context, KonsoleAutoInterface kai) {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                .setMediaId(channel.channelId);

        if (StringUtils.isNotEmpty(channel.name))
            builder.setTitle(channel.name);
        if (StringUtils.isNotEmpty(channel.shortDesc))
            builder.setSubtitle(channel.shortDesc);

        //a non-http cover is treated as the name of a drawable resource
        if (StringUtils.isNotEmpty(channel.coverUrl) && !channel.coverUrl.startsWith("http")) {
            Context cx = getApplicationContext();
            if (cx != null && cx.getResources() != null) {
                Resources resources = cx.getResources();
                int resourceId = resources.getIdentifier(channel.coverUrl, "drawable", cx.getPackageName());
                if (resourceId != Resources.ID_NULL) {
                    builder.setIconBitmap(BitmapFactory.decodeResource(resources, resourceId));
                }
            }
        } else {
            Uri iconUri = kai.getIconUriForChannel(context, channel);
            if (iconUri.equals(Uri.EMPTY)) {
                //no icon uri returned
                builder.setIconBitmap(kai.getBitmapForChannel(context, channel));
            } else {
                //use the returned icon uri
                builder.setIconUri(iconUri);
            }
        }

        // Only browsable channels carry layout hints, and they apply to the channel's children as
        // the client shows them.
        if (channel.isBrowsable) {
            Bundle extras = new Bundle();

            if (channel.subChannelsContentStyle == CONTENT_STYLE_DEFAULT) {
                extras.putInt(CONTENT_STYLE_BROWSABLE_HINT, CONTENT_STYLE_LIST);
                extras.putInt(CONTENT_STYLE_PLAYABLE_HINT, CONTENT_STYLE_GRID);
            } else {
                extras.putInt(CONTENT_STYLE_BROWSABLE_HINT, channel.subChannelsContentStyle);
                extras.putInt(CONTENT_STYLE_PLAYABLE_HINT, channel.subChannelsContentStyle);
            }

            builder.setExtras(extras);
        }

        return builder.build();
    }

    /**
     * Uses the queue id as the list index: with 3 items, current 1 gives 2 and current 2 wraps to
     * 0. Returns null when the current channel is not in the queue or its id is no longer indexed.
     */
    private ChannelModel nextChannel() {
        int currentIndex = (int) currentQueueId();
        int nextIndex;
        if (currentIndex >= 0) {
            if (currentIndex == (queue.size() - 1)) {
                //we are at the last index, so loop back to the first
                nextIndex = 0;
            } else {
                nextIndex = currentIndex + 1;
            }
            MediaSessionCompat.QueueItem item = (MediaSessionCompat.QueueItem) queue.get(nextIndex);
            if (item != null) {
                String channelId = item.getDescription().getMediaId();
                return (ChannelModel) channelMap.get(channelId);
            }
        }
        return null;
    }

    /**
     * Play/pause is always offered; queue selection needs at least one item; skip next and
     * previous need the current channel in the queue, which currentQueueId only allows for two or
     * more items; fast forward and rewind follow includeSeek.
     */
    private long buildActions(boolean includeSeek) {
        //queue item selection is only offered when there is a queue
        long actions = queue.size() >= 1 ?
                PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM | PlaybackStateCompat.ACTION_PLAY_PAUSE
                : PlaybackStateCompat.ACTION_PLAY_PAUSE;

        //skip to next/previous if the current channel is part of the queue
        if ((int) currentQueueId() != -1) {
            actions |= (PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        }

        //setting fast-forward and rewind actions
        if (includeSeek) {
            actions |= (PlaybackStateCompat.ACTION_FAST_FORWARD | PlaybackStateCompat.ACTION_REWIND);
        }

        return actions;
    }

    /**
     * False without a player, so a missing player reads as paused.
     */
    private boolean isPlayWhenReady() {
        //ExoPlayer's player state has two main parts, playback state and playWhenReady -
        //see setPlayWhenReady for further explanation
        return this.player != null ? this.player.getPlayWhenReady() : false;
    }

    /**
     * -1 is not a Player state, so it would reach the default branch of handlePlayerState, which
     * returns early without a player anyway.
     */
    private int currentPlaybackState() {
        return this.player != null ? this.player.getPlaybackState() : -1;
    }

    /**
     * With 3 items, current 0 sets the index to 3 and then subtracts 1, giving 2; current 2 gives
     * 1.
     */
    private ChannelModel previousChannel() {
        int currentIndex = (int) currentQueueId();
        int nextIndex;
        if (currentIndex >= 0) {
            if (currentIndex == 0) {
                //we are at the first index, so loop back to last
                nextIndex = queue.size();
            } else {
                nextIndex = currentIndex;
            }
            nextIndex -= 1;
            MediaSessionCompat.QueueItem item = (MediaSessionCompat.QueueItem) queue.get(nextIndex);
            if (item != null) {
                String channelId = item.getDescription().getMediaId();
                return (ChannelModel) channelMap.get(channelId);
            }
        }
        return null;
    }

    /**
     * While playing the live position is stored, otherwise savedPosition, which may be -1 after a
     * play or skip reset it. channelComplete is true only when handlePlayerState reaches
     * STATE_ENDED.
     */
    private Bundle buildPositionBundle(boolean complete) {
        Bundle bundle = new Bundle();
        if (player.isPlaying()) {
            bundle.putLong("position", player.getCurrentPosition());
        } else {
            bundle.putLong("position", savedPosition);
        }
        bundle.putLong("duration", player.getDuration());
        bundle.putBoolean("channelComplete", complete);
        bundle.putSerializable("channel", currentChannel);
        return bundle;
    }

    /**
     * A connecting network already counts as available.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Ignores unknown ids, browsable channels and channels without a stream URL, leaving the
     * current playback untouched. currentChannel is set before preparing because later steps read
     * it. A failed prepare, which only happens without a player, clears the channel.
     */
    private void startChannel(String mediaId, boolean prepare) {
        analyticsBundle.clear();
        ChannelModel channel = findChannel(mediaId);
        if (channel == null || channel.isBrowsable || StringUtils.isEmpty(channel.streamUrl)) {
            return;
        }
        currentChannel = channel;
        if (prepareSource(channel.streamUrl)) {
            metadataBuilder = null;
            // Only a play by media id rebuilds the queue; skips, searches and restarts keep the
            // existing one.
            if (prepare) {
                buildQueue(browseList);
            }
            player.play();
            if(config.shouldRememberState) {
                KonsoleAutoInterface kai = ((KonsoleAutoInterface) getApplicationContext());
                // The stored position comes from the interface after play has been requested; a
                // stored 0 starts from the beginning.
                player.seekTo(kai.getPositionOfEpisode(currentChannel));
            }

            if (config.mPlayerAnalyticsListener != null) {
                analyticsBundle.putString("channelId", currentChannel.channelId);
                analyticsBundle.putLong("duration", -1);
                analyticsBundle.putLong("position", 0);
                analyticsBundle.putBoolean("isLive", false);
                analyticsBundle.putSerializable("channelObj", new ChannelModel(currentChannel));
            }
            // Activating the session before publishing metadata lets onStreamMetadataFetched
            // accept song info for this channel.
            mediaSession.setActive(true);
            updateMetadata(new Metadata.Builder()
                    .setTitle(channel.name)
                    .setArtist(channel.shortDesc)
                    .setCover(channel.coverUrl)
                    .setAlbum(channel.albumDesc)
                    .setChannel(channel)
                    .build());
        } else {
            currentChannel = null;
            analyticsBundle.clear();
        }
    }

    /**
     * Replaces whatever the player had with a single item for the URL and prepares it; returns
     * false only when there is no player or URL.
     */
    private boolean prepareSource(String streamUrl) {
        if (player == null || StringUtils.isEmpty(streamUrl)) return false;

        MediaItem mediaItem = MediaItem.fromUri(streamUrl);
        this.player.setMediaItem(mediaItem);
        this.player.prepare();
        return true;
    }

    /**
     * The position is read before pausing so a later save while paused can report it.
     */
    private void pausePlayback() {
        if (player != null) {
            savedPosition = player.getCurrentPosition();
            player.pause();
        }
    }

    /**
     * Only a READY player resumes in place. In any other state (idle after stop or error,
     * buffering, ended) the current channel is restarted from scratch, which seeks to its stored
     * position when shouldRememberState is on.
     */
    private void resumePlayback() {
        if (player != null) {
            if (player.getPlaybackState() == Player.STATE_READY) {
                savedPosition = player.getCurrentPosition();
                player.play();
            } else {
                if (currentChannel != null)
                    startChannel(currentChannel.channelId, false);
            }
        }
    }

    /**
     * Clearing the items leaves the player idle with nothing loaded, so a later onPlay goes
     * through startChannel again.
     */
    private void stopPlayback() {
        if (player != null) {
            savedPosition = player.getCurrentPosition();
            player.stop();
            player.clearMediaItems();
        }
    }

    /**
     * The listener is removed first so no further player events reach this service during release.
     */
    private void releasePlayer() {
        if (player != null) {
            player.removeListener(this);
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
        player = null;
    }

    /**
     * Maps ExoPlayer states to session states, sends the matching analytics event, and saves the
     * position of non-live channels when shouldRememberState is on.
     */
    private void handlePlayerState(boolean playWhenReady, int playbackState) {
        if (player == null) return;

        switch (playbackState) {
            case Player.STATE_BUFFERING:
                updatePlaybackState(STATE_BUFFERING);
                if (config.mPlayerAnalyticsListener != null && currentChannel != null) {
                    analyticsBundle.putString("channelId", currentChannel.channelId);
                    analyticsBundle.putLong("duration", -1);
                    analyticsBundle.putLong("position", 0);
                    analyticsBundle.putBoolean("isLive", false);
                    analyticsBundle.putSerializable(TRACKING_DATA, currentChannel.trackingData);
                    config.mPlayerAnalyticsListener.onPlayerBufferEvent(currentChannel.channelKey, new Bundle(analyticsBundle));
                }
                break;
            case Player.STATE_READY:
                if (config.mPlayerAnalyticsListener != null) {
                    long durationMs = player.getDuration();
                    analyticsBundle.putLong("duration", durationMs >= 0 ? durationMs : -1);
                    analyticsBundle.putLong("position", player.getCurrentPosition());
                    analyticsBundle.putBoolean("isLive", player.isCurrentMediaItemLive());
                }

                // READY with playWhenReady false, for example after onPause or a lost audio focus,
                // is published as paused.
                if (playWhenReady) {
                    updatePlaybackState(STATE_PLAYING);
                    if (config.mPlayerAnalyticsListener != null && currentChannel != null) {
                        analyticsBundle.putSerializable(TRACKING_DATA, currentChannel.trackingData);
                        config.mPlayerAnalyticsListener.onPlayerStartEvent(currentChannel.channelKey, new Bundle(analyticsBundle));
                    }

                    if(config.shouldRememberState && currentChannel != null && currentChannel.streamType != LIVE) {
                        KonsoleAutoInterface kai = (KonsoleAutoInterface) getApplicationContext();
                        kai.setPositionPlaybackState(buildPositionBundle(false));
                    }
                } else {
                    updatePlaybackState(STATE_PAUSED);
                    if (config.mPlayerAnalyticsListener != null && currentChannel != null) {
                        analyticsBundle.putSerializable(TRACKING_DATA, currentChannel.trackingData);
                        config.mPlayerAnalyticsListener.onPlayerPauseEvent(currentChannel.channelKey, new Bundle(analyticsBundle));
                    }

                    if(config.shouldRememberState && currentChannel != null && currentChannel.streamType != LIVE) {
                        KonsoleAutoInterface kai = (KonsoleAutoInterface) getApplicationContext();
                        kai.setPositionPlaybackState(buildPositionBundle(false));
                    }
                }
                break;
            // A stop caused by a source error is not published as stopped, so the error state set
            // in onPlayerError stays visible to the client.
            case Player.STATE_IDLE:
                if (player.getPlayerError() == null || player.getPlayerError().type != ExoPlaybackException.TYPE_SOURCE) {
                    updatePlaybackState(STATE_STOPPED);
                    if (config.mPlayerAnalyticsListener != null && currentChannel != null) {
                        analyticsBundle.putLong("position", savedPosition);
                        analyticsBundle.putSerializable(TRACKING_DATA, currentChannel.trackingData);
                        config.mPlayerAnalyticsListener.onPlayerStopEvent(currentChannel.channelKey, new Bundle(analyticsBundle));
                    }

                    if(config.shouldRememberState && currentChannel != null && currentChannel.streamType != LIVE) {
                        KonsoleAutoInterface kai = (KonsoleAutoInterface) getApplicationContext();
                        kai.setPositionPlaybackState(buildPositionBundle(false));
                    }
                }
                break;
            // The saved state of a finished non-live channel is marked complete before moving on.
            case Player.STATE_ENDED:
                updatePlaybackState(STATE_STOPPED);
                if (config.mPlayerAnalyticsListener != null) {
                    if (currentChannel != null) {
                        analyticsBundle.putLong("position", player.getCurrentPosition());
                        analyticsBundle.putSerializable(TRACKING_DATA, currentChannel.trackingData);
                        config.mPlayerAnalyticsListener.onPlayerEndedEvent(currentChannel.channelKey, new Bundle(analyticsBundle));
                    }
                }

                if(config.shouldRememberState && currentChannel != null && currentChannel.streamType != LIVE) {
                    KonsoleAutoInterface kai = (KonsoleAutoInterface) getApplicationContext();
                    kai.setPositionPlaybackState(buildPositionBundle(true));
                }

                //autoplay next channel (if there is one)
                int currentIndex = (int) currentQueueId();
                // Autoplay does not wrap: with 3 items current 1 starts item 2, while current 2
                // stops at the end; a current channel outside the queue (-1) never autoplays.
                if (currentIndex >= 0 && currentIndex < (queue.size() - 1)) {
                    MediaSessionCompat.QueueItem nextItem = (MediaSessionCompat.QueueItem) queue.get(currentIndex + 1);
                    if (nextItem != null) {
                        String nextId = nextItem.getDescription().getMediaId();
                        startChannel(nextId, false);
                    }
                }
                break;
            default:
                updatePlaybackState(STATE_NONE);
                break;
        }
    }

    /**
     * Replaces the entire playback state with an error at unknown position and no actions, so the
     * client shows the message instead of controls.
     */
    private void setErrorState(String errorMsg) {
        if (mediaSession == null) return;

        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                .setState(STATE_ERROR, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1);

        builder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, errorMsg);
        mediaSession.setPlaybackState(builder.build());
    }

    /**
     * Art is resolved as in buildDescription, but from the metadata's own cover first: an empty
     * cover falls back to the channel icon URI or bitmap, a name without "http" loads a drawable,
     * and anything else is used as a URI.
     */
    private void updateMetadata(Metadata metadata) {
        if (mediaSession == null || player == null) return;

        //skip if the metadata didn't change
        if (currentMetadata != null && currentMetadata.isSame(metadata)) return;

        currentMetadata = metadata;

        Bitmap b = null;
        Uri cover = null;

        String coverUrl = metadata.cover;
        Context cx = getApplicationContext();
        //resolve the album art
        if (StringUtils.isEmpty(coverUrl) && cx instanceof KonsoleAutoInterface) {
            //cover url not available, so loading the stream icon as cover
            KonsoleAutoInterface kai = (KonsoleAutoInterface) cx;
            cover = kai.getIconUriForChannel(getApplicationContext(), currentChannel);
            if (cover.equals(Uri.EMPTY)) {
                //no icon uri returned
                b = kai.getBitmapForChannel(cx, currentChannel);
                cover = null;
            }
        } else if (!coverUrl.startsWith("http")) {
            Context context = getApplicationContext();
            if (context != null && context.getResources() != null) {
                Resources resources = context.getResources();
                int resourceId = resources.getIdentifier(coverUrl, "drawable", context.getPackageName());
                if (resourceId != Resources.ID_NULL) {
                    b = BitmapFactory.decodeResource(resources, resourceId);
                }
            }
        } else {
            cover = Uri.parse(coverUrl);
        }

        //Create the MediaMetadata
        if (metadataBuilder == null) {
            metadataBuilder = new MediaMetadataCompat.Builder();
        }
        metadataBuilder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, metadata.title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, metadata.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, metadata.artist)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, metadata.artist);
        // The album line is added only when the channel has an album description and the album
        // differs from the title, so a station name repeated as album is not shown twice.
        if (StringUtils.isNotBlank(currentChannel.albumDesc) && !StringUtils.equals(metadata.album, metadata.title))
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, metadata.album)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, metadata.album);

        // A resolved URI takes precedence; otherwise the bitmap, possibly null, is stored as album
        // art.
        if (cover == null || StringUtils.isEmpty(cover.toString()))
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, b);
        else
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, cover.toString());

        //get duration, considering live streams
        if (player.isCurrentMediaItemSeekable() && !player.isCurrentMediaItemLive()) {
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player.getDuration());
        } else {
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1);
        }

        //Finally set the MediaSession's metadata
        mediaSession.setMetadata(metadataBuilder.build());
    }

    /**
     * Publishes the state, allowed actions, seek custom actions, active queue id, error text and
     * the queue itself, then refreshes metadata from the current channel when playing or paused.
     */
    private void updatePlaybackState(int state) {
        if (mediaSession == null) return;

        long position = -1;
        //only provide playback position for playing and paused states
        if (state == STATE_PLAYING || state == STATE_PAUSED) {
            // getDuration returns C.TIME_UNSET, a negative value, while unknown, so the position
            // is only published once the duration is known.
            if (player != null && !player.isCurrentMediaItemLive() && player.getDuration() >= 0) {
                position = player.getCurrentPosition();
            }
        }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setState(state, position, 1f);
        boolean includeSeek = false;
        List<PlaybackStateCompat.CustomAction> extras = new ArrayList<>();
        //allow seeking only while playing, paused, or buffering with a saved position
        if ((state == STATE_PLAYING || state == STATE_PAUSED || (state == STATE_BUFFERING && savedPosition > 0)) && player != null && player.isCurrentMediaItemSeekable() && !player.isCurrentMediaItemLive()) {
            //we will only show rewind/forward for seekable and not-live streams
            int fastForwardIcon = R.drawable.ic_forward;
            int rewindIcon = R.drawable.ic_rewind;

            // Dedicated icons only when both increments match and are 10 or 30 seconds: 10000 and
            // 10000 uses the 10-second pair, 15000 and 15000 or 10000 and 30000 fall back to the
            // generic icons.
            if (config.rewindIncrementMs == config.fastForwardIncrementMs) {
                //lets display icons for regular handled increments
                if (config.fastForwardIncrementMs == 10000) {
                    fastForwardIcon = R.drawable.ic_forward_10;
                    rewindIcon = R.drawable.ic_rewind_10;
                } else if (config.fastForwardIncrementMs == 30000) {
                    fastForwardIcon = R.drawable.ic_forward_30;
                    rewindIcon = R.drawable.ic_rewind_30;
                }
            }

            //build custom actions
            PlaybackStateCompat.CustomAction.Builder rewindBuilder = new PlaybackStateCompat.CustomAction.Builder(
                    "rewind",
                    "zurück",
                    rewindIcon);
            PlaybackStateCompat.CustomAction.Builder forwardBuilder = new PlaybackStateCompat.CustomAction.Builder(
                    "fast_forward",
                    "vor",
                    fastForwardIcon);
            //add custom action
            extras.add(rewindBuilder.build());
            extras.add(forwardBuilder.build());

            //indicate to user interface to enable seek
            includeSeek = true;
        }

        stateBuilder.setActions(this.buildActions(includeSeek))
                .setActiveQueueItemId(currentQueueId());

        // Source errors caused by HTTP failures add the no-internet line to the generic playback
        // error message.
        if (state == PlaybackStateCompat.STATE_ERROR) {
            String errorMessage = getString(R.string.playback_error_message);
            if (player.getPlayerError() != null && player.getPlayerError().type == ExoPlaybackException.TYPE_SOURCE) {
                //lets try to grab more information
                Throwable sourceException = player.getPlayerError().getSourceException();
                if (sourceException instanceof HttpDataSource.HttpDataSourceException) {
                    errorMessage += "\n" + getString(R.string.no_internet_message);
                }
            }
            stateBuilder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, errorMessage);
        }


        for (PlaybackStateCompat.CustomAction action : extras) {
            stateBuilder.addCustomAction(action);
        }

        mediaSession.setPlaybackState(stateBuilder.build());

        // An empty queue is published as null, so clients show no queue at all.
        if (queue.size() > 0) {
            mediaSession.setQueue(queue);
            mediaSession.setQueueTitle(getString(R.string.playing_queue_title));
        } else {
            mediaSession.setQueue(null);
        }

        if (currentChannel != null) {
            if (state == STATE_PLAYING || state == STATE_PAUSED) {
                updateMetadata(new Metadata.Builder()
                        .setTitle(currentChannel.name)
                        .setArtist(currentChannel.shortDesc)
                        .setCover(currentChannel.coverUrl)
                        .setAlbum(currentChannel.albumDesc)
                        .setChannel(currentChannel)
                        .build());
            }
        }
    }

    /**
     * Schedules a single run 10 seconds ahead; periodicTask calls this again at its end, which
     * forms the cycle.
     */
    private void scheduleTick() {
        if (tickHandler != null)
            tickHandler.postDelayed(periodicTask, 10_000L);
    }

    /**
     * Each run saves the position of a playing non-live channel and then reschedules itself; the
     * cycle ends once tickHandler callbacks are removed and the field is nulled.
     */
    private final Runnable periodicTask = () -> {
        Context applicationContext = KonsoleAutoService.this.getApplicationContext();
        if (applicationContext == null) return;

        if (currentChannel != null && player.isPlaying() && currentChannel != null && currentChannel.streamType != LIVE) {
            ((KonsoleAutoInterface) applicationContext).setPositionPlaybackState(buildPositionBundle(false));
        }

        //reschedule the task
        scheduleTick();
    };

    /**
     * Timeline changes need no handling here.
     */
    @Override
    public void onTimelineChanged(@NonNull Timeline timeline, @Player.TimelineChangeReason int reason) {

    }

    @Override
    @OptIn(markerClass = UnstableApi.class)
    public void onMetadata(@NonNull androidx.media3.common.Metadata metadata) {
        // Publishes song info from the first IcyInfo entry of the batch; an entry with an empty
        // title ends the whole method, skipping later entries.
        if (metadata.length() <= 0) return;
        for (int k = 0; k < metadata.length(); k++) {
            androidx.media3.common.Metadata.Entry entry = metadata.get(k);
            if (entry instanceof IcyInfo) {
                IcyInfo icyInfo = (IcyInfo) entry;
                if (StringUtils.isEmpty(icyInfo.title)) return;
                Context applicationContext = this.getApplicationContext();
                if (applicationContext instanceof KonsoleAutoInterface) {
                    final KonsoleAutoInterface kai = (KonsoleAutoInterface) applicationContext;
                    String streamTitle = icyInfo.title;
                    streamTitle = streamTitle.trim();

                    //expected format: artist - title
                    String[] songInfo = streamTitle.split("-");
                    Pair songDetails;
                    if (songInfo.length >= 2) {
                        songDetails = new Pair(songInfo[1].trim(), songInfo[0].trim());
                    } else if (songInfo.length == 1) {
                        songDetails = new Pair(songInfo[0].trim(), "");
                    } else {
                        //just to be on the safe side
                        songDetails = new Pair("", "");
                    }

                    (new FetchSongInfoTask(KonsoleAutoService.this, kai, songDetails, currentChannel)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    if (config.mPlayerAnalyticsListener != null) {
                        long durationMs = player.getDuration();
                        analyticsBundle.putLong("duration", durationMs >= 0 ? durationMs : -1);
                        analyticsBundle.putBoolean("isLive", player.isCurrentMediaItemLive());
                        analyticsBundle.putLong("position", player.getCurrentPosition());
                        analyticsBundle.putSerializable(TRACKING_DATA, currentChannel.trackingData);
                        // The analytics event carries the raw ICY title and URL rather than the
                        // split values.
                        config.mPlayerAnalyticsListener.onPlayerMetadataEvent(currentChannel.channelKey, new Pair(icyInfo.title, icyInfo.url), new Bundle(analyticsBundle));
                    }
                }
            }
        }
    }

    /**
     * Each poll asks FetchSongInfoTask for song info of the current channel with an empty detail
     * pair, then schedules the next poll in 20 seconds while the channel uses no ICY metadata;
     * pause, stop and player errors break the chain by removing the pending message.
     */
    class SongInfoCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            Context context = KonsoleAutoService.this.getApplicationContext();
            if (context instanceof KonsoleAutoInterface) {
                KonsoleAutoInterface kai = (KonsoleAutoInterface) context;
                Pair songDetails = new Pair(null, null);
                (new FetchSongInfoTask(KonsoleAutoService.this, kai, songDetails, currentChannel)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            if (currentChannel != null && !currentChannel.fetchIcyMetadata) {
                //schedule to fetch metadata after 20 seconds
                metadataHandler.removeMessages(0);
                metadataHandler.sendEmptyMessageDelayed(0, 20000L);
            }
            return true;
        }
    }

    /**
     * Reacts to every connectivity broadcast by checking the active network rather than the
     * intent's contents.
     */
    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                boolean connected = isNetworkAvailable(context.getApplicationContext());
                if (!connected) {
                    // disconnected
                    if (player != null && player.isPlaying()) {
                        //player was playing, so a retry may be scheduled on the next player error
                        wasPlayingWhenDisconnected = true;
                    }
                } else {
                    // connected
                    if (pendingNetworkRetry) {
                        //we are requested to make another try
                        pendingNetworkRetry = false;
                        // The retry restarts the current channel and then seeks to the position
                        // kept in onPlayerError, so that position overrides any stored position
                        // startChannel seeks to.
                        if (player != null && currentChannel != null) {
                            startChannel(currentChannel.channelId, false);
                            if (savedPosition > 0) {
                                player.seekTo(savedPosition);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applied to every load the player makes; the values are read from the static config on each
     * call, so a later setConfig takes effect for new loads.
     */
    static class RetryErrorPolicy extends DefaultLoadErrorHandlingPolicy {
        public RetryErrorPolicy() {
        }

        /**
         * The same minimum retry count applies to every data type, media and manifest alike.
         */
        @Override
        public int getMinimumLoadableRetryCount(int dataType) {
            //retry the configured number of times
            return config.retryCount;
        }

        /**
         * A fixed delay between attempts, whatever the error or attempt number.
         */
        @Override
        public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
            //retry after the configured delay
            return config.retryDelay;
        }
    }

    /**
     * Builder configuration class for service, defaults to
     * <li>retryCount 5</li>
     * <li>retryDelay 3 seconds</li>
     * <li>retryWhenNetworkRestored true</li>
     * <li>fastForwardIncrementMs 10 seconds</li>
     * <li>rewindIncrementMs 10 seconds</li>
     * <li>shouldRememberState false, stores the playback position of non-live channels</li>
     */
    public static class KonsoleAutoConfig {
        public int retryCount = 5; //retry count before failing, default 5 times
        public long retryDelay = 3000; //default 3 secs between retry attempts
        public boolean retryWhenNetworkRestored = true; //does service support network restored events to pick up playback handling
        public long fastForwardIncrementMs = 10_000L; //handles fast forward using default value of 10 seconds
        public long rewindIncrementMs = 10_000L; //handles rewind using default value of 10 seconds

        /**
         * When null, no analytics callback is made anywhere in the service.
         */
        public PlayerAnalyticsListener mPlayerAnalyticsListener = null;

        /**
         * If set to true, the playback position of non-live channels is saved
         * through {@link KonsoleAutoInterface} and restored when the channel is played again.
         */
        public boolean shouldRememberState = false;

        /**
         * Attaches an EventLogger to the player, but only when the player is built.
         */
        public boolean enableExoPlayerDebugLogging = false;

        /**
         * Only Builder uses this constructor, after normalizing the values; the no-argument
         * constructor keeps the field defaults.
         */
        private KonsoleAutoConfig(int retryCount, long retryDelay, boolean retryWhenNetworkRestored, PlayerAnalyticsListener playerAnalyticsListener, long fastForwardIncrementMs, long rewindIncrementMs, boolean shouldRememberState, boolean enableExoPlayerDebugLogging) {
            this.retryCount = retryCount;
            this.retryDelay = retryDelay;
            this.retryWhenNetworkRestored = retryWhenNetworkRestored;
            this.mPlayerAnalyticsListener = playerAnalyticsListener;
            this.fastForwardIncrementMs = fastForwardIncrementMs;
            this.rewindIncrementMs = rewindIncrementMs;
            this.shouldRememberState = shouldRememberState;
            this.enableExoPlayerDebugLogging = enableExoPlayerDebugLogging;
        }

        private KonsoleAutoConfig() {
            //initializing with defaults
        }

        public int getRetryCount() {
            return retryCount;
        }

        public long getRetryDelay() {
            return retryDelay;
        }

        public boolean isRetryWhenNetworkRestored() {
            return retryWhenNetworkRestored;
        }

        public long getFastForwardIncrementMs() {
            return fastForwardIncrementMs;
        }

        public long getRewindIncrementMs() {
            return rewindIncrementMs;
        }

        /**
         * simple configuration builder for {@link KonsoleAutoService}, all optional
         * <li>retryCount - default 5 times</li>
         * <li>retryDelay - default 3 seconds</li>
         * <li>retryWhenNetworkRestored - default true</li>
         * <li>fastForwardIncrementMs - default 10 seconds</li>
         * <li>rewindIncrementMs - default 10 seconds</li>
         * <li>shouldRememberState - default false, stores the playback position of non-live channels</li>
         */
        public static class Builder {
            /**
             * Holds the same defaults as the config fields, so an unchanged Builder gives a config
             * equal to the default one.
             */
            int retryCount = 5; //retry count before failing, default 5 times
            long retryDelay = 3000; //default 3 secs between retry attempts
            boolean retryWhenNetworkRestored = true; //does service support network restored events to pick up playback handling
            long fastForwardIncrementMs = 10_000L; //handles fast forward using default value of 10 seconds
            long rewindIncrementMs = 10_000L; //handles rewind using default value of 10 seconds
            boolean shouldRememberState = false;
            PlayerAnalyticsListener playerAnalyticsListener = null;
            boolean enableExoPlayerDebugLogging = false;

            public Builder setRetryCount(int retryCount) {
                this.retryCount = retryCount;
                return this;
            }

            public Builder setRetryDelay(long retryDelay) {
                this.retryDelay = retryDelay;
                return this;
            }

            public Builder setRetryWhenNetworkRestored(boolean retryWhenNetworkRestored) {
                this.retryWhenNetworkRestored = retryWhenNetworkRestored;
                return this;
            }

            public Builder setFastForwardIncrementMs(long ms) {
                this.fastForwardIncrementMs = ms;
                return this;
            }

            public Builder setRewindIncrementMs(long ms) {
                this.rewindIncrementMs = ms;
                return this;
            }

            public Builder setShouldRememberState(boolean shouldRememberState) {
                this.shouldRememberState = shouldRememberState;
                return this;
            }

            public Builder setPlayerAnalyticsListener(PlayerAnalyticsListener playerAnalyticsListener) {
                this.playerAnalyticsListener = playerAnalyticsListener;
                return this;
            }

            public Builder setEnableExoPlayerDebugLogging(boolean enableExoPlayerDebugLogging) {
                this.enableExoPlayerDebugLogging = enableExoPlayerDebugLogging;
                return this;
            }

            /**
             * Out-of-range values fall back to defaults: a retry count of 0 or less becomes 5, a
             * delay of 500 ms or less becomes 3000 (501 is kept), and non-positive increments
             * become 10000. Booleans and the listener pass through unchanged.
             */
            public KonsoleAutoConfig build() {
                if (this.retryCount <= 0) this.retryCount = 5;
                if (this.retryDelay <= 500) this.retryDelay = 3000;
                if (this.fastForwardIncrementMs <= 0)
                    this.fastForwardIncrementMs = 10_000L;
                if (this.rewindIncrementMs <= 0)
                    this.rewindIncrementMs = 10_000L;
                return new KonsoleAutoConfig(retryCount, retryDelay, retryWhenNetworkRestored, playerAnalyticsListener, fastForwardIncrementMs, rewindIncrementMs, shouldRememberState, enableExoPlayerDebugLogging);
            }

        }
    }

    /**
     * A null argument resets to defaults; values read at use time change for a running service
     * immediately.
     */
    public static void setConfig(KonsoleAutoConfig settings) {
        KonsoleAutoService.config = settings != null ? settings : new KonsoleAutoConfig();
    }
}
