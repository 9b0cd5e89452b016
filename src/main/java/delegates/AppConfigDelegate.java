package delegates;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelrivo.automotiveutils.interfaces.KonsoleAutoInterface;
import com.pelrivo.automotiveutils.models.ChannelModel;

import java.util.List;
import java.util.Map;

/**
 * Default behaviour of {@link KonsoleAutoInterface} methods that an implementation forwards to.
 */
public abstract class AppConfigDelegate {

    /**
     * One preferences file for all channels, keyed by channelId.
     */
    private static final String POSITIONS_PREFS = "konsole_auto_positions";

    /** The channel list is the app's stream channels. */
    public static List<ChannelModel> getChannels(KonsoleAutoInterface kai, Context context) {
        return kai.getStreamChannels(context);
    }

    /** No custom parsing: the song-info response is read with the metadata keys. */
    public static Map<String, String> customMetadata(KonsoleAutoInterface kai, String response, ChannelModel currentChannel) {
        return null;
    }

    public static boolean interceptStreamMetadataResponse(KonsoleAutoInterface kai) {
        // false leaves the metadata response to the default handling.
        return false;
    }

    /** No own user agent: the player's default is used. */
    public static String customUserAgent(KonsoleAutoInterface kai) {
        return null;
    }

    /**
     * All three metadata keys default to null.
     */
    public static String getMetadataTitleKey(KonsoleAutoInterface kai) {
        return null;
    }

    public static String getMetadataArtistKey(KonsoleAutoInterface kai) {
        return null;
    }

    public static String getMetadataCoverKey(KonsoleAutoInterface kai) {
        return null;
    }

    /**
     * Stores the position of the channel in the bundle under its id; a completed channel starts
     * from the beginning next time.
     */
    public static void setPositionPlaybackState(KonsoleAutoInterface kai, Bundle positions) {
        // The cast throws ClassCastException if "channel" holds something that is not a
        // ChannelModel.
        ChannelModel channel = (ChannelModel) positions.getSerializable("channel");
        // Preferences need a Context. An implementation that is not one, or a channel without an
        // id, stores nothing.
        if (!(kai instanceof Context) || channel == null || channel.channelId == null) {
            return;
        }
        SharedPreferences.Editor editor = ((Context) kai).getSharedPreferences(POSITIONS_PREFS, Context.MODE_PRIVATE).edit();
        long position = positions.getLong("position", 0);
        // A completed channel, or a position of zero or below, removes the entry, so
        // getPositionOfEpisode returns 0 in both cases.
        if (positions.getBoolean("channelComplete") || position <= 0) {
            editor.remove(channel.channelId);
        } else {
            editor.putLong(channel.channelId, position);
        }
        // apply writes in the background; a read right after still sees the new value in this
        // process.
        editor.apply();
    }

    /** The stored position of the channel, 0 when none is stored. */
    public static long getPositionOfEpisode(KonsoleAutoInterface kai, ChannelModel channel) {
        if (!(kai instanceof Context) || channel == null || channel.channelId == null) {
            return 0;
        }
        // Example: after 42000 is stored for channel id "a", this returns 42000 for "a", and 0 for
        // an id with nothing stored.
        return ((Context) kai).getSharedPreferences(POSITIONS_PREFS, Context.MODE_PRIVATE).getLong(channel.channelId, 0);
    }
}
