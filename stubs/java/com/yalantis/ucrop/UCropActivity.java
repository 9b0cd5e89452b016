/*
 * Stand-in for uCrop's crop screen (com.yalantis.ucrop, not served by the registry): a plain activity
 * with no editing UI that crops the source image to the centre at the requested aspect ratio (the
 * whole image when none is set), scaled down to the maximum bitmap size, writes it to the destination
 * (JPEG, or PNG for a .png destination, at the requested quality) and finishes with RESULT_OK and the
 * destination (UCrop.getOutput); RESULT_CANCELED when the image can't be read or written.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only the status bar colour, size, ratio and quality options are read; the toolbar
        // colours, free-style crop and hidden controls that uCrop applies have no effect here.
        getWindow().setStatusBarColor(intent.getIntExtra(UCrop.Options.STATUS_BAR_COLOR, getWindow().getStatusBarColor()));
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap cropped = crop(decode(source, intent.getIntExtra(UCrop.Options.MAX_BITMAP_SIZE, 0)),
                    intent.getFloatExtra(UCrop.Options.ASPECT_RATIO_X, 0), intent.getFloatExtra(UCrop.Options.ASPECT_RATIO_Y, 0));
            boolean png = destination.getPath() != null && destination.getPath().toLowerCase().endsWith(".png");
            try (OutputStream out = open(destination)) {
                cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                        intent.getIntExtra(UCrop.Options.COMPRESSION_QUALITY, 90), out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (IOException | RuntimeException e) {
            // uCrop answers a failure with UCrop.RESULT_ERROR, not RESULT_CANCELED.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Reads the image, halving its size until neither side exceeds maxSize (0: no limit). */
    private Bitmap decode(Uri source, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = read(source)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = read(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) throw new IOException("Can't decode " + source);
            return bitmap;
        }
    }

    private static Bitmap crop(Bitmap bitmap, float ratioX, float ratioY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (ratioX <= 0 || ratioY <= 0) {
            return bitmap;
        }
        float ratio = ratioX / ratioY;
        int cropWidth = width;
        int cropHeight = height;
        if ((float) width / height > ratio) cropWidth = Math.round(height * ratio);
        else cropHeight = Math.round(width / ratio);
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /** A URI without scheme names a file path. */
    private InputStream read(Uri uri) throws IOException {
        return uri.getScheme() == null ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
    }

    private OutputStream open(Uri uri) throws IOException {
        return uri.getScheme() == null ? new FileOutputStream(uri.getPath()) : getContentResolver().openOutputStream(uri);
    }
}
