/*
 * Keeps a context and JavaScript callback name for one CameraX photo capture; imageChosen saves
 * the image URI string as the last used media, then hands the URI and callback name to the
 * dispatcher.
 */
package de.pelrivo.webapp.library.media.callbacks;

import android.content.Context;
import android.net.Uri;

import de.pelrivo.webapp.library.utils.SettingsHelper;
import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;

public class MediaTakeImageCameraXCallback {

    private final static String TAG = "MediaTakeImageCameraXCallback";

    String callback;
    Context context;

    public MediaTakeImageCameraXCallback(Context context, String callback) {
        this.callback = callback;
        this.context = context;
    }

    public void imageChosen(Uri imageUri) {
        // The URI is stored as its string form, not as a file path.
        SettingsHelper.set(context, "pref_last_used_media", imageUri.toString());
        JavaScriptDispatcher.getInstance().dispatchTakePictureClickedCameraX(callback, imageUri);
    }
}
