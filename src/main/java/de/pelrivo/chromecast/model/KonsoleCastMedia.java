/*
 * Immutable description of a media item to cast: its content URL, title, subtitle, cover image,
 * stream type, start position and MIME content type. Instances can only be made through Builder,
 * which checks the URL and supplies defaults for everything else. The getters return the values
 * exactly as they were given.
 */
package de.pelrivo.chromecast.model;

import androidx.annotation.NonNull;

public class KonsoleCastMedia {
    /**
     * Stream type codes. The builder defaults to STREAM_TYPE_UNKNOWN, and setStreamType accepts
     * any int without checking it.
     */
    public static final int STREAM_TYPE_UNKNOWN = -1;
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private String contentUrl;

    private String title;
    private String subTitle;
    private String coverUrl;

    private int streamType;
    private long startPos;

    private String contentType;

    private KonsoleCastMedia(String contentUrl, String title, String subTitle, String coverUrl, int streamType, long startPos, String contentType)
    {
        this.contentUrl = contentUrl;

        this.title = title;
        this.subTitle = subTitle;
        this.coverUrl = coverUrl;

        this.streamType = streamType;
        this.startPos = startPos;

        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getStartPos() {
        return startPos;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder
    {

        public enum ContentType{
            Audio,
            Video
        }

        private final String contentUrl;

        /**
         * Defaults used when no setter is called: empty title and subtitle, null cover, the audio
         * MIME type, unknown stream type and a start position of -1.
         */
        private String title = "";
        private String subTitle = "";
        private String coverUrl;
        private String contentType = "audio/*";
        private int streamType = STREAM_TYPE_UNKNOWN;
        private long startPos = -1;

        /**
         * Rejects null, empty and whitespace-only URLs, so "  " throws. The URL is stored
         * untrimmed, so " a " keeps its spaces.
         */
        public Builder(@NonNull String streamUrl) throws IllegalArgumentException
        {
            if (streamUrl != null && streamUrl.trim().length() > 0) {
                this.contentUrl = streamUrl;
            } else {
                throw new IllegalArgumentException("Content URL cannot be null");
            }
        }


        public KonsoleCastMedia build()
        {
            return new KonsoleCastMedia(contentUrl, title, subTitle, coverUrl, streamType, startPos, contentType);
        }

        /**
         * Maps the enum to a wildcard MIME type; switching on a null type throws
         * NullPointerException.
         */
        public Builder setContentType(ContentType type)
        {
            switch(type) {
                case Audio:
                    contentType = "audio/*";
                    break;
                case Video:
                    contentType = "video/*";
                    break;
            }
            return this;
        }

        public Builder setCoverUrl(String coverUrl)
        {
            this.coverUrl = coverUrl;
            return this;
        }

        public Builder setStartPos(long startPos)
        {
            this.startPos = startPos;
            return this;
        }

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder setSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
