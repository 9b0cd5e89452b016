/*
 * Runs camera video capture and audio recording and playback through one shared instance that
 * keeps the current helper for each. Starting a recording creates a fresh audio helper, which
 * later playback, size and stop calls then use. Video capture creates its camera helper only after
 * the camera permission check passes, and result data is later passed to that helper. Until a
 * helper exists, its methods return -1 or false or do nothing.
 */
package de.pelrivo.webapp.library.media;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;

import de.pelrivo.webapp.library.media.helper.AudioRecordHelper;
import de.pelrivo.webapp.library.media.helper.AudioRecordListener;
import de.pelrivo.webapp.library.media.helper.CameraVideoHelper;
import de.pelrivo.webapp.library.utils.PermissionHelper;

public class MediaManager {
    /**
     * Each request code is a distinct value between 10001 and 10009; only
     * REQUEST_CODE_RECORD_VIDEO is used in this class.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 10004;
    public static final int REQUEST_CODE_RECORD_AUDIO = 10006;
    public static final int REQUEST_CODE_RECORD_VIDEO = 10005;
    public static final int REQUEST_CODE_SELECT_IMAGE = 10002;
    public static final int REQUEST_CODE_UPLOAD_MEDIA = 10008;
    public static final int REQUEST_CODE_SELECT_AUDIO = 10007;
    public static final int REQUEST_CODE_SELECT_MEDIA = 10001;
    public static final int REQUEST_CODE_SELECT_IMAGE_CAMERA_X = 10009;
    public static final int REQUEST_CODE_SELECT_VIDEO = 10003;
    public static final String PREF_KEY_LAST_USED_MEDIA_FILE = "pref_last_used_media";
    /**
     * Created on the first getInstance call and kept for later calls.
     */
    private static MediaManager instance;
    /**
     * Null until initCameraVideoHelper or a successful takeVideo runs, so getCameraVideoHelper can
     * return null.
     */
    private CameraVideoHelper cameraVideoHelper;
    /**
     * Null until startAudioRecording runs; it then stays set after stopping, so playback of the
     * last recording remains possible.
     */
    private AudioRecordHelper audioRecordHelper;

    // private constructor to avoid instantiation
    private MediaManager() {
    }

    public static MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    /**
     * Returns -1 when no recording has been started on this instance yet.
     */
    public long getAudioRecordingFileSize() {
        if (audioRecordHelper == null) {
            return -1;
        }

        return audioRecordHelper.getFileSize();
    }

    /**
     * Static lookup on the helper class, so it works before any recording exists.
     */
    public String getAudioRecordingTestFileName(Context context) {
        return AudioRecordHelper.getTestAudioFileName(context);
    }

    public CameraVideoHelper getCameraVideoHelper() {
        return cameraVideoHelper;
    }

    public void initCameraVideoHelper(Activity activity, VideoPickerCallback callback) {
        // Replaces any previous helper, so intent data set on the old one is not carried over.
        cameraVideoHelper = new CameraVideoHelper(activity, callback);
    }

    public void removeAllAudioRecordListeners() {
        if (audioRecordHelper == null) {
            return;
        }
        audioRecordHelper.removeListeners();
    }

    public void removeAudioRecordListener(AudioRecordListener listener) {
        if (audioRecordHelper == null) {
            return;
        }
        audioRecordHelper.removeListener(listener);
    }

    /**
     * Returns true only when a camera helper exists to receive the data.
     */
    public boolean setVideoCameraData(Intent data) {
        if (cameraVideoHelper != null) {
            cameraVideoHelper.setIntentData(data);
            return true;
        }

        return false;
    }

    /**
     * Plays whatever the latest startAudioRecording targeted. If none was started, the call is
     * ignored and the listener is not registered.
     */
    public void startAudioRecordedPlayback(AudioRecordListener listener) {
        if (audioRecordHelper == null) {
            return;
        }
        audioRecordHelper.addListener(listener);
        audioRecordHelper.startPlaying();
    }

    public void startAudioRecording(String fileName, AudioRecordListener listener) {
        // Each call builds a new helper, dropping the previous one along with its listeners.
        audioRecordHelper = new AudioRecordHelper(fileName);
        audioRecordHelper.addListener(listener);
        audioRecordHelper.startRecording();
    }

    public void stopAudioRecordedPlayback() {
        if (audioRecordHelper == null) {
            return;
        }
        audioRecordHelper.stopPlaying();
    }

    public long stopAudioRecording() {
        if (audioRecordHelper == null) {
            return -1;
        }
        // Listeners are detached before stopping. The method returns stopRecording's value, or -1
        // when no recording was started.
        audioRecordHelper.removeListeners();
        return audioRecordHelper.stopRecording();
    }

    public boolean takeVideo(Activity activity, VideoPickerCallback callback) {
        // Only when the permission helper returns true is a new camera helper built and recording
        // started. Otherwise the method returns false and leaves the existing helper unchanged.
        if (PermissionHelper.getInstance().askAndRequestPermission(activity, REQUEST_CODE_RECORD_VIDEO, Manifest.permission.CAMERA)) {
            // init camera video helper
            initCameraVideoHelper(activity, callback);

            cameraVideoHelper.recordVideo();
            return true;
        }

        return false;
    }
}
