/*
 * Holds the state of one tracked media playback. Identity fields such as id, URL, type, title and
 * player name are fixed at creation through Builder or the copy constructor. Counters for length,
 * position, playback time and start marker stay mutable and are updated through the setters and
 * increase methods. Length and position use -1 to mean "not known yet", and isValid checks only
 * the URL and title.
 */
package de.pelrivo.webapp.library.interfaces.tracking.data;

import androidx.annotation.NonNull;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class MatomoMediaEvent {
    // unique id of the media
    public final String mediaId;

    // the URL of the media which should be played
    public final String mediaUrl;

    // the type of the media
    public final String mediaType;

    // the title of the media which shall be tracked
    public final String mediaTitle;

    // the name of the player, defaults to 'android'
    public final String playerName;

    /**
     * The private constructor does not set this field, so it stays at Java's default 0 until
     * setPlaybackStartedAt is called; the copy constructor carries it over.
     */
    public int playbackStartedAt;

    // the total length of the media
    public int mediaLength;

    // the current playback position
    public int mediaPos;

    // the current playback time
    public int playbackTime;

    /**
     * Adds offset only once a position is known. Example: with mediaPos -1 and offset 5 the
     * position stays -1, and with mediaPos 10 and offset 5 it becomes 15. Negative offsets are
     * added as well.
     */
    public void increaseCurrentPosition(int offset) {
        // position is not set yet
        if (this.mediaPos < 0) {
            return;
        }
        mediaPos = mediaPos + offset;
    }

    /**
     * There is no sentinel check, because playbackTime starts at 0; it keeps growing until
     * resetPlaybackTime sets it back to 0.
     */
    public void increasePlaybackTime(int additionalPlaybackTime) {
        playbackTime = playbackTime + additionalPlaybackTime;
    }

    public boolean isValid() {
        // Both URL and title must be non-null and non-empty. mediaId is not checked because build
        // always fills it.
        return StringUtils.isNotEmpty(mediaUrl)
                && StringUtils.isNotEmpty(mediaTitle);
    }

    public void resetPlaybackTime() {
        playbackTime = 0;
    }

    public void setMediaLength(int mediaLength) {
        this.mediaLength = mediaLength;
    }

    public void setMediaPos(int mediaPos) {
        this.mediaPos = mediaPos;
    }

    public void setPlaybackStartedAt(int playbackStartedAt) {
        this.playbackStartedAt = playbackStartedAt;
    }

    @Override
    @NonNull
    public String toString() {
        return "MatomoMediaEvent{" +
                "mediaId='" + mediaId + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", mediaType='" + mediaType + '\'' +
                ", mediaTitle='" + mediaTitle + '\'' +
                ", playerName='" + playerName + '\'' +
                ", playbackStartedAt=" + playbackStartedAt +
                ", mediaLength=" + mediaLength +
                ", mediaPos=" + mediaPos +
                ", playbackTime=" + playbackTime +
                '}';
    }

    /**
     * Reachable only through Builder. Length and position start at -1, meaning unknown, so
     * increaseCurrentPosition ignores offsets until setMediaPos is called.
     */
    private MatomoMediaEvent(String mediaId, String mediaUrl, String mediaType, String mediaTitle, String playerName) {
        this.mediaId = mediaId;
        this.mediaUrl = mediaUrl;
        this.mediaType = mediaType;
        this.mediaTitle = mediaTitle;
        this.playerName = playerName;
        this.mediaLength = -1;
        this.mediaPos = -1;
        this.playbackTime = 0;
    }

    /**
     * copy constructor which creates a new instance
     * with a new mediaId where all other properties of the
     * mediaEvent are copied
     */
    public MatomoMediaEvent(MatomoMediaEvent mediaEvent) {
        // A new random id distinguishes the copy from its source. Every other field, including the
        // counters, is copied unchanged, so call resetPlaybackTime on the copy if it should count
        // from 0.
        mediaId = String.valueOf(UUID.randomUUID());
        mediaUrl = mediaEvent.mediaUrl;
        mediaType = mediaEvent.mediaType;
        mediaTitle = mediaEvent.mediaTitle;
        playerName = mediaEvent.playerName;
        mediaLength = mediaEvent.mediaLength;
        mediaPos = mediaEvent.mediaPos;
        playbackTime = mediaEvent.playbackTime;
        playbackStartedAt = mediaEvent.playbackStartedAt;
    }

    public static class Builder {
        private String mediaId;
        private String mediaUrl;
        /**
         * These defaults apply when the setters are not called: type "audio" and player name
         * "android".
         */
        private String mediaType = "audio";
        private String mediaTitle;
        private String playerName = "android";

        public MatomoMediaEvent build() {
            // A null or empty id is replaced by a random UUID that is stored back into the
            // builder. Calling build twice on the same builder therefore yields two events with
            // the same id.
            if (StringUtils.isEmpty(mediaId)) {
                mediaId = String.valueOf(UUID.randomUUID());
            }
            return new MatomoMediaEvent(mediaId, mediaUrl, mediaType, mediaTitle, playerName);
        }

        public Builder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setMediaTitle(String mediaTitle) {
            this.mediaTitle = mediaTitle;
            return this;
        }

        public Builder setMediaType(String mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder setMediaUrl(String mediaUrl) {
            this.mediaUrl = mediaUrl;
            return this;
        }

        public Builder setPlayerName(String playerName) {
            this.playerName = playerName;
            return this;
        }
    }
}
