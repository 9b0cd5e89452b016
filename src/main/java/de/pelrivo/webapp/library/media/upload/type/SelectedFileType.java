/*
 * Four constants naming a media kind, with None for no kind.
 */
package de.pelrivo.webapp.library.media.upload.type;

public enum SelectedFileType {
    None, Photo, Video, Audio
}
