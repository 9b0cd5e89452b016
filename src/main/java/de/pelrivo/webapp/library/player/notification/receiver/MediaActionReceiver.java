/*
 * Receives media-button and player broadcasts, lets the media-session superclass handle each one
 * first, then reacts to three actions. Pause, stop and play key events start or stop the player's
 * metadata polling and periodic state saving, and switch the notification's play state.
 * ACTION_UPDATE_METADATA strips the control flags from the extras, hands the remaining bundle and
 * the flags to the Player singleton, and reports stream start, stop or completion to the analytics
 * trackers, but only while the player service is not bound. ACTION_UPDATE_NOTIFICATION just asks
 * the notification singleton to refresh itself from the service.
 */
package de.pelrivo.webapp.library.player.notification.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.media.session.MediaButtonReceiver;

import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.interfaces.tracking.QuantumCastStreamEvent;
import de.pelrivo.webapp.library.interfaces.tracking.data.MatomoMediaEvent;
import de.pelrivo.webapp.library.player.Player;
import de.pelrivo.webapp.library.player.PlayerSaveStateHelper;
import de.pelrivo.webapp.library.player.notification.MediaNotification;
import de.pelrivo.webapp.library.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class MediaActionReceiver extends MediaButtonReceiver {

    public static final String TAG = "MediaActionReceiver";

    /**
     * Its extras carry track metadata plus the playback flags read in onReceive; only those named
     * flags are removed before the bundle is passed on, so any other extra stays in the metadata.
     */
    public static final String ACTION_UPDATE_METADATA = "com.pelrivo.mediaplayer.update.METADATA";
    /**
     * Carries no payload; receiving it only triggers a notification refresh.
     */
    public static final String ACTION_UPDATE_NOTIFICATION = "com.pelrivo.mediaplayer.update.NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {

        // An exception from the superclass or from the handling below is printed and swallowed, so
        // one bad broadcast skips the rest of the handling without crashing the app.
        try {
            // The superclass sees the intent before the null check and before this class's own
            // handling, including for the two custom actions.
            super.onReceive(context, intent);

            if (intent == null) {
                return;
            }

            // Intents with any other action, or with none, get nothing beyond the superclass
            // handling.
            if (StringUtils.equalsAny(intent.getAction(),
                    Intent.ACTION_MEDIA_BUTTON,
                    ACTION_UPDATE_METADATA, ACTION_UPDATE_NOTIFICATION)) {

                // do we have a media button event?
                if (StringUtils.equals(intent.getAction(), Intent.ACTION_MEDIA_BUTTON)) {
                    // A media-button intent without the key event extra does nothing further,
                    // since the later action checks cannot match; a present but null event returns
                    // at once.
                    if (intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
                        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                        if (event == null) {
                            return;
                        }

                        final int keycode = event.getKeyCode();

                        // Only pause, stop and play are handled; any other key code, including the
                        // play/pause toggle, breaks out and nothing else happens.
                        switch (keycode) {
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                                Player.getInstance().stopMetaDataHandler();
                                PlayerSaveStateHelper.getInstance().stopPlayerStateUpdate(context.getApplicationContext());
                                // new Handler() binds to the calling thread's looper, so the
                                // notification switches to stopped only after onReceive returns,
                                // whereas the play case updates it immediately.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MediaNotification.getInstance().updateForNotificationPlayStop(false);
                                    }
                                });
                                return;

                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                // The notification is set to playing before polling and state
                                // saving restart; state saving is keyed by the urlHash of the
                                // player's current metadata.
                                MediaNotification.getInstance().updateForNotificationPlayStop(true);

                                Player.getInstance().startMetaDataHandler();
                                PlayerSaveStateHelper.getInstance().startPlayerStateUpdate(context.getApplicationContext(), Player.getInstance().getMetaData().urlHash);
                                return;

                            default:
                                break;
                        }
                    }
                }

                if (StringUtils.equals(intent.getAction(), ACTION_UPDATE_METADATA)) {
                    // get meta data update payload
                    Bundle metadata = intent.getExtras();

                    if (metadata != null) {
                        // Every flag is read before it is removed, so the values survive the
                        // removal; a missing extra takes the default given here: updateControls
                        // true, every other flag false, the numbers -1 and the item id null.
                        long playbackPos = intent.getLongExtra("playbackPos", -1);
                        long playbackLen = intent.getLongExtra("playbackLen", -1);
                        boolean completed = intent.getBooleanExtra("isCompleted", false);
                        long currentPosInUnixMs = intent.getLongExtra("currentPosInUnixMs", -1);
                        boolean isLive = intent.getBooleanExtra("isLive", false);
                        boolean canSeek = intent.getBooleanExtra("canSeek", false);
                        boolean isPlaying = intent.getBooleanExtra("isPlaying", false);
                        boolean hasPlaylist = intent.getBooleanExtra("hasPlaylist", false);
                        boolean updateControls = intent.getBooleanExtra("updateControls", true);
                        boolean manageNotiAudioFocus = intent.getBooleanExtra("updateNotiAfterAudioFocus", false);
                        boolean isMediaSessionActive = intent.getBooleanExtra("mediaSessionActive", false);
                        boolean dontUpdateProgressAndNotification = intent.getBooleanExtra("dontUpdateProgressAndNotification", false);
                        String recentPlayedMediaItemId = intent.getStringExtra("recentPlayedMediaItemId");

                        // remove bundle values
                        metadata.remove("playbackPos");
                        metadata.remove("playbackLen");
                        metadata.remove("currentPosInUnixMs");
                        metadata.remove("isCompleted");
                        metadata.remove("isLive");
                        metadata.remove("canSeek");
                        metadata.remove("isPlaying");
                        metadata.remove("hasPlaylist");
                        metadata.remove("updateControls");
                        metadata.remove("mediaSessionActive");
                        metadata.remove("recentPlayedMediaItemId");
                        metadata.remove("dontUpdateProgressAndNotification");
                        metadata.remove("updateNotiAfterAudioFocus");

                        // The bundle now holds only metadata, including the url key, and the flags
                        // travel as separate arguments.
                        Player.getInstance().updatePlayerMetadataAndNotification(context.getApplicationContext(), metadata, isPlaying, isLive, canSeek, hasPlaylist,
                                updateControls, dontUpdateProgressAndNotification, recentPlayedMediaItemId, manageNotiAudioFocus);

                        // A missing url yields an empty string, which is what the ad tracker
                        // receives.
                        String streamUrl = metadata.getString("url", "");

                        // The three branches are exclusive: playing and not completed reports a
                        // start; otherwise, not completed with updateControls reports a stop;
                        // completed reports completion even if isPlaying is set. Not playing, not
                        // completed and updateControls false reports nothing.
                        if (!Player.getInstance().isServiceBound()) {
                            if (isPlaying && !completed) {
                                if (isLive) {
                                    // The last position is stored only when seeking is allowed and
                                    // a positive timestamp was sent, so the default -1 is never
                                    // passed on; polling restarts with a 100L argument for live
                                    // streams only.
                                    if (canSeek && currentPosInUnixMs > 0) {
                                        Player.getInstance().maybeUpdateLastPlayerPositionInUnixMs(currentPosInUnixMs);
                                    }

                                    Player.getInstance().startMetaDataHandler(100L);
                                }

                                if (Player.getInstance().isAdswizzEnabled()) {

                                    Application.getInstance().getAdswizz().onPlayerStarted(streamUrl);
                                }

                                Player.getInstance().onBonusEventPlaybackStart(playbackLen);
                                Player.getInstance().sendQuantyooPlayStartEvent(context.getApplicationContext(), playbackPos, playbackLen);
                                Player.getInstance().fireQuantumStreamEvent(context.getApplicationContext(), QuantumCastStreamEvent.STREAM_START, playbackPos, playbackLen);
                                Application.getInstance().getFirebaseTracker().onStreamStart(Player.getInstance().getCurrentTrackingData().getFirebaseTitle());
                                Application.getInstance().getOnePlusXTracker().trackPlaybackStart(Player.getInstance().getCurrentTrackingData().onePlusTrackingData);
                                Player.MatomoTrackingData matomoTrackingData = Player.getInstance().getCurrentTrackingData().getMatomoTrackingData();

                                // Matomo events need tracking data whose hasValidData holds; the
                                // media start event also needs a valid MatomoMediaEvent.
                                if (matomoTrackingData != null && matomoTrackingData.hasValidData()) {

                                    Application.getInstance().getMatomoTracker().onStreamStart(matomoTrackingData.getCategory(), matomoTrackingData.getAction(),
                                            matomoTrackingData.getName(), matomoTrackingData.getValue());

                                    MatomoMediaEvent matomoMediaEvent = Player.getInstance().getCurrentTrackingData().getMatomoMediaEvent();

                                    if (matomoMediaEvent != null && matomoMediaEvent.isValid()) {

                                        // For on-demand playback, position and length are divided
                                        // by 1000 and truncated, e.g. playbackPos 95500 gives 95
                                        // and playbackLen 1800000 gives 1800; live streams send -1
                                        // for both.
                                        int safePlaybackLength = isLive ? -1 : (int) (playbackLen / 1000);

                                        matomoMediaEvent.setMediaPos(!isLive ? (int) (playbackPos / 1000) : -1);
                                        matomoMediaEvent.setMediaLength(safePlaybackLength);
                                        // The shared event's playback time is reset and its start
                                        // time set before a new MatomoMediaEvent built from it
                                        // goes to the tracker.
                                        matomoMediaEvent.resetPlaybackTime();
                                        matomoMediaEvent.setPlaybackStartedAt(Utils.getUnixTimestamp());

                                        Application.getInstance().getMatomoTracker().onMediaStartEvent(new MatomoMediaEvent(matomoMediaEvent));
                                    }
                                }

                                Player.RbbOffboardingData rbbOffboardingData = Player.getInstance().getCurrentTrackingData().rbbOffboardingData;

                                // The publisher counter is incremented only when offboarding data
                                // with a publisher id exists.
                                if (rbbOffboardingData != null && rbbOffboardingData.hasPublisherId()) {

                                    Application.getInstance().getRbbOffboarding().incrementPublisherStationById(context.getApplicationContext(), rbbOffboardingData.publisherId);
                                }
                            } else if (updateControls && !completed) { // don't track stop if stream is still playing
                                if (Player.getInstance().isAdswizzEnabled()) {
                                    Application.getInstance().getAdswizz().onPlayerStopped(streamUrl);
                                }

                                // Mirrors the start branch with stop calls; Matomo receives both a
                                // stream stop and a media stop event.
                                Player.getInstance().onBonusEventPlaybackStop();
                                Player.getInstance().sendQuantyooPlayStopEvent(context.getApplicationContext(), playbackPos, playbackLen);
                                Player.getInstance().fireQuantumStreamEvent(context.getApplicationContext(), QuantumCastStreamEvent.STREAM_STOPPED, playbackPos, playbackLen);
                                Application.getInstance().getFirebaseTracker().onStreamStop(Player.getInstance().getCurrentTrackingData().getFirebaseTitle());
                                Application.getInstance().getOnePlusXTracker().trackPlaybackStop();
                                Player.MatomoTrackingData matomoTrackingData = Player.getInstance().getCurrentTrackingData().getMatomoTrackingData();

                                if (matomoTrackingData != null && matomoTrackingData.hasValidData()) {

                                    Application.getInstance().getMatomoTracker().onStreamStop(matomoTrackingData.getCategory(), matomoTrackingData.getAction(),
                                            matomoTrackingData.getName(), matomoTrackingData.getValue());

                                    Application.getInstance().getMatomoTracker().onMediaStopEvent();
                                }
                            } else if (completed) {
                                // Completion sends a complete event to Quantyoo but STREAM_STOPPED
                                // to the quantum stream event, and stop calls to the other
                                // trackers.
                                if (Player.getInstance().isAdswizzEnabled()) {
                                    Application.getInstance().getAdswizz().onPlayerStopped(streamUrl);
                                }

                                Player.getInstance().onBonusEventPlaybackEnded();
                                Player.getInstance().sendQuantyooPlayCompleteEvent(context.getApplicationContext(), playbackPos, playbackLen);
                                Application.getInstance().getFirebaseTracker().onStreamStop(Player.getInstance().getCurrentTrackingData().getFirebaseTitle());
                                Player.getInstance().fireQuantumStreamEvent(context.getApplicationContext(), QuantumCastStreamEvent.STREAM_STOPPED, playbackPos, playbackLen);
                                Application.getInstance().getOnePlusXTracker().trackPlaybackStop();
                                Player.MatomoTrackingData matomoTrackingData = Player.getInstance().getCurrentTrackingData().getMatomoTrackingData();

                                if (matomoTrackingData != null && matomoTrackingData.hasValidData()) {

                                    Application.getInstance().getMatomoTracker().onStreamStop(matomoTrackingData.getCategory(), matomoTrackingData.getAction(),
                                            matomoTrackingData.getName(), matomoTrackingData.getValue());

                                    Application.getInstance().getMatomoTracker().onMediaStopEvent();
                                }
                            }
                        }
                    }
                } else if (StringUtils.equals(intent.getAction(), ACTION_UPDATE_NOTIFICATION)) {
                    // Refreshes from the service without reading any extras.
                    MediaNotification.getInstance().updateNotificationFromService();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
