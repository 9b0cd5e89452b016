package com.pelrivo.automotiveutils.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.pelrivo.automotiveutils.models.ChannelModel;

import java.util.List;
import java.util.Map;

/**
 * What the app (its Application context) gives the Android Auto service: channels, covers, song info
 * and the stored playback positions.
 */
public interface KonsoleAutoInterface {

    /** URL of the channels JSON; empty or null to take the channels from {@link #getChannels}. */
    String getUrlForStreamChannels(Context context);

    List<ChannelModel> getChannels(Context context);

    List<ChannelModel> getStreamChannels(Context context);

    List<ChannelModel> getSubChannels(Context context, ChannelModel currentChannel);

    /**
     * Pairs with getChannelsFromResponse, which turns the response text into channels.
     */
    boolean needCustomSerializationForChannels();

    List<ChannelModel> getChannelsFromResponse(String responseData);

    /** {@link Uri#EMPTY} when the channel has no icon URI. */
    Uri getIconUriForChannel(Context context, ChannelModel channelModel);

    Bitmap getBitmapForChannel(Context context, ChannelModel channelModel);

    String getSongInfoURLWithQueryParams(Context context, Map<String, String> queryParams);

    /**
     * Pairs with customMetadata, which maps a song-info response of the current channel to
     * key-value pairs.
     */
    boolean interceptStreamMetadataResponse();

    Map<String, String> customMetadata(String response, ChannelModel currentChannel);

    /**
     * These three keys have the same names as the getters in the app's ResourceHelper.
     */
    String getMetadataTitleKey();

    String getMetadataArtistKey();

    String getMetadataCoverKey();

    String customUserAgent();

    /** Bundle of position, duration, channelComplete and channel. */
    void setPositionPlaybackState(Bundle positions);

    long getPositionOfEpisode(ChannelModel channelModel);
}
