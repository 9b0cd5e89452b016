/*
 * Receives videos recorded through the multipicker camera flow, saves the first video's original
 * path as the last used media setting and passes that video with the stored JavaScript callback
 * name to the dispatcher.
 */
package de.pelrivo.webapp.library.media.callbacks;

import android.content.Context;

import com.kbeanie.multipicker.api.callbacks.MediaPickerCallback;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import de.pelrivo.webapp.library.utils.SettingsHelper;
import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;

import java.util.List;

public class MediaRecordVideoCallback implements VideoPickerCallback {

	private final static String TAG = MediaPickerCallback.class.getSimpleName();

	String callback;
	Context context;

	public MediaRecordVideoCallback(Context context, String callback) {
		this.callback = callback;
		this.context = context;
	}

	@Override public void onVideosChosen(List<ChosenVideo> files) {
		// An empty list does nothing, and only the first entry is used when several arrive.
		if (files.size() > 0) {
			SettingsHelper.set(context, "pref_last_used_media", files.get(0).getOriginalPath());
			JavaScriptDispatcher.getInstance().dispatchTakeVideoClicked(callback, files.get(0));
		}
	}

	/**
	 * Nothing is sent to JavaScript here, so a failed recording yields no callback.
	 */
	@Override public void onError(String message) {

	}
}
