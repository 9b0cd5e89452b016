/*
 * Handles the Uri from an activity-result photo picker: it records the Uri as the last used media
 * and, on the UI thread, sends message 310 to the handler with picked-file metadata as obj and the
 * JavaScript callback name in the bundle. init must supply the activity and handler and
 * setWebJsCallback the name before a launch; clean drops both references.
 */
package de.pelrivo.webapp.library.media.callbacks;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.activity.result.ActivityResultCallback;
import androidx.annotation.NonNull;

import de.pelrivo.webapp.library.media.utils.FileMetadataUtils;
import de.pelrivo.webapp.library.utils.SettingsHelper;


import org.apache.commons.lang3.StringUtils;

public class PhotoPickerMediaCallback implements ActivityResultCallback<Uri> {
	private String jsCallback;
	private Activity context;
	private Handler mGeneralHandler;
	public void clean(){
		this.mGeneralHandler = null;
		this.context = null;
	}
	public void init(@NonNull Activity context, @NonNull Handler mGeneralHandler){
		this.context = context;
		this.mGeneralHandler = mGeneralHandler;
	}
	public void setWebJsCallback(@NonNull String jsCallback){
		this.jsCallback = jsCallback;
	}

	@Override public void onActivityResult(Uri result) {
		if(result != null && StringUtils.isNotEmpty(result.toString())) {
			// After clean() the handler is null, so the result is ignored and the method returns
			// before jsCallback is cleared.
			if(mGeneralHandler == null) {
				return;
			}
			SettingsHelper.set(context, "pref_last_used_media", result.toString());
			PhotoPickerMediaCallback obj = this;
			context.runOnUiThread(
					() -> {
						Message m = obj.mGeneralHandler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("callback", jsCallback);

						m.obj = FileMetadataUtils.createPickedFile(context, result);
						m.setData(b);
						m.what = 310;
						obj.mGeneralHandler.sendMessage(m);
					}
			);
		}

		// Reached for null or empty results too, so each launch needs a fresh setWebJsCallback
		// call.
		jsCallback = null;
	}
}
