/*
 * Builds a PickedFile from a content URI by asking the ContentResolver for its MIME type, its size
 * and, for videos, a data path. The MIME prefix sets the type; the URI becomes picUrl for images
 * and videoUrl for videos. One query then fills the size and, for a video, replaces picUrl with
 * the data path. Exceptions from the query are printed and leave whatever was set so far, with
 * size defaulting to -1 and URLs to empty strings.
 */
package de.pelrivo.webapp.library.media.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;

import org.apache.commons.lang3.StringUtils;

public class FileMetadataUtils {

    /**
     * Always returns a PickedFile; failures show only as UNKNOWN type, size -1 or empty URLs.
     */
    @NonNull
    public static PickedFile createPickedFile(@NonNull Context context, @NonNull Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();

        // Basic info
        String mimeType = contentResolver.getType(uri);
        PickedFile.FileType type = PickedFile.FileType.UNKNOWN;

        // Prefix test on the MIME type, so "video/mp4" gives VIDEO; a null type from getType
        // matches no prefix and stays UNKNOWN.
        if (StringUtils.startsWith(mimeType, "image")) {
            type = PickedFile.FileType.IMAGE;
        } else if (StringUtils.startsWith(mimeType, "video")) {
            type = PickedFile.FileType.VIDEO;
        } else if (StringUtils.startsWith(mimeType, "audio")) {
            type = PickedFile.FileType.AUDIO;
        }

        // URLs
        String picUrl = "";
        String videoUrl = "";
        if (type == PickedFile.FileType.VIDEO) {
            videoUrl = uri.toString();
        }
        if (type == PickedFile.FileType.IMAGE) {
            picUrl = uri.toString();
        }

        // File Size
        long fileSize = -1;

        // Query the size, and for videos the data path
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // If reading the size throws, the catch below keeps fileSize at -1 and picUrl as
                // set above.
                cursor.moveToFirst();
                fileSize = cursor.getLong(sizeIndex);

                // For videos, the _data column (if present) becomes the picture URL
                if (type == PickedFile.FileType.VIDEO) {
                    int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (dataIndex != -1) {
                        String path = cursor.getString(dataIndex);
                        if(!StringUtils.startsWith(path, "content")){
                            path = "file://"+path;
                        }
                        picUrl = path;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor on every path, including after an exception.
            if (cursor != null) cursor.close();
        }

        return new PickedFile(type, mimeType, fileSize, picUrl, videoUrl, uri);
    }
}
