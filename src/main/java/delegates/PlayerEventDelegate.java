/*
 * Gives each player analytics callback an empty static body that takes the listener first, then
 * the channel key and the event's other arguments. An implementation can forward a callback here
 * when it has nothing to do for that event. Every method ignores all its arguments and has no
 * effect, so the listener, key and bundle may be anything, including null.
 */
package delegates;

import android.os.Bundle;
import android.util.Pair;

import com.pelrivo.automotiveutils.interfaces.PlayerAnalyticsListener;

/**
 * Default behaviour of {@link PlayerAnalyticsListener} methods that an implementation forwards to:
 * the event is not tracked.
 */
public abstract class PlayerEventDelegate {

    public static void onPlayerPauseEvent(PlayerAnalyticsListener listener, String channelKey, Bundle params) {
    }

    public static void onPlayerStopEvent(PlayerAnalyticsListener listener, String channelKey, Bundle params) {
    }

    public static void onPlayerEndedEvent(PlayerAnalyticsListener listener, String channelKey, Bundle params) {
    }

    public static void onPlayerBufferEvent(PlayerAnalyticsListener listener, String channelKey, Bundle params) {
    }

    public static void onPlayerSkipToNext(PlayerAnalyticsListener listener, String channelKey, Bundle params) {
    }

    public static void onPlayerSkipToPrevious(PlayerAnalyticsListener listener, String channelKey, Bundle params) {
    }

    public static void onPlayerSeekForward(PlayerAnalyticsListener listener, String channelKey, Bundle params) {
    }

    public static void onPlayerSeekRewind(PlayerAnalyticsListener listener, String channelKey, Bundle params) {
    }

    public static void onPlayerSeekEvent(PlayerAnalyticsListener listener, String channelKey, long seekTo, Bundle params) {
    }

    public static void onPlayerErrorEvent(PlayerAnalyticsListener listener, String channelKey, String errorMessage, Bundle params) {
    }

    /**
     * Pair is used raw, so a metadata pair of any element types is accepted.
     */
    public static void onPlayerMetadataEvent(PlayerAnalyticsListener listener, String channelKey, Pair metadataPair, Bundle params) {
    }
}
