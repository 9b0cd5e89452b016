/*
 * Contract for a bonus-event system driven by app and playback lifecycle calls, with event-name
 * constants for app start and for podcast and stream start, stop, finish and ongoing. It also
 * exposes a data store name, separate ongoing intervals for streams and podcasts, a login key id
 * and an enabled flag.
 */
package de.pelrivo.webapp.library.interfaces.bonus.system;

import android.content.Context;

import de.pelrivo.webapp.library.player.Player;

import java.util.Map;

public interface BonusSystem {

    /**
     * Implementations need not return this constant from getDataStoreName; BonusSystemEmptyImpl
     * returns a value from BonusSystemKeys instead.
     */
    String DATA_STORE_NAME = "bonus-events-data";

    String EVENT_APP_START = "appStart";

    String EVENT_PODCAST_START = "podcastStart";
    String EVENT_PODCAST_STOP = "podcastStop";
    String EVENT_PODCAST_FINISHED = "podcastFinished";
    String EVENT_PODCAST_ONGOING = "podcastOngoing";

    String EVENT_STREAM_START = "streamStart";
    String EVENT_STREAM_STOP = "streamStop";
    String EVENT_STREAM_FINISHED = "streamFinished";
    String EVENT_STREAM_ONGOING = "streamOngoing";

    String TAG = "BonusSystem";

    void init(Context context);

    void clean();

    void onAppStart();

    void onAppStop();

    void onPlaybackStart(Player.BonusSystemData bonusSystemData);

    void onPlaybackStop();

    void onPlaybackEnded();

    void onBaseConfigDocUpdated();

    void fireBonusSystemEvent(Map<String, Object> eventData);

    String getDataStoreName();

    /**
     * Both intervals are longs, and the interface fixes no unit for them.
     */
    long getStreamOnGoingInterval();

    long getPodcastOnGoingInterval();

    String getLoginKeyId();

    boolean isEnabled();
}
