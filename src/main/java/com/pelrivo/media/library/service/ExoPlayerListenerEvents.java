package com.pelrivo.media.library.service;

import androidx.media3.common.MediaItem;

/**
 * empty default event handlers
 * see also {@link ExoPlayerService.ExoPlayerListener}
 */
public abstract class ExoPlayerListenerEvents {
    /**
     * event when the current streaming media item was changed
     *
     * @param listener the notified listener
     * @param mediaItem the current media item
     * @param latestMediaInfo the latest media file data
     */
    public static void onMediaItemChanged(ExoPlayerService.ExoPlayerListener listener, MediaItem mediaItem,
                                          ExoPlayerService.MediaInfos latestMediaInfo) {}
}
