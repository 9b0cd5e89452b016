/*
 * Key names for the query-parameter map that FetchSongInfoTask passes to KonsoleAutoInterface to
 * build its song-info URL.
 */
package com.pelrivo.automotiveutils.utils;

public interface Constants {

    String PARAMS_KEY_CHANNEL_ID = "channelId";
    String PARAMS_KEY_CHANNEL_KEY = "channelKey";
    String PARAMS_KEY_TITLE = "title";
    String PARAMS_KEY_ARTIST = "artist";
    String PARAMS_KEY_STREAM_TYPE = "streamType";
}
