package com.pelrivo.breakingpush.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Utility class for resizing images.
 */
public class ImageUtils {
    public static final long ONE_MB_IN_BYTES = 1048576;

    /**
     * Downloads an image and scales it down if it is too big for a notification
     * @param imageURL image URL image to download
     * @return the downloaded bitmap, scaled down if it is larger than one megabyte, or null on error
     */
    public static Bitmap fetchNotificationImage(@Nullable String imageURL){
        try {
            Bitmap bitmap = Picasso.get()
                    .load(imageURL)
                    .priority(Picasso.Priority.HIGH)
                    .get();

            // The allocation size counts decoded pixels, not the file size. For example, 1000x1000
            // ARGB_8888 takes 4,000,000 bytes, which is over the limit.
            if(bitmap != null && bitmap.getAllocationByteCount() > ONE_MB_IN_BYTES){
                return scaleDownImage(bitmap);
            }
            return bitmap;
        } catch (IOException e) {
            // An IOException gives null, and so does a missing URL (get() then returns null).
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Scales Down an image to make it lighter if it is to big
     * @param bitmap bitmap image to resize
     * @return resized bitmap image or the same one if it think the image is not to big
     */
    @Nullable
    public static Bitmap scaleDownImage(@Nullable Bitmap bitmap){
        if(bitmap == null) return null;

        if(bitmap.getAllocationByteCount() <= ONE_MB_IN_BYTES){
            return bitmap;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect. Re-encoding is done only so
        // the bytes can be decoded again.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // decode the image again at half its original size
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 halves the width and height, which gives about a quarter of the
        // memory: 4,000,000 bytes become about 1,000,000.
        options.inSampleSize = 2;
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()),null,options);
    }
}
