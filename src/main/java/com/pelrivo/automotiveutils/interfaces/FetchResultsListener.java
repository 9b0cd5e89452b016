/*
 * Callbacks for the fetch results: the top-level channels, a parent's sub channels keyed by its
 * id, the playing stream's song info (possibly null) and a failed channel fetch.
 */
package com.pelrivo.automotiveutils.interfaces;

import androidx.annotation.Nullable;

import com.pelrivo.automotiveutils.models.ChannelModel;
import com.pelrivo.automotiveutils.models.Metadata;

import java.util.List;

/**
 * Receives the results of the channel and song-info fetch tasks.
 */
public interface FetchResultsListener {

    void onChannelsFetched(List<ChannelModel> channels);

    void onSubChannelsFetched(String parentId, List<ChannelModel> subChannels);

    void onStreamMetadataFetched(@Nullable Metadata metadata);

    void onChannelsFetchError();
}
