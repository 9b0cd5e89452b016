package com.pelrivo.media.library.service;

import androidx.media3.common.MediaItem;

/**
 * empty default event handlers
 * see also {@link ExoPlayerService.PlayerAnalyticsListener}
 */
public abstract class PlayerAnalyticsEvents {
    /**
     * event when the current streaming media item was changed
     *
     * @param listener the notified listener
     * @param currentMediaItem the current media item
     * @param mediaInfos the current media file data
     */
    public static void onMediaItemTransition(ExoPlayerService.PlayerAnalyticsListener listener,
                                             MediaItem currentMediaItem,
                                             ExoPlayerService.MediaInfos mediaInfos) {

    }

    /**
     * event when the player is ready to play
     */
    public static void onPlayerReady(ExoPlayerService.PlayerAnalyticsListener listener) {

    }

    /**
     * event when the player is released/destroyed
     */
    public static void onPlayerRelease(ExoPlayerService.PlayerAnalyticsListener listener) {

    }

    /**
     * event when a message is received regarding to the playback
     *
     * @param listener the notified listener
     * @param message the desired text to be passed to the listener
     */
    public static void onMessage(ExoPlayerService.PlayerAnalyticsListener listener, String message) {

    }

    /**
     * event when a seek was started
     */
    public static void onSeekStarted(ExoPlayerService.PlayerAnalyticsListener listener) {

    }

    /**
     * event when a seek was completed
     */
    public static void onSeekCompleted(ExoPlayerService.PlayerAnalyticsListener listener) {

    }

    /**
     * event when a media buffering has been started
     */
    public static void onBufferingStarted(ExoPlayerService.PlayerAnalyticsListener listener) {

    }

    /**
     * event when a media buffering has been stopped
     */
    public static void onBufferingEnded(ExoPlayerService.PlayerAnalyticsListener listener) {

    }

    /**
     * event when a media loading has been started
     */
    public static void onLoadStarted(ExoPlayerService.PlayerAnalyticsListener listener) {

    }

    /**
     * event when a media loading has been ended
     */
    public static void onLoadCompleted(ExoPlayerService.PlayerAnalyticsListener listener) {

    }

    /**
     * event when a switch to a new media stream happened
     */
    public static void onStreamSwitched(ExoPlayerService.PlayerAnalyticsListener listener) {

    }

    /**
     * event when a media playback was ended
     */
    public static void onStreamEnded(ExoPlayerService.PlayerAnalyticsListener listener) {

    }
}
