/*
 * Plays one video stream full screen, reading the stream URL, title, subtitle, tracking
 * parameters, optional playlist and play bundle from intent extras in onCreate. onStart binds the
 * Player service, sets it up on the PlayerView and posts a runnable that retries every 200 ms
 * until the service is bound; it then builds metadata and tracking data, registers this activity
 * as listener and starts playback from pausedAt. onPause saves the position, pauses, unregisters
 * and unbinds, and onResume rebinds and reposts the runnable, so playback restarts where it
 * stopped. OrientationManager callbacks and the fullscreen button switch between sensor landscape
 * and sensor portrait, and stream completion finishes the activity.
 */
package de.pelrivo.webapp.library.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.ui.PlayerView;

import com.pelrivo.media.library.service.ExoPlayerListenerEvents;
import com.pelrivo.media.library.service.ExoPlayerService;

import de.pelrivo.webapp.library.R;
import de.pelrivo.webapp.library.interfaces.tracking.data.MatomoMediaEvent;
import de.pelrivo.webapp.library.player.Player;
import de.pelrivo.webapp.library.utils.OrientationManager;
import de.pelrivo.webapp.library.utils.PlaylistMediaItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Fullscreen video player that follows the device orientation.
 */
public class FullscreenVideoPlayerActivity extends AppCompatActivity implements ExoPlayerService.ExoVideoPlayerListener, ExoPlayerService.ExoPlayerListener, OrientationManager.OrientationChangeListener {
    private static final String TAG = "FullscreenVideoPlayerActivity";
    /**
     * Passed to every playback request; stays an empty list unless the intent carries a non-null
     * "playlist" extra.
     */
    private List<PlaylistMediaItem> videoObjects = new ArrayList<>();
    private PlayerView playerView;
    /**
     * Result of the last bindService call. onPause unbinds only when it is true and onResume binds
     * only when it is false, so each bind is matched by at most one unbind.
     */
    private boolean serviceBinding = false;
    /**
     * Set to true in onCreate and cleared right after the runnable builds its first
     * PlayerPlayData, so only the first playback request of this activity instance passes true.
     */
    private boolean startVideoPlaybackOnResume = false;
    /**
     * Last saved playback position, reset to 0 in onCreate and updated on pause, stream pause and
     * stream error; the runnable hands it to PlayerPlayData.
     */
    private long pausedAt;
    private String mStreamURL;
    private String subtitleUrl;
    private String mIVWCategory;
    /**
     * Copy of the first Bundle in the "playBundle" list extra; stays null when that extra is
     * missing or empty.
     */
    private Bundle playBundle;
    /**
     * Created in onCreate on the main thread, so posted runnables run there; onPause clears
     * everything pending on it.
     */
    private Handler mHandler;
    /**
     * Assigned in onStart and set back to null in onDestroy.
     */
    private Player player;
    private String mTitle;
    private String mTrackingTitle;
    private String mMatomoParams;
    private String mQuantumParams;
    private String tag;
    FrameLayout main_container;

