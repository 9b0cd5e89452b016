/*
 * Callbacks, one per player event, each given the playing channel's key and a Bundle of extra
 * parameters. Seek, error and metadata events also carry the seek target, the error message or a
 * metadata pair.
 */
package com.pelrivo.automotiveutils.interfaces;

import android.os.Bundle;
import android.util.Pair;

/**
 * Player events of the Android Auto service; the key is the channel key of the playing channel.
 */
public interface PlayerAnalyticsListener {

    void onPlayerStartEvent(String channelKey, Bundle params);

    void onPlayerPauseEvent(String channelKey, Bundle params);

    void onPlayerStopEvent(String channelKey, Bundle params);

    void onPlayerEndedEvent(String channelKey, Bundle params);

    void onPlayerBufferEvent(String channelKey, Bundle params);

    void onPlayerSkipToNext(String channelKey, Bundle params);

    void onPlayerSkipToPrevious(String channelKey, Bundle params);

    void onPlayerSeekForward(String channelKey, Bundle params);

    void onPlayerSeekRewind(String channelKey, Bundle params);

    void onPlayerSeekEvent(String channelKey, long seekTo, Bundle params);

    void onPlayerErrorEvent(String channelKey, String errorMessage, Bundle params);

    /**
     * metadataPair is a raw Pair, so the types of its elements are not checked at compile time.
     */
    void onPlayerMetadataEvent(String channelKey, Pair metadataPair, Bundle params);
}
