/*
 * An immutable now-playing snapshot: all fields are final and set once through the Builder. isSame
 * compares two snapshots field by field and by the channel's id.
 */
package com.pelrivo.automotiveutils.models;

import java.util.Objects;

/**
 * Now-playing information of the channel that plays in Android Auto.
 */
public class Metadata {

    public final String title;
    public final String artist;
    public final String cover;
    public final String album;
    public final ChannelModel channel;

    /**
     * Private, so only Builder.build creates instances; fields never set on the builder stay null.
     */
    private Metadata(Builder builder) {
        this.title = builder.title;
        this.artist = builder.artist;
        this.cover = builder.cover;
        this.album = builder.album;
        this.channel = builder.channel;
    }

    /**
     * Same song on the same channel: title, artist, cover and album are equal and the channels share
     * their id.
     */
    public boolean isSame(Metadata other) {
        if (other == null) {
            return false;
        }
        // A missing channel counts as a null id, so two snapshots without channels, or whose
        // channels both lack an id, match on the channel.
        String channelId = channel != null ? channel.channelId : null;
        String otherChannelId = other.channel != null ? other.channel.channelId : null;
        // Objects.equals treats two nulls as equal, so two snapshots built with nothing set count
        // as the same.
        return Objects.equals(title, other.title) && Objects.equals(artist, other.artist)
                && Objects.equals(cover, other.cover) && Objects.equals(album, other.album)
                && Objects.equals(channelId, otherChannelId);
    }

    /**
     * Setters return the builder for chaining. build copies the current values, so later setter
     * calls do not change an already built Metadata.
     */
    public static class Builder {
        private String title;
        private String artist;
        private String cover;
        private String album;
        private ChannelModel channel;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setArtist(String artist) {
            this.artist = artist;
            return this;
        }

        public Builder setCover(String cover) {
            this.cover = cover;
            return this;
        }

        public Builder setAlbum(String album) {
            this.album = album;
            return this;
        }

        public Builder setChannel(ChannelModel channel) {
            this.channel = channel;
            return this;
        }

        public Metadata build() {
            return new Metadata(this);
        }
    }
}
