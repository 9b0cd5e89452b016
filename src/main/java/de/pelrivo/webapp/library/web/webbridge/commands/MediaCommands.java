/*
 * Translates media web-bridge commands into messages for mGeneralHandler and, for stopping an
 * audio recording, also calls MediaManager directly. handleSubCommand lowercases the command name
 * and dispatches. Each command method reads its optional or required keys, packs them into a
 * Bundle under the same key names and queues a message whose what code tells the handler which
 * action to run. Most methods return a success response once the message is queued. Recording,
 * camera and parameter checks produce error maps, or the base class's missing-parameter and
 * wrong-parameter-type responses, instead.
 */
package de.pelrivo.webapp.library.web.webbridge.commands;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

import androidx.core.content.ContextCompat;

import de.pelrivo.webapp.library.media.MediaManager;
import de.pelrivo.webapp.library.utils.SettingsHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MediaCommands extends SubCommandInterface {

    /**
     * All callback keys share the value "callback", so one key name serves every command.
     * startAudioRecordPlayback reads it through the select-media constant.
     */
    public static final String MEDIA_KEY_SELECT_MEDIA_CALLBACK = "callback";
    public static final String MEDIA_KEY_SELECT_MEDIA_ALLOW_MEDIA = "allowedMedia";

    public static final String MEDIA_KEY_TAKE_PICTURE_CALLBACK = "callback";
    public static final String MEDIA_KEY_TAKE_PICTURE_ASPECT_RATIO = "aspectRatio";

    public static final String MEDIA_KEY_TAKE_VIDEO_CALLBACK = "callback";

    public static final String MEDIA_KEY_UPLOAD_URL = "url";
    public static final String MEDIA_KEY_UPLOAD_HEADER = "header";
    public static final String MEDIA_KEY_UPLOAD_PARAMS = "params";
    public static final String MEDIA_KEY_UPLOAD_CALLBACK = "callback";

    private static final String WEBBRIDGE_COMMAND_MEDIA_SELECT_MEDIA = "selectmedia";
    private static final String WEBBRIDGE_COMMAND_MEDIA_TAKE_PICTURE = "takepicture";
    private static final String WEBBRIDGE_COMMAND_MEDIA_TAKE_VIDEO = "takevideo";
    private static final String WEBBRIDGE_COMMAND_MEDIA_UPLOAD = "upload";
    private static final String WEBBRIDGE_COMMAND_MEDIA_AUDIO_RECORDING_START = "startaudiorec";
    private static final String WEBBRIDGE_COMMAND_MEDIA_AUDIO_RECORDING_STOP = "stopaudiorec";
    private static final String WEBBRIDGE_COMMAND_MEDIA_AUDIO_RECORDING_PLAY_PLAYBACK = "playrecordedaudio";
    private static final String WEBBRIDGE_COMMAND_MEDIA_AUDIO_RECORDING_STOP_PLAYBACK = "stoprecordedaudio";

    /**
     * Picks the what code from allowedMedia and requires a String callback. Without one, nothing
     * is sent and the missing-parameter response is returned; a null map gives the
     * wrong-parameter-type response.
     */
    private Map<String, Object> selectMedia(Map<String, Object> _params) {

        // Message.obtain ties the message to mGeneralHandler, so sendMessage later delivers it
        // there.
        Message message = Message.obtain(mGeneralHandler);
        Bundle data = new Bundle();

        if (_params != null) {
            // 300 = any media, 301 = pictures only, 302 = videos only
            if (_params.containsKey(MEDIA_KEY_SELECT_MEDIA_ALLOW_MEDIA)) {

                Object widgetParams = _params.get(MEDIA_KEY_SELECT_MEDIA_ALLOW_MEDIA);

                if (widgetParams instanceof List) {
                    List<String> params = (List<String>) widgetParams;
                    if (params != null && params.size() > 0) {
                        // A single-element list narrows the choice; any other list length, or an
                        // unknown word, falls back to any media. Example: ["Picture"] gives 301,
                        // ["picture","video"] gives 300, and [] gives 300.
                        if (params.size() == 1) {
                            if (StringUtils.equalsIgnoreCase(params.get(0), "picture")) {
                                message.what = 301;
                            } else if (StringUtils.equalsIgnoreCase(params.get(0), "video")) {
                                message.what = 302;
                            } else {
                                message.what = 300;
                            }
                        } else {
                            message.what = 300;
                        }
                    } else {
                        message.what = 300;
                    }
                } else if (widgetParams instanceof String) {
                    // A plain string is matched the same way, ignoring case, so "VIDEO" gives 302.
                    if (StringUtils.equalsIgnoreCase(String.valueOf(widgetParams), "picture")) {
                        message.what = 301;
                    } else if (StringUtils.equalsIgnoreCase(String.valueOf(widgetParams), "video")) {
                        message.what = 302;
                    } else {
                        message.what = 300;
                    }
                }
            } else {
                message.what = 300;
            }

            // The Bundle is attached only on this path, because the message is sent only when the
            // callback is a String.
            if (_params.containsKey(MediaCommands.MEDIA_KEY_SELECT_MEDIA_CALLBACK) && (_params.get(MEDIA_KEY_SELECT_MEDIA_CALLBACK) instanceof String)) {
                data.putString(MediaCommands.MEDIA_KEY_SELECT_MEDIA_CALLBACK, SubCommandInterface.convertToString(_params.get(MediaCommands.MEDIA_KEY_SELECT_MEDIA_CALLBACK)));
                message.setData(data);

                mGeneralHandler.sendMessage(message);

                return SubCommandInterface.getResponseSuccessful();
            } else {
                return SubCommandInterface.getResponseMissingParameter();
            }
        } else {
            return SubCommandInterface.getResponseWrongParameterType();
        }

    }

    /**
     * Queues code 308 with the callback under the shared "callback" key and returns success
     * without checking any input. A null map sends an empty Bundle.
     */
    private Map<String, Object> startAudioRecordPlayback(Map<String, Object> _params) {
        Message message = Message.obtain(mGeneralHandler);

        message.what = 308;

        Bundle data = new Bundle();
        if (_params != null)
            data.putString(MEDIA_KEY_SELECT_MEDIA_CALLBACK, SubCommandInterface.convertToString(_params.get(MEDIA_KEY_SELECT_MEDIA_CALLBACK)));
        message.setData(data);

        mGeneralHandler.sendMessage(message);

        return SubCommandInterface.getResponseSuccessful();
    }

    private Map<String, Object> startRecording(Map<String, Object> _params) {
        Map<String, Object> result = new HashMap<>();

        Message message = Message.obtain(mGeneralHandler);

        // The start message is queued before the permission check, so the handler gets code 306
        // whether or not RECORD_AUDIO is granted. Only the response differs: "403" when the
        // permission is missing.
        message.what = 306;
        message.setData(new Bundle());
        mGeneralHandler.sendMessage(message);
        if (ContextCompat.checkSelfPermission(mGeneralHandler.mContext, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            result.put("error", String.valueOf(403));
        } else {
            return SubCommandInterface.getResponseSuccessful();
        }

        return result;
    }

    private Map<String, Object> stopAudioRecordPlayback(Map<String, Object> _params) {

        // Sends an empty message with code 309 and no Bundle; parameters are ignored.
        mGeneralHandler.sendEmptyMessage(309);

        return SubCommandInterface.getResponseSuccessful();
    }

    /**
     * Queues code 307 and then stops the recording here through MediaManager, so the returned
     * length and file size come from this call, not from the handler.
     */
    private Map<String, Object> stopRecording(Map<String, Object> _params) {
        Message message = Message.obtain(mGeneralHandler);

        message.what = 307;
        message.setData(new Bundle());
        mGeneralHandler.sendMessage(message);

        long length = MediaManager.getInstance().stopAudioRecording();
        String filename = MediaManager.getInstance().getAudioRecordingTestFileName(mGeneralHandler.mContext);

        // The recording file name is stored in settings under pref_last_used_media before the
        // result is checked, so it is written even when the recording turns out empty.
        SettingsHelper.set(mGeneralHandler.mContext, "pref_last_used_media", filename);

        Map<String, Object> result = new HashMap<>();
        long sizeOfRecordedAudioFile = MediaManager.getInstance().getAudioRecordingFileSize();

        // Both the length from stopAudioRecording and the file size must be positive. Otherwise
        // the error is an Integer 500 with a message, unlike the String codes used elsewhere in
        // these commands.
        if (length > 0 && sizeOfRecordedAudioFile > 0) {
            result.put("length", length);
            result.put("filesize", sizeOfRecordedAudioFile);
        } else {
            result.put("error", 500);
            result.put("msg", "AUDIO COULD NOT BE CREATED");
        }

        return result;
    }

    /**
     * Returns error "415" with a message when the device reports no camera feature at all.
     * Otherwise it queues code 303 with the optional callback and aspect ratio as strings. Unlike
     * selectMedia, the callback is converted whatever its type.
     */
    private Map<String, Object> takePicture(Map<String, Object> _params) {
        boolean isCameraAvail = mGeneralHandler.mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);

        if (!isCameraAvail) {
            HashMap<String, Object> noCam = new HashMap<>();
            noCam.put("error", "415");
            noCam.put("msg", "Hardware Camera not available on this device");

            return noCam;
        }

        Message message = Message.obtain(mGeneralHandler);
        message.what = 303;

        Bundle data = new Bundle();

        if (_params != null && _params.containsKey(MEDIA_KEY_TAKE_PICTURE_CALLBACK))
            data.putString(MEDIA_KEY_TAKE_PICTURE_CALLBACK, SubCommandInterface.convertToString(_params.get(MEDIA_KEY_TAKE_PICTURE_CALLBACK)));

        if (_params != null && _params.containsKey(MEDIA_KEY_TAKE_PICTURE_ASPECT_RATIO))
            data.putString(MEDIA_KEY_TAKE_PICTURE_ASPECT_RATIO, SubCommandInterface.convertToString(_params.get(MEDIA_KEY_TAKE_PICTURE_ASPECT_RATIO)));

        message.setData(data);

        mGeneralHandler.sendMessage(message);

        return SubCommandInterface.getResponseSuccessful();
    }

    /**
     * Applies the same camera check as takePicture, then queues code 304 with only the optional
     * callback.
     */
    private Map<String, Object> takeVideo(Map<String, Object> _params) {
        boolean isCameraAvail = mGeneralHandler.mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);

        if (!isCameraAvail) {
            HashMap<String, Object> noCam = new HashMap<>();
            noCam.put("error", "415");
            noCam.put("msg", "Hardware Camera not available on this device");

            return noCam;
        }

        Message message = Message.obtain(mGeneralHandler);
        message.what = 304;

        Bundle data = new Bundle();

        if (_params != null && _params.containsKey(MEDIA_KEY_TAKE_VIDEO_CALLBACK))
            data.putString(MEDIA_KEY_TAKE_VIDEO_CALLBACK, SubCommandInterface.convertToString(_params.get(MEDIA_KEY_TAKE_VIDEO_CALLBACK)));

        message.setData(data);

        mGeneralHandler.sendMessage(message);

        return SubCommandInterface.getResponseSuccessful();
    }

    /**
     * Needs a String url that passes isValidUrl. A null map, a missing or non-String url, and an
     * invalid url all give the same missing-parameter response, and nothing is sent.
     */
    private Map<String, Object> upload(Map<String, Object> _params) {

        Message message = Message.obtain(mGeneralHandler);

        message.what = 305;

        Bundle data = new Bundle();

        if (_params != null) {
            if (_params.containsKey(MEDIA_KEY_UPLOAD_URL) && (_params.get(MEDIA_KEY_UPLOAD_URL) instanceof String)) {
                String url = SubCommandInterface.convertToString(_params.get(MEDIA_KEY_UPLOAD_URL));

                if (SubCommandInterface.isValidUrl(url)) {
                    data.putString(MEDIA_KEY_UPLOAD_URL, url);

                    // Values are flattened with String.valueOf into a HashMap so the Bundle can
                    // hold them as Serializable; {"n":3,"x":null} becomes {"n":"3","x":"null"}. An
                    // empty map is still stored as an empty HashMap.
                    if (_params.containsKey(MEDIA_KEY_UPLOAD_PARAMS) && (_params.get(MEDIA_KEY_UPLOAD_PARAMS) instanceof Map)) {
                        HashMap<String, String> params = new HashMap<>();

                        Map<String, Object> widgetParams = (Map<String, Object>) _params.get(MEDIA_KEY_UPLOAD_PARAMS);

                        if (widgetParams != null && widgetParams.keySet().size() > 0) {
                            for (String key : widgetParams.keySet()) {
                                params.put(key, String.valueOf(widgetParams.get(key)));
                            }
                        }

                        data.putSerializable(MEDIA_KEY_UPLOAD_PARAMS, params);
                    }

                    // Headers get the same conversion as params and are stored under the header
                    // key.
                    if (_params.containsKey(MEDIA_KEY_UPLOAD_HEADER) && (_params.get(MEDIA_KEY_UPLOAD_HEADER) instanceof Map)) {
                        HashMap<String, String> headers = new HashMap<>();

                        Map<String, Object> widgetHeaders = (Map<String, Object>) _params.get(MEDIA_KEY_UPLOAD_HEADER);

                        if (widgetHeaders != null && widgetHeaders.keySet().size() > 0) {
                            for (String key : widgetHeaders.keySet()) {
                                headers.put(key, String.valueOf(widgetHeaders.get(key)));
                            }
                        }

                        data.putSerializable(MEDIA_KEY_UPLOAD_HEADER, headers);
                    }

                    // The callback is optional here. A non-String value is dropped and the upload
                    // still goes ahead.
                    if (_params.containsKey(MEDIA_KEY_UPLOAD_CALLBACK) && (_params.get(MEDIA_KEY_UPLOAD_CALLBACK) instanceof String)) {
                        data.putString(MEDIA_KEY_UPLOAD_CALLBACK, SubCommandInterface.convertToString(_params.get(MEDIA_KEY_UPLOAD_CALLBACK)));
                    }

                    message.setData(data);

                    mGeneralHandler.sendMessage(message);

                    return SubCommandInterface.getResponseSuccessful();

                } else {
                    return SubCommandInterface.getResponseMissingParameter();
                }
            } else {
                return SubCommandInterface.getResponseMissingParameter();
            }
        } else {
            return SubCommandInterface.getResponseMissingParameter();
        }
    }

    @Override
    public Map<String, Object> handleSubCommand(String commandName, Map<String, Object> params) {
        // Name matching ignores case. The constants are lowercase, so mixed-case names such as
        // takePicture still match.
        switch (commandName.toLowerCase()) {
            case WEBBRIDGE_COMMAND_MEDIA_SELECT_MEDIA: {
                return selectMedia(params);
            }
            case WEBBRIDGE_COMMAND_MEDIA_TAKE_PICTURE: {
                return takePicture(params);
            }
            case WEBBRIDGE_COMMAND_MEDIA_TAKE_VIDEO: {
                return takeVideo(params);
            }
            case WEBBRIDGE_COMMAND_MEDIA_UPLOAD: {
                return upload(params);
            }
            case WEBBRIDGE_COMMAND_MEDIA_AUDIO_RECORDING_START: {
                return startRecording(params);
            }
            case WEBBRIDGE_COMMAND_MEDIA_AUDIO_RECORDING_STOP: {
                return stopRecording(params);
            }
            case WEBBRIDGE_COMMAND_MEDIA_AUDIO_RECORDING_PLAY_PLAYBACK: {
                return startAudioRecordPlayback(params);
            }
            case WEBBRIDGE_COMMAND_MEDIA_AUDIO_RECORDING_STOP_PLAYBACK: {
                return stopAudioRecordPlayback(params);
            }
        }

        return SubCommandInterface.getResponseNotFound(commandName);
    }
}
