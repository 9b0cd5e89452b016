/*
 * Launches the uCrop screen for images taken by the camera or picked from the gallery, styled with
 * the app's toolbar and status bar colors. It also resolves a media content URI to a file path.
 * The crop result comes back through the activity's result callback, since UCrop.start starts the
 * crop for a result. The camera crop overwrites its source, while the gallery crop writes a new
 * file in the app's external Pictures folder.
 */
package de.pelrivo.webapp.library.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.yalantis.ucrop.UCrop;

import de.pelrivo.webapp.library.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CropImageUtil {

    public static void cropImageForCamera(Uri photoURI, Activity activity, String aspectRatio) {
        UCrop.Options options = new UCrop.Options();

        options.setCompressionQuality(100);
        options.setFreeStyleCropEnabled(false);
        // The crop is forced square only for "1:1" in any letter case; null or any other value
        // leaves the ratio unset.
        if (aspectRatio != null && aspectRatio.equalsIgnoreCase("1:1")) {
            options.withAspectRatio(1, 1);
        }
        options.setHideBottomControls(true);
        // Caps the decoded bitmap side at 4096 pixels.
        options.setMaxBitmapSize(4096);
        options.setToolbarColor(ContextCompat.getColor(activity, R.color.toolbarColor));
        options.setStatusBarColor(ContextCompat.getColor(activity, R.color.statusBarColor));
        options.setToolbarWidgetColor(ContextCompat.getColor(activity, R.color.activeControlsWidgetColor));

        // Source and destination are the same URI, so the cropped image replaces the original
        // photo.
        UCrop.of(photoURI, photoURI)
                .withOptions(options)
                .start(activity);
    }

    public static void cropImageForGallery(Uri selectedImageUri, Activity activity) {
        // The name carries only the day (dd-MM-yyyy_copy.jpg), so two crops on the same day get
        // the same destination and the later one overwrites the earlier.
        String mImageName = new SimpleDateFormat("dd-MM-yyyy", Locale.US)
                .format(System.currentTimeMillis()) + "_copy.jpg";
        // The crop lands in the app's Pictures folder.
        String destinationPath = Uri.parse(activity
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath()) + "/" + mImageName;
        Uri destinationUri = Uri.parse(destinationPath);
        selectedImageUri = Uri.parse("file://" + selectedImageUri.toString());
        UCrop.Options options = new UCrop.Options();

        options.setCompressionQuality(100);
        options.setFreeStyleCropEnabled(false);
        options.withAspectRatio(1, 1);
        options.setHideBottomControls(true);
        options.setToolbarColor(ContextCompat.getColor(activity, R.color.toolbarColor));
        options.setStatusBarColor(ContextCompat.getColor(activity, R.color.statusBarColor));
        options.setToolbarWidgetColor(ContextCompat.getColor(activity, R.color.activeControlsWidgetColor));

        UCrop.of(selectedImageUri, destinationUri)
                .withOptions(options)
                .start(activity);
    }

    /**
     * Requires a URI that the resolver answers with a DATA column and at least one row; the path
     * is taken from the first row.
     */
    public static Uri getRealPathFromURI(Uri uri, Activity activity) {

        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor imageCursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
        int columnIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        imageCursor.moveToFirst();
        String imagePath = imageCursor.getString(columnIndex);
        return Uri.parse(imagePath);
    }
}
