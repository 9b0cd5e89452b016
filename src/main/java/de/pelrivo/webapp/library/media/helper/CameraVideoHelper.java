/*
 * Wraps the multipicker camera video picker: the activity constructor sets the result callback and
 * enables preview images and metadata, recordVideo launches capture and returns the picker's
 * string, and setIntentData passes the activity result back so the callback fires. The no-argument
 * constructor leaves the picker null, where setIntentData does nothing but recordVideo throws
 * NullPointerException.
 */
package de.pelrivo.webapp.library.media.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.kbeanie.multipicker.api.CameraVideoPicker;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraVideoHelper {
	private static final String TAG = "CameraVideoHelper";
	private final CameraVideoPicker cameraVideoPicker;

	public CameraVideoHelper(Activity context, VideoPickerCallback callback) {
		cameraVideoPicker = new CameraVideoPicker(context);
		cameraVideoPicker.setVideoPickerCallback(callback);
		cameraVideoPicker.shouldGeneratePreviewImages(true);
		cameraVideoPicker.shouldGenerateMetadata(true);
		cameraVideoPicker.setCacheLocation(400);
	}

	public CameraVideoHelper() {
		cameraVideoPicker = null;
	}

	/**
	 * Creates an empty JPEG temp file named IMAGE_ plus timestamp, underscore and random digits in
	 * the app's external Pictures folder, returning null if creation fails.
	 */
	private File createImageFile(Context context) {
		// Create an image file name
		String timeStamp = new SimpleDateFormat(
				"yyyyMMdd_HHmmss", 
				Locale.getDefault()
		).format(new Date());
		String imageFileName = "IMAGE_" + timeStamp + "_";
		File tempImage = null;
		// May be null when external storage is unavailable, in which case createTempFile falls
		// back to the system temp directory.
		File storagePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		try {
			tempImage = File.createTempFile(imageFileName, ".jpg", storagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(tempImage != null) {
			String file = tempImage.getName();
		}
		return tempImage;
	}

	public static File getFilesDirectory(Context context) {
		// A null type gives the root of the app-specific external files directory, which can
		// itself be null.
		return context.getExternalFilesDir(null);
	}

	public static String getImageFilesDirectoryName() {
		return Environment.DIRECTORY_PICTURES;
	}

	public String recordVideo() {
		return cameraVideoPicker.pickVideo();
	}

	/**
	 * Pass the Intent from the capture's activity result; the picker then calls the callback given
	 * at construction.
	 */
	public void setIntentData(Intent data) {
		if (cameraVideoPicker != null) {
			cameraVideoPicker.submit(data);
		}
	}
}
