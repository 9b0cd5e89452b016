package de.pelrivo.webapp.library.media;

import android.content.Context;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import de.pelrivo.webapp.library.activity.MainActivity;
import de.pelrivo.webapp.library.media.callbacks.PhotoPickerMediaCallback;
import de.pelrivo.webapp.library.media.utils.PickedFile;
import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;


/**
 * Eagerly created singleton holding one callback reused for all picks.
 */
public class PhotoPickerManager {
    private static final String TAG = "PhotoPickerManager";
    private static final PhotoPickerManager instance = new PhotoPickerManager();
    private final PhotoPickerMediaCallback photoPickerCallback;
    /**
     * Null until init and after clean; pick methods fail if called then.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> photoPicker = null;

    private PhotoPickerManager() {
        photoPickerCallback = new PhotoPickerMediaCallback();
    }

    public static PhotoPickerManager getInstance() {
        return instance;
    }

    public static boolean isPhotoPickerAvailable(@NonNull Context context) {
        return ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(context);
    }

    public void clean() {
        photoPickerCallback.clean();
        // Dropping the launcher avoids keeping the activity registration alive after clean.
        photoPicker = null;
    }

    /**
     * inits the photoPicker by registering to the MainActivity
     *
     * @param mainActivity a valid instance of the MainActivity
     */
    public void init(@NonNull MainActivity mainActivity) {
        // set instances
        photoPickerCallback.init(mainActivity, mainActivity.getGeneralHandler());
        // init the photopicker which shall be used
        photoPicker = mainActivity.registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                photoPickerCallback
        );
    }

    /**
     * The callback target is overwritten per pick, so only the latest request's callback receives
     * the result.
     */
    public void pickImage(@NonNull String webjsCallback) {
        // configure callback to be able to process the intent data and forward the result
        // to the website
        photoPickerCallback.setWebJsCallback(webjsCallback);

        // Launch must follow init, since registerForActivityResult supplies the launcher.
        photoPicker.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    public void pickMedia(@NonNull String webjsCallback) {
        // configure callback to be able to process the intent data and forward the result
        // to the website
        photoPickerCallback.setWebJsCallback(webjsCallback);

        photoPicker.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE)
                .build());
    }

    public void pickVideo(@NonNull String webjsCallback) {
        // configure callback to be able to process the intent data and forward the result
        // to the website
        photoPickerCallback.setWebJsCallback(webjsCallback);

        photoPicker.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
                .build());
    }

    public void sendWebJsMediaCallback(@NonNull String webjsCallback, @NonNull PickedFile pickedFile) {
        JavaScriptDispatcher jsDispatcher = JavaScriptDispatcher.getInstance();
        // The dispatcher may be absent, in which case the result is silently dropped.
        if (jsDispatcher != null) {
            jsDispatcher.dispatchSelectMediaClicked(webjsCallback, pickedFile);
        }
    }
}
