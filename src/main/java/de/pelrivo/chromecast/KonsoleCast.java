/*
 * Wraps the Google Cast framework and the AndroidX media router behind one singleton that finds
 * remote-playback devices, follows Cast session changes and controls playback on the connected
 * receiver. The static feature switch must be turned on before init, and init must run before
 * setKonsoleCastListener. setKonsoleCastListener registers the router callback, the session
 * listener and the status callback, and most public methods return early until the switch is on
 * and init has run. Router callbacks and a delayed route scan keep a device map keyed by device
 * id, while session callbacks keep mCastSession and the connection flag current. A progress
 * listener caches position and duration, and each event goes to the single registered
 * KonsoleCastListener, with player states sent as CastPlayerState ordinals.
 */
package de.pelrivo.chromecast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import de.pelrivo.chromecast.listeners.KonsoleCastListener;
import de.pelrivo.chromecast.model.DiscoveredDevice;
import de.pelrivo.chromecast.model.KonsoleCastDevice;
import de.pelrivo.chromecast.model.KonsoleCastMedia;
import de.pelrivo.chromecast.utils.CastPlayerState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KonsoleCast {
    private static final String TAG = "KonsoleCast";
    /**
     * Created once in the static initializer, so every getInstance call returns the same object
     * and all callers share its state.
     */
    private final static KonsoleCast instance;

    /**
     * Static and shared across calls. It must be set through enableCastFeature before init,
     * because while it is false init leaves the instance uninitialized and the gated methods do
     * nothing.
     */
    private static boolean enableCastFeature = false;


    /**
     * Holds remote-playback devices keyed by deviceId, so a route that is added again or changed
     * replaces its entry instead of duplicating it. The listener always receives a new ArrayList
     * built from its values.
     */
    private Map<String, DiscoveredDevice> mDiscoveredList = new HashMap<>();

    private CastContext mCastContext;
    private CastSession mCastSession;
    private KonsoleCastListener mKonsoleCastListener;
    private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaSelector;
    private Handler routeListHandler;
    private boolean isInitialized = false;
    /**
     * Set by the session callbacks and the route scan, and read by isCastDeviceConnected. Unlike
     * isConnected(), it does not query the session itself.
     */
    private boolean isConnected = false;
    /**
     * Last known stream position and duration, with -1 meaning unknown. They are filled by the
     * progress listener and by onSessionEnding, and reported to the listener when a session ends
     * or is suspended.
     */
    private long mStreamCurrentPosition = -1;
    private long mStreamDuration = -1;


    /**
     * Keeps mCastSession in step with the session manager and turns session events into
     * connecting, connected, disconnecting, disconnected and error calls on the listener.
     */
    private final SessionManagerListener<CastSession> mSessionManagerListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionEnded(@NonNull CastSession castSession, int i) {
            // The ending session is no longer current, so the field is refreshed from the manager
            // instead of keeping the old session.
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            if (mKonsoleCastListener != null) {
                // The end is reported as a move from PLAYING to PAUSED with the cached duration
                // and the position captured in onSessionEnding. The disconnect call that follows
                // carries that same position.
                final int oldPlayerState = CastPlayerState.PLAYING.ordinal();
                final int newPlayerState = CastPlayerState.PAUSED.ordinal();

                mKonsoleCastListener.onPlayerStateChanged(newPlayerState, oldPlayerState, mStreamDuration, mStreamCurrentPosition);
                mKonsoleCastListener.onCastDeviceDisconnected(new KonsoleCastDevice(castSession.getCastDevice()), mStreamCurrentPosition);
            }
            // Reset only after the listener calls, so those calls still see the captured position.
            mStreamCurrentPosition = -1;
            isConnected = false;
        }

        @Override
        public void onSessionEnding(CastSession castSession) {
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();

            //----------Get The current Stream Position-------------------
            final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            // Read while the ending session still has a media client, so that onSessionEnded can
            // report where playback stopped.
            if (remoteMediaClient != null) {
                mStreamCurrentPosition = remoteMediaClient.getApproximateStreamPosition();
            }

            if (mKonsoleCastListener != null) {
                // No device is passed while the session is disconnecting.
                mKonsoleCastListener.onCastDeviceDisconnecting(null);
            }
        }

        @Override
        public void onSessionResumeFailed(@NonNull CastSession castSession, int i) {
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            if (mKonsoleCastListener != null) {
                // A failed resume is reported as a connection error with no device, and the
                // connection flag is cleared.
                mKonsoleCastListener.onCastDeviceConnectionError(null);
            }
            isConnected = false;
        }

        @Override
        public void onSessionResumed(@NonNull CastSession castSession, boolean b) {
            // Uses the session passed in, because it is the one now active.
            mCastSession = castSession;
            if (mKonsoleCastListener != null) {
                mKonsoleCastListener.onCastDeviceConnected(new KonsoleCastDevice(castSession.getCastDevice()));
            }
            isConnected = true;
        }

        @Override
        public void onSessionResuming(@NonNull CastSession castSession, @NonNull String s) {
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            if (mKonsoleCastListener != null) {
                mKonsoleCastListener.onCastDeviceConnecting(null);
            }
        }

        @Override
        public void onSessionStartFailed(@NonNull CastSession castSession, int i) {
            // A failed start is handled like a failed resume: error callback, then the flag goes
            // false.
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            if (mKonsoleCastListener != null) {
                mKonsoleCastListener.onCastDeviceConnectionError(null);
            }
            isConnected = false;
        }

        @Override
        public void onSessionStarted(@NonNull CastSession castSession, @NonNull String s) {
            // Stores the new session so the playback commands can use its media client.
            mCastSession = castSession;
            if (mKonsoleCastListener != null) {
                mKonsoleCastListener.onCastDeviceConnected(new KonsoleCastDevice(castSession.getCastDevice()));
            }
            isConnected = true;
        }

        @Override
        public void onSessionStarting(@NonNull CastSession castSession) {
            // mCastSession is left unchanged while the session is only starting.
            if (mKonsoleCastListener != null) {
                mKonsoleCastListener.onCastDeviceConnecting(null);
            }
        }

        @Override
        public void onSessionSuspended(@NonNull CastSession castSession, int i) {
            // Reports like onSessionEnded, but after reporting it clears both the cached position
            // and the cached duration.
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            if (mKonsoleCastListener != null) {
                final int oldPlayerState = CastPlayerState.PLAYING.ordinal();
                final int newPlayerState = CastPlayerState.PAUSED.ordinal();

                mKonsoleCastListener.onPlayerStateChanged(newPlayerState, oldPlayerState, mStreamDuration, mStreamCurrentPosition);
                mKonsoleCastListener.onCastDeviceDisconnected(new KonsoleCastDevice(castSession.getCastDevice()), mStreamCurrentPosition);

            }
            mStreamCurrentPosition = -1;
            mStreamDuration = -1;
            isConnected = false;
        }
    };


    /**
     * Forwards status updates of the remote media client as player state changes
     **/
    private final RemoteMediaClient.Callback statusCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onMetadataUpdated() {
            super.onMetadataUpdated();
        }

        @Override
        public void onStatusUpdated() {
            super.onStatusUpdated();
            // Each receiver status update is turned into a player state report for the listener.
            playerStateChangeUpdate();
        }
    };

    /**
     * Copies router discovery into mDiscoveredList, ignoring routes without the remote playback
     * category. After each change it sends the full device list again.
     */
    private final MediaRouter.Callback mediaRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(@NonNull MediaRouter router, @NonNull MediaRouter.RouteInfo route) {
            super.onRouteAdded(router, route);
            if (route.supportsControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)) {
                final DiscoveredDevice discoveredDevice = new DiscoveredDevice(route);
                // put replaces any entry that has the same id.
                mDiscoveredList.put(discoveredDevice.deviceId, discoveredDevice);
                if (mKonsoleCastListener != null) {
                    mKonsoleCastListener.availableCastDevices(new ArrayList<>(mDiscoveredList.values()));
                }
            }
        }

        @Override
        public void onRouteChanged(@NonNull MediaRouter router, @NonNull MediaRouter.RouteInfo route) {
            super.onRouteChanged(router, route);
            if (route.supportsControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)) {
                // A changed route is handled like an added one: its entry is rebuilt and replaces
                // the old one.
                final DiscoveredDevice discoveredDevice = new DiscoveredDevice(route);
                mDiscoveredList.put(discoveredDevice.deviceId, discoveredDevice);
                if (mKonsoleCastListener != null) {
                    mKonsoleCastListener.availableCastDevices(new ArrayList<>(mDiscoveredList.values()));
                }
            }
        }

        @Override
        public void onRouteRemoved(@NonNull MediaRouter router, @NonNull MediaRouter.RouteInfo route) {
            super.onRouteRemoved(router, route);
            if (route.supportsControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)) {
                // A DiscoveredDevice is built here only to get the key to remove.
                final DiscoveredDevice discoveredDevice = new DiscoveredDevice(route);
                mDiscoveredList.remove(discoveredDevice.deviceId);
                if (mKonsoleCastListener != null) {
                    mKonsoleCastListener.availableCastDevices(new ArrayList<>(mDiscoveredList.values()));
                }
            }

        }
    };

    /**
     * Attached with a 10 000 ms period by playCastMedia, resume and the route scan. It caches
     * position and duration before forwarding them, so the session callbacks can later report the
     * last known values.
     */
    RemoteMediaClient.ProgressListener progressListener = new RemoteMediaClient.ProgressListener() {
        @Override
        public void onProgressUpdated(long position, long duration) {
            mStreamCurrentPosition = position;
            mStreamDuration = duration;
            if (KonsoleCast.this.mKonsoleCastListener != null) {
                KonsoleCast.this.mKonsoleCastListener.onStreamProgressUpdate(mStreamCurrentPosition, mStreamDuration);
            }
        }
    };

    /**
     * Runs 1300 ms after discovery starts and takes a full snapshot. It rebuilds the device map
     * from the router's current routes and reports whether a session is already connected. It then
     * sends the device list and the player state, and attaches the progress listener again if
     * playback is already running.
     */
    private final Runnable routeListRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaRouter == null) {
                return;
            }

            final List<MediaRouter.RouteInfo> routeInfoList = mMediaRouter.getRoutes();
            // With no routes the scan stops here, keeping the previous map and sending nothing.
            if (routeInfoList == null || routeInfoList.size() <= 0) {
                return;
            }
            // Cleared and rebuilt so that routes gone before the scan are dropped.
            mDiscoveredList.clear();
            for (MediaRouter.RouteInfo routeInfo : routeInfoList) {
                if (!routeInfo.supportsControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)) {
                    continue;
                }
                final DiscoveredDevice device = new DiscoveredDevice(routeInfo);
                mDiscoveredList.put(device.deviceId, device);
            }
            // Re-read from the manager, because a session may have started before the listeners
            // were registered.
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            if (mCastSession != null && mCastSession.isConnected()) {
                if (mKonsoleCastListener != null) {
                    mKonsoleCastListener.onCastDeviceConnected(new KonsoleCastDevice(mCastSession.getCastDevice()));
                }
                isConnected = true;
            } else {
                if (mKonsoleCastListener != null) {
                    // Without a connected session, an empty device and position -1 are reported.
                    mKonsoleCastListener.onCastDeviceDisconnected(new KonsoleCastDevice(), -1);
                }
            }
            if (mKonsoleCastListener != null) {
                mKonsoleCastListener.availableCastDevices(new ArrayList<>(mDiscoveredList.values()));
            }

            playerStateChangeUpdate();

            if (mCastSession != null && isPlaying()) {
                // Stream has already begun, start the progress listener
                final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
                if (remoteMediaClient != null) {
                    // Removed before adding, the same pattern used everywhere this listener is
                    // attached.
                    remoteMediaClient.removeProgressListener(progressListener);
                    remoteMediaClient.addProgressListener(progressListener, 10_000);
                }
            }
        }
    };


    /**
     * Package-private constructor; code outside the package gets the instance from getInstance.
     */
    KonsoleCast() {
    }

    static {
        instance = new KonsoleCast();
    }

    /**
     * Unregistering before registering leaves at most one statusCallback registration on the
     * current media client, even when this runs several times.
     */
    private void addMediaClientCallback() {
        if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
            mCastSession.getRemoteMediaClient().unregisterCallback(statusCallback);
            mCastSession.getRemoteMediaClient().registerCallback(statusCallback);
        }
    }

    private void addMediaRouterCallback() {
        if (mMediaRouter != null) {
            //Remove the previously attached listener
            mMediaRouter.removeCallback(mediaRouterCallback);
            // CALLBACK_FLAG_REQUEST_DISCOVERY asks the router to scan actively for routes matching
            // mMediaSelector while this callback is attached.
            mMediaRouter.addCallback(mMediaSelector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);

            mMediaRouter.getRoutes();
            // The delay is 400 * 3 + 100 = 1300 ms, which gives discovery time to find routes
            // before routeListRunnable takes its snapshot. routeListHandler is created in init, so
            // init must come first.
            routeListHandler.postDelayed(routeListRunnable, 400 * 3 + 100);

        }
    }

    private void addSessionManagerListener() {
        if (mCastContext == null) {
            return;
        }

        mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
    }

    /**
     * Must be called before init. Turning it off later makes the gated methods return early but
     * does not unregister any callback.
     */
    public static void enableCastFeature(boolean isEnabled) {
        enableCastFeature = isEnabled;
    }

    public static KonsoleCast getInstance() {
        return instance;
    }

    private void removeMediaClientCallback() {
        if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
            //Remove the listener
            mCastSession.getRemoteMediaClient().unregisterCallback(statusCallback);

        }
    }

    private void removeMediaRouterCallback() {
        if (mMediaRouter != null) {
            mMediaRouter.removeCallback(mediaRouterCallback);
        }
    }

    private void removeSessionManagerListener() {
        if (mCastContext == null) {
            return;
        }

        mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
    }

    /**
     * True only with a connected session, a media client, a current item and a stream duration
     * above 0. Items with a duration of 0 or less report false.
     */
    public boolean canSeek() {
        if (mCastSession != null && mCastSession.isConnected()) {
            final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
            if (remoteMediaClient == null) {
                return false;
            }
            if (remoteMediaClient.getCurrentItem() == null) {
                return false;
            }
            if (remoteMediaClient.getStreamDuration() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unregisters everything before nulling the fields, because each remove helper checks those
     * fields and would skip its work if they were already null. isInitialized goes false first so
     * the gated methods stop at once, and init must run again before the instance is used.
     */
    public void clean() {
        isInitialized = false;
        removeMediaRouterCallback();
        removeSessionManagerListener();
        removeMediaClientCallback();
        mDiscoveredList.clear();
        mMediaRouter = null;
        mMediaSelector = null;
        mCastSession = null;
        mCastContext = null;

    }

    /**
     * Returns -1 when not connected or without a media client; otherwise it returns the client's
     * estimated position.
     */
    public long getCurrentPosition() {
        if (!isConnected()) {
            return -1;
        }
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return -1;
        }
        return remoteMediaClient.getApproximateStreamPosition();
    }

    /**
     * Same guards as getCurrentPosition, with -1 meaning no duration is available.
     */
    public long getDuration() {
        if (!isConnected()) {
            return -1;
        }
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return -1;
        }
        return remoteMediaClient.getStreamDuration();
    }

    /**
     * True only when a connected session's media client has a current item loaded.
     */
    public boolean hasCurrentMediaItem() {
        synchronized (this) {
            if (!isConnected()) {
                return false;
            }
            final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
            if (remoteMediaClient == null) {
                return false;
            }
            return remoteMediaClient.getCurrentItem() != null;
        }
    }

    /**
     * With the feature switch off, it only marks the instance uninitialized. Otherwise it replaces
     * the device map, creates the Handler for the delayed route scan, takes the shared CastContext
     * and any session already running, and builds a selector for remote playback routes. No
     * listener is registered here; that happens in setKonsoleCastListener.
     */
    public void init(Context context) {

        if (!isCastFeatureEnabled()) {
            this.isInitialized = false;
            return;
        }
        this.mDiscoveredList = new HashMap<>();
        // The no-argument Handler binds to the calling thread's Looper, so init must run on a
        // thread that has one, such as the main thread.
        routeListHandler = new Handler();
        mCastContext = CastContext.getSharedInstance(context);

        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        mMediaRouter = MediaRouter.getInstance(context);
        mMediaSelector = new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                .build();
        this.isInitialized = true;
    }

    /**
     * Returns the flag kept by the session callbacks, or false before init.
     */
    public boolean isCastDeviceConnected() {
        synchronized (this) {
            if (!this.isInitialized) {
                return false;
            }
            return isConnected;
        }

    }

    public boolean isCastFeatureEnabled() {
        return enableCastFeature;
    }

    /**
     * Asks the session directly. It returns false while the feature is off or before init.
     */
    public boolean isConnected() {
        synchronized (this) {
            if (!enableCastFeature || !this.isInitialized) {
                return false;
            }
            return this.mCastSession != null && this.mCastSession.isConnected();
        }

    }

    public boolean isInitialized() {
        return this.isInitialized;
    }

    /**
     * True when an item is loaded but its duration is 0 or less; false when no item is loaded.
     */
    public boolean isLiveStream() {
        if (!isConnected()) {
            return false;
        }
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return false;
        }
        if (remoteMediaClient.getCurrentItem() == null) {
            return false;
        }
        return remoteMediaClient.getStreamDuration() <= 0;
    }

    public boolean isPlaying() {
        if (!isConnected()) {
            return false;
        }
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return false;
        }
        return remoteMediaClient.isPlaying();
    }

    /**
     * Does nothing unless the feature is on, init has run and a session is connected.
     */
    public void pause() {
        if (!enableCastFeature || !this.isInitialized) {
            return;
        }
        if (this.mCastSession == null || !this.mCastSession.isConnected()) {
            return;
        }

        final RemoteMediaClient remoteMediaClient = this.mCastSession.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.pause();
        }
    }

    /**
     * Returns false without a connected session or media client. Otherwise it builds metadata and
     * media info from konsoleCastMedia, sends a load request with autoplay and attaches the
     * progress listener. It returns true once the request is sent, not once playback starts.
     */
    public boolean playCastMedia(@NonNull KonsoleCastMedia konsoleCastMedia) {

        if (!enableCastFeature || !this.isInitialized) {
            return false;
        }
        if (this.mCastSession == null || !this.mCastSession.isConnected()) {
            return false;
        }

        final RemoteMediaClient remoteMediaClient = this.mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return false;
        }
        // The status callback is attached before loading, so status updates caused by this load
        // reach the listener.
        addMediaClientCallback();
        final MediaMetadata mediaMetadata = new MediaMetadata();
        // Title to KEY_TITLE and subtitle to KEY_SUBTITLE (they were swapped, so the receiver showed
        // the artist as the title).
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, konsoleCastMedia.getTitle());
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, konsoleCastMedia.getSubTitle());
        // The cover image is added only when its URL is non-null and not blank.
        if (!(konsoleCastMedia.getCoverUrl() == null || konsoleCastMedia.getCoverUrl().trim().isEmpty())) {
            mediaMetadata.addImage(new WebImage(Uri.parse(konsoleCastMedia.getCoverUrl())));
        }
        final MediaInfo mediaInfo = new MediaInfo.Builder(konsoleCastMedia.getContentUrl())
                .setStreamType(konsoleCastMedia.getStreamType())
                .setContentType(konsoleCastMedia.getContentType())
                .setMetadata(mediaMetadata)
                .build();
        final MediaLoadRequestData.Builder mediaLoadRequestDataBuilder = new MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(true);

        // A start position of 0 or less is not sent, so the receiver starts at its default
        // position.
        if (konsoleCastMedia.getStartPos() > 0) {
            mediaLoadRequestDataBuilder.setCurrentTime(konsoleCastMedia.getStartPos());
        }
        remoteMediaClient.load(mediaLoadRequestDataBuilder.build());
        remoteMediaClient.removeProgressListener(progressListener);
        remoteMediaClient.addProgressListener(progressListener, 10_000);
        return true;
    }

    /**
     * Maps the receiver's MediaStatus player state to a CastPlayerState ordinal and reports it
     * with the current duration and position. The old state is always sent as UNKNOWN, since no
     * previous state is stored. Example: PLAYER_STATE_LOADING maps to BUFFERING just like
     * PLAYER_STATE_BUFFERING, and any value not listed stays UNKNOWN.
     */
    public void playerStateChangeUpdate() {
        if (!isConnected()) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            final int newState = remoteMediaClient.getPlayerState();
            final int oldState = CastPlayerState.UNKNOWN.ordinal();

            int receiverApStatus = CastPlayerState.UNKNOWN.ordinal();
            switch (newState) {
                case MediaStatus.PLAYER_STATE_UNKNOWN:
                    receiverApStatus = CastPlayerState.UNKNOWN.ordinal();
                    break;
                case MediaStatus.PLAYER_STATE_IDLE:
                    receiverApStatus = CastPlayerState.IDLE.ordinal();
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    receiverApStatus = CastPlayerState.PAUSED.ordinal();
                    break;
                case MediaStatus.PLAYER_STATE_BUFFERING:
                case MediaStatus.PLAYER_STATE_LOADING:
                    receiverApStatus = CastPlayerState.BUFFERING.ordinal();
                    break;
                case MediaStatus.PLAYER_STATE_PLAYING:
                    receiverApStatus = CastPlayerState.PLAYING.ordinal();
                    break;
                default:
                    break;


            }

            if (mKonsoleCastListener != null) {
                mKonsoleCastListener.onPlayerStateChanged(receiverApStatus, oldState, remoteMediaClient.getStreamDuration(), remoteMediaClient.getApproximateStreamPosition());
            }

        }

    }

    /**
     * Drops the listener and unregisters all three callbacks. Nothing happens before init or while
     * the feature is off.
     */
    public void removeKonsoleCastListener() {
        if (!enableCastFeature || !this.isInitialized) {
            return;
        }
        this.mKonsoleCastListener = null;
        removeMediaRouterCallback();
        removeSessionManagerListener();
        removeMediaClientCallback();
    }

    /**
     * Resumes only when an item is loaded. It attaches the status and progress callbacks again,
     * which removeKonsoleCastListener may have removed.
     */
    public boolean resume() {
        if (!enableCastFeature || !this.isInitialized) {
            return false;
        }
        if (this.mCastSession == null || !this.mCastSession.isConnected()) {
            return false;
        }
        final RemoteMediaClient remoteMediaClient = this.mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return false;
        }
        if (remoteMediaClient.getCurrentItem() == null) {
            return false;
        }
        addMediaClientCallback();
        remoteMediaClient.play();
        remoteMediaClient.removeProgressListener(progressListener);
        remoteMediaClient.addProgressListener(progressListener, 10_000);
        return true;
    }

    /**
     * Checks only for a connected session, not the feature switch or init. Forward seeks add sec
     * to the approximate position; otherwise sec itself is the target.
     */
    public boolean seek(boolean isForward, long sec) {
        if (this.mCastSession == null || !this.mCastSession.isConnected()) {
            return false;
        }
        final RemoteMediaClient remoteMediaClient = this.mCastSession.getRemoteMediaClient();

        if (remoteMediaClient == null) {
            return false;
        }
        if (remoteMediaClient.getCurrentItem() == null) {
            return false;
        }
        final long streamDuration = remoteMediaClient.getStreamDuration();
        long seekTo;
        if (streamDuration > 0) {
            //This is for media that have finite duration, not live stream
            seekTo = isForward ? remoteMediaClient.getApproximateStreamPosition() + sec : sec;
            // Finite media is capped at its duration. With position 50 000, sec 30 000 and
            // duration 60 000, a forward seek gives min(80 000, 60 000) = 60 000.
            seekTo = Math.min(seekTo, streamDuration);
        } else {
            // Without a positive duration no cap is applied.
            seekTo = isForward ? remoteMediaClient.getApproximateStreamPosition() + sec : sec;
        }
        final MediaSeekOptions mediaSeekOptions = new MediaSeekOptions.Builder()
                .setPosition(seekTo)
                .setResumeState(MediaSeekOptions.RESUME_STATE_UNCHANGED)
                .build();
        remoteMediaClient.seek(mediaSeekOptions);
        return true;
    }

    /**
     * Must follow init. It stores the listener, registers the router, session and status
     * callbacks, and starts discovery along with the delayed route scan.
     */
    public void setKonsoleCastListener(KonsoleCastListener konsoleCastListener) {
        if (!enableCastFeature || !this.isInitialized) {
            return;
        }
        this.mKonsoleCastListener = konsoleCastListener;
        addMediaRouterCallback();
        addSessionManagerListener();
        addMediaClientCallback();
    }

    public void showCastConnectionDialog(Context context) {
        if (!enableCastFeature || !this.isInitialized) {
            return;
        }
        // A new selector with the same remote playback category is built here instead of reusing
        // mMediaSelector.
        MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                .build();

        MediaRouteChooserDialog mediaRouteChooserDialog = new MediaRouteChooserDialog(context);
        mediaRouteChooserDialog.setRouteSelector(mediaRouteSelector);
        mediaRouteChooserDialog.show();
    }

    public void showCastControllerDialog(Context context) {
        if (!enableCastFeature || !this.isInitialized) {
            return;
        }
        // Shows controls for the route the media router has currently selected.
        MediaRouteControllerDialog mediaRouteControllerDialog = new MediaRouteControllerDialog(context);
        mediaRouteControllerDialog.show();
    }

    /**
     * Has an effect only once init has set mCastContext; a null intent is ignored.
     */
    public void startIntentSession(Intent intent) {
        if (mCastContext == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        mCastContext.getSessionManager().startSession(intent);
    }

    /**
     * Like seek, it checks only for a connected session, not the feature switch or init.
     */
    public void stop() {
        if (this.mCastSession == null || !this.mCastSession.isConnected()) {
            return;
        }

        final RemoteMediaClient remoteMediaClient = this.mCastSession.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.stop();
        }

    }

    public void updateCurrentMediaItemMetadata(@NonNull String title, String subTitle, String coverUrl) {
    }


}
