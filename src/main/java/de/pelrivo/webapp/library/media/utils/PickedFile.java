/*
 * Holds a picked file's kind, MIME type, size and URLs in final fields, with getType turning the
 * kind into a lowercase label. FileMetadataUtils fills it from a content URI.
 */
package de.pelrivo.webapp.library.media.utils;

import android.net.Uri;

import androidx.annotation.NonNull;

public class PickedFile {

    public enum FileType {
        IMAGE, VIDEO, AUDIO, UNKNOWN
    }

    public final FileType type;
    public final String mimeType;
    public final long fileSize;         // bytes
    public final String picUrl;              // image URI, or video data path
    public final String videoUrl;             // video URI
    /**
     * The URI the record was built from, kept even when both URL strings are empty.
     */
    public final Uri originalUri;

    public PickedFile(FileType type, String mimeType, long fileSize, String picUrl, String videoUrl, Uri originalUri) {
        this.type = type;
        this.mimeType = mimeType;
        this.fileSize = fileSize;
        this.picUrl = picUrl;
        this.videoUrl = videoUrl;
        this.originalUri = originalUri;
    }

    /**
     * -1 when the size could not be read.
     */
    public long getFileSize(){
        return this.fileSize;
    }

    /**
     * IMAGE maps to "picture", not "image"; UNKNOWN gives an empty string, never null.
     */
    public String getType(){
        if(this.type == FileType.IMAGE){
            return "picture";
        }else if(this.type == FileType.VIDEO){
            return "video";
        }else if(this.type == FileType.AUDIO){
            return "audio";
        }else{
            return "";
        }
    }

    public boolean isImage() {
        return type == FileType.IMAGE;
    }

    public boolean isVideo() {
        return type == FileType.VIDEO;
    }

    @NonNull
    @Override
    public String toString() {
        return "PickedFile{" +
                "type=" + type +
                ", mimeType='" + mimeType + '\'' +
                ", fileSize=" + fileSize +
                ", picUrl='" + picUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", originalUri=" + originalUri +
                '}';
    }
}
