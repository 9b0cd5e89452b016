/*
 * Holds one playlist entry: the media URL, optional display and tracking metadata, a subtitle URL,
 * and playback state such as position, speed and bitrate limit. It is carried by Java
 * serialization and by Gson, which reads the fields marked @Expose.
 */
package de.pelrivo.webapp.library.utils;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class PlaylistMediaItem implements Serializable {

    @Expose
    public String url;
    @Nullable
    @Expose
    public String metaTitle;
    @Nullable
    @Expose
    public String metaArtist;
    @Nullable
    @Expose
    public String metaCover;
    @Nullable
    @Expose
    public String metaUrl;
    @Nullable
    @Expose
    public String downloadID;
    @Nullable
    @Expose
    public String trackingIVWCategory;
    @Nullable
    @Expose
    public String trackingTitle;
    @Nullable
    @Expose
    public String subtitleUrl;

    @Expose
    public boolean rememberLastPos;

    @Expose
    public int rememberTimeout;

    // Has no @Expose, so a Gson instance configured to require the annotation leaves it out.
    public Bundle playBundle;

    @Nullable
    @Expose
    public String tag;

    @Expose
    public long pos;

    @Expose
    public long posDTTS;

    // Defaults to 1.0, normal speed, unless a caller sets it.
    @Expose
    public double playbackSpeed = 1.0;

    // Starts at Integer.MIN_VALUE unless assigned.
    @Expose
    public int maxBitrate = Integer.MIN_VALUE;
}
