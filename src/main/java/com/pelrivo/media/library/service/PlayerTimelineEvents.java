package com.pelrivo.media.library.service;

/**
 * empty default event handlers
 * see also {@link ExoPlayerService.PlayerTimelineListener}
 */
public abstract class PlayerTimelineEvents {
    /**
     * event notifies a current position change when playing
     *
     * @param listener the notified listener
     * @param position the current position of the stream
     */
    public static void onPositionChanged(ExoPlayerService.PlayerTimelineListener listener, long position) {}

    /**
     * event notify if play when ready was set
     *
     * @param listener the notified listener
     * @param playWhenReady the play when ready state of the current player
     */
    public static void onPlayWhenReadyChanged(ExoPlayerService.PlayerTimelineListener listener, boolean playWhenReady) {}
}
