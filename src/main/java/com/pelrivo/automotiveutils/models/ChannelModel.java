/*
 * A plain serializable holder for a browse entry whose public fields are set directly, plus a copy
 * constructor.
 */
package com.pelrivo.automotiveutils.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the Android Auto browse tree: a browsable folder or a playable stream.
 */
public class ChannelModel implements Serializable {

    public enum StreamType {
        LIVE,
        PODCAST
    }

    public String channelId;
    public String channelKey;
    public String name;
    public String shortDesc;
    public String streamUrl;
    public String coverUrl;
    public String albumDesc;
    public boolean isBrowsable;
    public boolean fetchIcyMetadata;
    public List<ChannelModel> subChannels;
    /** Content style hint of the sub channels; 0 means the default. */
    public int subChannelsContentStyle;
    public StreamType streamType;
    /**
     * tag is typed Object, so Java serialization of a model whose tag is not serializable throws
     * NotSerializableException.
     */
    public Serializable trackingData;
    public Object tag;

    public ChannelModel() {
    }

    /**
     * A mostly shallow copy: strings, trackingData and tag are shared with the source. Only the
     * sub channel list is new, and it holds the same child objects.
     */
    public ChannelModel(ChannelModel other) {
        this.channelId = other.channelId;
        this.channelKey = other.channelKey;
        this.name = other.name;
        this.shortDesc = other.shortDesc;
        this.streamUrl = other.streamUrl;
        this.coverUrl = other.coverUrl;
        this.albumDesc = other.albumDesc;
        this.isBrowsable = other.isBrowsable;
        this.fetchIcyMetadata = other.fetchIcyMetadata;
        // A null list stays null rather than becoming empty. Adding to or removing from the copy's
        // list leaves the source's list alone, but editing a child changes both.
        this.subChannels = other.subChannels != null ? new ArrayList<>(other.subChannels) : null;
        this.subChannelsContentStyle = other.subChannelsContentStyle;
        this.streamType = other.streamType;
        this.trackingData = other.trackingData;
        this.tag = other.tag;
    }
}