    /**
     * The UnstableApi opt-in is required for these PlayerView setters; previous and next are
     * hidden while rewind and fast-forward stay visible.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void showPlayerControls() {
        this.playerView.setShowNextButton(false);
        this.playerView.setShowPreviousButton(false);
        this.playerView.setShowFastForwardButton(true);
        this.playerView.setShowRewindButton(true);
    }

    @Override
    public void onBackPressed() {
        // Stops the stream before leaving; the toolbar navigation button and the home menu item
        // also route through here.
        Player.getInstance().stopStream();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the inflated layout already uses the style.
        this.getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);

        this.setContentView(R.layout.activity_fullscreen);

        mHandler = new Handler();

        //Create orientation listener to display the video fullscreen when changing orientation
        OrientationManager orientationManager = OrientationManager.getInstance(this);
        // Delivers orientation updates to onOrientationChanged; onDestroy disables the manager and
        // clears this listener again.
        orientationManager.setOrientationChangedListener(this);
        orientationManager.enable();

        // Fresh instance: the first playback request asks to start playing, from position 0.
        startVideoPlaybackOnResume = true;
        pausedAt = 0;

        //The PlayerView instance from activity_fullscreen.xml.
        playerView = findViewById(R.id.fullscreen_player_view);
        main_container = findViewById(R.id.fullscreen_main_container);

        //Set the fullscreen button click listener
        FullscreenVideoPlayerActivity activity = this;
        // Locks to the sensor variant of each orientation, so the screen can still turn between
        // the two landscape or the two portrait sides.
        playerView.setFullscreenButtonClickListener((fullscreen) -> {
          if (fullscreen) {
              activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
          } else {
              activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
          }
        });

        // Keeps the action bar in step with the player controls: shown when they become visible,
        // hidden for any other visibility value.
        playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                if(getSupportActionBar() != null) {
                    if(visibility == View.VISIBLE) {
                        getSupportActionBar().show();
                    } else {
                        getSupportActionBar().hide();
                    }
                }
            }
        });

        this.showPlayerControls();

        //Set the toolbar as the actionbar
        Toolbar toolbar = this.findViewById(R.id.fullscreen_toolbar);
        // The toolbar becomes the action bar; onStart later sets its title from mTitle.
        this.setSupportActionBar(toolbar);
        //Show the back button
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the stream is stopped before the activity closes.
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //Set the video url from the intent
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            if (this.getIntent().getExtras().getSerializable("playlist") != null) {
                videoObjects = (List<PlaylistMediaItem>) this.getIntent().getExtras().getSerializable("playlist");
            }
            mStreamURL = this.getIntent().getExtras().getString("streamURL");
            // StringUtils.isEmpty is true for both null and "", so a missing or empty "streamURL"
            // falls back to "videoURL".
            if (StringUtils.isEmpty(mStreamURL)) {
                mStreamURL = this.getIntent().getExtras().getString("videoURL");
            }
            mTitle = this.getIntent().getExtras().getString("title");
            subtitleUrl = this.getIntent().getExtras().getString("subtitle");
            mTrackingTitle = this.getIntent().getExtras().getString("trackingTitle");
            mIVWCategory = this.getIntent().getExtras().getString("trackingIVWCategory");
            mMatomoParams = this.getIntent().getExtras().getString("matomoParameter");
            mQuantumParams = this.getIntent().getExtras().getString("quantumCastParameter");
            tag = this.getIntent().getExtras().getString("tag");

            // Only the first bundle of this list is used; null or empty lists leave playBundle
            // null.
            List<Bundle> tmpPlayBundles = (List<Bundle>) this.getIntent().getSerializableExtra("playBundle");
            if (tmpPlayBundles != null && tmpPlayBundles.size() > 0) {
                // The Bundle copy constructor copies the mappings into a new Bundle, so later
                // changes to one Bundle's entries do not reach the other.
                playBundle = new Bundle(tmpPlayBundles.get(0));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OrientationManager orientationManager = OrientationManager.getInstance(this);
        orientationManager.disable();
        orientationManager.setOrientationChangedListener(null);
        // The player is reset only when the current stream is not audio.
        if (!Player.getInstance().isStreamTypeAudio()) {
            player.reset();
        }
        player = null;
    }

    @Override
    public void onMediaItemTransition(@Nullable MediaItem mediaItem, @Nullable ExoPlayerService.MediaInfos mediaInfos) {
        // Media item changes are forwarded unchanged to the shared ExoPlayerListenerEvents
        // handler.
        ExoPlayerListenerEvents.onMediaItemChanged(this, mediaItem, mediaInfos);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item stops the stream via onBackPressed; the superclass result is still
        // returned afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called if the orientation changed
     *
     * @param orientation The new orientation
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onOrientationChanged(int orientation) {
        // Only ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT change the request; any other value
        // leaves the current orientation request as it is.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //Pause the video and release the player service
        pausedAt = Player.getInstance().getCurrentPosition();
        Player.getInstance().pauseStream();
        // Listeners are dropped while paused; the runnable registers them again before the next
        // playStream.
        Player.getInstance().unregisterVideoListener(this);
        Player.getInstance().unregisterPlayerListener(this);
        if (this.serviceBinding) {
            player.unBindService(this);
            this.serviceBinding = false;
        }
        // Removes any pending runnable so playback is not started while the activity is paused.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        //Use the full screen
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.videoplayer_statusbar));

        // On first launch onStart has usually bound already (flag true), so nothing more happens
        // here; after a pause the flag is false, so the service is rebound and the runnable posted
        // again.
        if (!this.serviceBinding) {
            // Removing first keeps at most one copy of the runnable queued on the handler.
            mHandler.removeCallbacks(runnable);
            this.serviceBinding = player.bindService(this);
            mHandler.postDelayed(runnable, 10);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player field is filled here, so it is always set before onResume uses it.
        player = Player.getInstance();
        this.serviceBinding = player.bindService(this);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(mTitle);
        }

        //Initialize the ExoPlayer object
        player.setup(this, playerView, null, 2);
        // First attempt 10 ms later; the runnable keeps retrying until the service reports bound.
        mHandler.postDelayed(runnable, 10);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStreamComplete() {
        // Closing the activity once the stream completes returns the user to the previous screen.
        finish();
    }

    @Override
    public void onStreamError(@NonNull Exception error) {
        error.getMessage();
        // Kept so a later playStream, for example after resume, can restart from where the error
        // occurred.
        pausedAt = Player.getInstance().getCurrentPosition();
    }

    @Override
    public void onStreamBuffering() {
        // Nothing to do
    }

    @Override
    public void onStreamStart() {
        // Nothing to do
    }

    @Override
    public void onStreamStop() {
        // Nothing to do
    }

    @Override
    public void onStreamPause() {
        // Keeps pausedAt current when playback is paused from the player controls rather than
        // through onPause.
        pausedAt = Player.getInstance().getCurrentPosition();
    }

    @Override
    public void onAudioTrackCreated(@Nullable AudioTrack audioTrack) {
        // Nothing to do
    }

    @Override
    public void onMetaDataUpdate(String artist, String title) {
        // Nothing to do
    }

    @Override
    public void onRenderedFirstFrame() {
        // Nothing to do
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Nothing to do
    }

    /**
     * Polls isServiceBound: if the first run at 10 ms finds no binding it retries at 210 ms, 410
     * ms and so on, and once bound it builds all data and starts playback in a single run without
     * rescheduling.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!Player.getInstance().isServiceBound()) {
                mHandler.postDelayed(runnable, 200);
            } else {
                // The app name serves as publisher in both MetaData and the Quantyoo tracking
                // data.
                String publisher = getString(R.string.app_name);
                @Nullable
                Player.MetaData metaData = new Player.MetaData(mTitle, publisher, null, null, true, playBundle);

                Player.TrackingData trackingData = new Player.TrackingData();
                trackingData.setAtinternetTitle(mTrackingTitle);
                trackingData.setFirebaseTitle(mTrackingTitle);

                // The IVW category is set only when non-empty, so a null or "" extra leaves
                // trackingData's default untouched.
                if (StringUtils.isNotEmpty(mIVWCategory)) {
                    trackingData.setIvwCategory(mIVWCategory);
                }
                trackingData.setQuantyooTrackingData(new Player.QuantyooTrackingData(mTrackingTitle, mTitle, publisher, "", false));
                Player.MatomoTrackingData matomoMetaData = new Player.MatomoTrackingData(mMatomoParams);
                trackingData.setMatomoTrackingData(matomoMetaData);
                // The media title is the name field of the MatomoTrackingData built from
                // mMatomoParams, not mTitle.
                MatomoMediaEvent matomoMediaEvent = new MatomoMediaEvent.Builder().setMediaTitle(matomoMetaData.name).setMediaUrl(mStreamURL).setMediaType("video").build();
                trackingData.setMatomoMediaEvent(matomoMediaEvent);
                trackingData.setQuantumTrackingData(new Player.QuantumTrackingData(mQuantumParams));


                //Start the video playback
                Player.getInstance().registerVideoListener(FullscreenVideoPlayerActivity.this);
                Player.getInstance().registerPlayerListener(FullscreenVideoPlayerActivity.this);
                Player.PlayerPlayData playerPlayData = new Player.PlayerPlayData(getApplicationContext(), mStreamURL, subtitleUrl, tag, true, metaData, trackingData, new Player.AdswizzConfig(), pausedAt, -1, 1.0f, Integer.MIN_VALUE, videoObjects, startVideoPlaybackOnResume);
                // Cleared once the data object holds the true value, so every later run after a
                // resume passes false.
                startVideoPlaybackOnResume = false;
                Player.getInstance().playStream(playerPlayData);
            }
        }
    };
}
