package com.pelrivo.media.library.service.helper;

/**
 * Data object that a {@link com.pelrivo.media.library.service.ExoPlayerService.MediaInfos} can carry
 * along with its stream.
 */
public class MediaDataObject {
}
