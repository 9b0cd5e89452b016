package de.pelrivo.webapp.library.web.jscalls;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import de.pelrivo.webapp.library.media.utils.PickedFile;
import de.pelrivo.webapp.library.utils.Utils;

import java.io.File;
import java.util.Map;

import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.network.ServerResponse;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds android.os.Message objects for the web content. Every builder sets what to 1 and puts a
 * complete "javascript:" URL string in obj, so a receiver can treat all of them alike. Messages
 * come from the global pool via Message.obtain(), and the caller owns each one returned.
 */
public class PlayerJSCalls {

    /**
     * Package-private, so only classes in this package can create instances.
     */
    PlayerJSCalls() {}

    /**
     * Creates a player connected message to notify the web content that the player class is ready to receive messages
     *
     * @return player connected message
     */
    Message createPlayerConnectedMessage() {

        JSONObject message = new JSONObject();
        // With no fields the call carries an empty object, e.g.
        // "javascript:AppEventBridge.onPlayerConnected({})".
        String func = String.format("javascript:AppEventBridge.onPlayerConnected(%s)", message.toString());
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = func;

        return msg;
    }

    /**
     * Creates a cancel dialog callback message
     *
     * @param callback javascript callback function from the web content / desktop app
     * @return a pre constructed callback message
     */
    Message cancelDialogCallbackMessage(String callback) {
        JSONObject message = new JSONObject();
        // The callback becomes part of the format template, so it must not contain '%'. The
        // callback is invoked with {}.
        String func = String.format("javascript:" + callback + "(%s)", message.toString());
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = func;
        return msg;
    }

    /**
     * Creates a error message for the native mediaplayer
     *
     * @param error an error description
     * @return a mediaplayer error message
     */
    Message createPlayerErrorMessage(String error) {

        JSONObject message = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null error leaves the object
            // empty.
            message.put("error", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This empty check is what turns a null input or a JSONException into a null return.
        // Callers must handle null. The same pattern is used by every builder below.
        if (message.length() > 0) {
            String func = String.format("javascript:AppEventBridge.playerError(%s)", message.toString());
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = func;

            return msg;
        }

        return null;
    }


    /**
     * Creates a new message including the current captured stream meta data (e.g. StreamTitle)
     *
     * @param meta a string value containing the stream meta informations
     * @return stream meta message
     */
    Message createPlayerMetaMessage(String meta) {
        JSONObject message = new JSONObject();
        try {
            // A null meta leaves the object empty, and the method then returns null.
            message.put("StreamTitle", meta);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String func = String.format("javascript:AppEventBridge.playerMeta(%s)", message.toString());
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = func;

            return msg;
        }

        return null;
    }

    /**
     * Notifies the web content that the player has finished.
     *
     * @param reason     description of the finish reason (e.g. manually)
     * @param mediafinal either your current song or the last item in your playlist
     * @return the finish message which can sent to the web content
     */
    Message createPlayerFinishedMessage(String reason, String mediafinal) {
        JSONObject message = new JSONObject();
        try {
            // Null is returned only when both reason and mediafinal are null.
            message.put("reason", reason);
            message.put("tag", mediafinal);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String func = String.format("javascript:AppEventBridge.playerFinished(%s)", message.toString());
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = func;

            return msg;
        }

        return null;
    }

    /**
     * Creates a new message containing the state of the sleep timer.
     *
     * @param state   state of the sleep timer
     * @param expires remaining time until the timer expires (in milliseconds)
     * @return sleep timer message
     */
    Message createPlayerSleepTimerMessage(String state, long expires) {
        JSONObject message = new JSONObject();
        try {
            // Milliseconds become fractional seconds, e.g. 90500 ms gives 90.5.
            message.put("expiresIn", expires / 1000.0);
            message.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String func = String.format("javascript:AppEventBridge.playerSleepTimer(%s)", message.toString());
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = func;

            return msg;
        }

        return null;
    }

    /**
     * Creates a new message that your stream position has changed
     *
     * @param pos    the current position of the playing mediafile (in milliseconds)
     * @param length the duration of the mediafile (in milliseconds)
     * @param tag    the currently tag associated with your mediafile
     * @return stream position message
     */
    Message createPlayerPositionMessage(long pos, long length, String tag, long buffLength, long buffPos, boolean hasNext, boolean hasPrevious, long posDTTS, JSONObject liveStreamExtras) {
        JSONObject message = new JSONObject();
        try {
            // Negative inputs are clamped to 0, e.g. -1 ms gives 0.0. The other fields are
            // converted to seconds the same way.
            message.put("position", Math.max(0, pos / 1000.0));
            message.put("duration", Math.max(0, length / 1000.0));
            message.put("tag", tag);
            message.put("bufferLength", Math.max(0, buffLength / 1000.0));
            message.put("bufferPosition", Math.max(0, buffPos / 1000.0));
            // The flags are always present, so the object is never empty even when tag is null.
            message.put("hasNext", hasNext);
            message.put("hasPrevious", hasPrevious);
            message.put("posDTTS", Math.max(0, posDTTS / 1000.0));

            // Extras are nested as a JSON object, not as a string, and are left out when null.
            if (liveStreamExtras != null) {
                message.put("liveStreamExtras", liveStreamExtras);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String func = String.format("javascript:AppEventBridge.playerPosition(%s)", message.toString());
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = func;

            return msg;
        }

        return null;
    }

    /**
     * Notifies the web content that your player state has changed.
     *
     * @param state    a new player state
     * @param oldstate an old player state
     * @return player state message
     */
    Message createPlayerStateChangedMessage(PlayerState state, PlayerState oldstate, long position, long length, long buffPos, long buffLength, String tag, boolean hasNext, boolean hasPrevious) {
        JSONObject message = new JSONObject();
        try {
            // state and oldstate must be non-null. name() would throw a NullPointerException,
            // which the JSONException handler does not catch. The constant names are what the web
            // content receives.
            message.put("state", state.name());
            message.put("oldstate", oldstate.name());
            message.put("position", Math.max(0, length / 1000.0));
            message.put("length", Math.max(0, position / 1000.0));
            message.put("bufferLength", Math.max(0, buffPos / 1000.0));
            message.put("bufferPosition", Math.max(0, buffLength / 1000.0));
            message.put("tag", tag);
            message.put("hasNext", hasNext);
            message.put("hasPrevious", hasPrevious);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String func = String.format("javascript:AppEventBridge.playerChangedState(%s)", message.toString());
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = func;

            return msg;
        }

        return null;
    }

    /**
     * Creates a message notifying the web content that a new playlist item has started.
     *
     * @param item        the started playlist item
     * @param hasNext     whether a next item exists
     * @param hasPrevious whether a previous item exists
     * @return player item changed message
     */
    public Message createPlayerNextItemStartedMessage(Bundle item, boolean hasNext, boolean hasPrevious) {
        JSONObject message = new JSONObject();
        try {
            // The flags keep the object non-empty even when the bundle converts to nothing.
            message.put("playlistItem", Utils.bundleToJSON(item));
            message.put("hasNext", hasNext);
            message.put("hasPrevious", hasPrevious);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String func = String.format("javascript:AppEventBridge.currentPlayerItemChanged(%s)", message.toString());
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = func;

            return msg;
        }

        return null;
    }


    /**
     * Creates a InterApp message which can be sent back to the webfrontend.
     *
     * @param message the javascript callback function
     * @param json    the argument passed to the callback
     * @return your pre constructed intent callback message
     */
    Message createOnAppBrowserClosedMessage(String message, String json) {

        // The message parameter is the callback expression itself, not a payload.
        String callback = "javascript:" + message;

        // An empty json, a null json or the literal "null" (in any case) produces a call with no
        // arguments. Otherwise the json text is inserted as is, e.g. message "cb" with json
        // {"a":1} gives "javascript:cb({"a":1})".
        if (StringUtils.isNotEmpty(json) && !StringUtils.equalsAnyIgnoreCase(json, "null")) {
            callback = String.format(callback + "(%s)", json);
        } else {
            callback = callback + "()";
        }

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = callback;

        return msg;
    }

    /**
     * Creates a Media picker callback message with a file type video or picture.
     *
     * @param callback javascript callback function from the web content / desktop app
     * @param file     a already chosen file (either video or picture)
     * @return a callback message with the previous selected file information
     */
    Message createMediaSelectMessage(String callback, PickedFile file) {
        JSONObject message = new JSONObject();
        try {
            message.put("state", "OK");

            // picurl is always set. videourl is added only for videos.
            message.put("typ", file.getType());
            message.put("filesize", file.getFileSize());

            // set the file (video or picture)
            message.put("picurl", file.picUrl);
            if (file.isVideo())
                message.put("videourl", file.videoUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {

            // backslashes are removed from the template only, the json stays untouched
            String replaced = StringUtils.replace("javascript:" + callback + "(%s)", "\\", "");
            replaced = String.format(replaced, message.toString());


            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = replaced;

            return msg;
        }

        return null;
    }


    /**
     * Creates a picture callback message with a picture selected using the standard camera app
     *
     * @param callback javascript callback function from the web content / desktop app
     * @param file     recently taked picture file
     * @return a callback message with the previous picture information
     */
    Message createTakePictureMessageCamerax(String callback, Uri file) {
        JSONObject message = new JSONObject();
        try {
            message.put("state", "OK");

            // set the file (video or picture)
            message.put("picurl", file.toString());
            message.put("filesize", new File(file.getPath()).length());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            // backslashes are removed from the template only, the json stays untouched
            String replaced = StringUtils.replace("javascript:" + callback + "(%s)", "\\", "");
            replaced = String.format(replaced, message.toString());

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = replaced;

            return msg;
        }

        return null;
    }

    /**
     * Creates a callback message without arguments after a recorded audio has been stopped
     *
     * @param callback javascript callback function from the web content
     * @return the javascript message which can sent to the web content
     */
    public Message createStopRecordedAudioMessage(String callback) {

        JSONObject message = new JSONObject();
        // The callback is called with no arguments.
        String func = String.format("javascript:" + callback + "()", message.toString());
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = func;

        return msg;
    }


    /**
     * Creates a json message which contains a recently received deep link.
     *
     * @param deeplink the received deep link
     * @return the javascript message which can sent to the web content
     */
    public Message createDeeplinkReceivedMessage(String deeplink) {

        JSONObject message = new JSONObject();
        try {
            message.put("deeplink", deeplink);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String func = String.format("javascript:AppEventBridge.deeplinkReceived(%s)", message.toString());
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = func;
            return msg;
        }

        return null;
    }


    /**
     * Creates a push notification message containing the received notification payload.
     *
     * @param payload      the received notification payload
     * @param inForeground value sent as the opened flag
     * @return javascript callback message containing the notification
     */
    public Message createNotificationMessage(String payload, boolean inForeground) {
        JSONObject message = new JSONObject();
        try {
            message.put("payload", payload);
            // The "opened" field carries the inForeground argument unchanged.
            message.put("opened", inForeground);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String func = String.format("javascript:AppEventBridge.pushNotification(%s)", message.toString());
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = func;
            return msg;
        }

        return null;
    }

    /**
     * Creates the message which passes the advertising id to the web content on app start.
     *
     * @return javascript message which can sent to the web content
     */
    Message createSendAdvertisingIdOnAppStartMessage(String advertisingId) {
        JSONObject message = new JSONObject();
        try {
            // An empty string keeps the "aid" key present. A null would drop the key, and the
            // method would return null.
            if (advertisingId == null) {
                advertisingId = "";
            }
            message.put("aid", advertisingId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String func = String.format("javascript:AppEventBridge.sendAdvertisingIdOnAppStart(%s)", message.toString());
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = func;
            return msg;
        }

        return null;
    }

    /**
     * Creates a javascript callback which is called whenever the selected stream volume has changed.
     *
     * @param volume the new stream volume
     * @return the javascript message which can sent to the web content
     */
    public Message createStreamVolumeChangedMessage(double volume) {
        JSONObject message = new JSONObject();
        try {
            // A NaN or infinite volume makes put throw, and the method then returns null.
            message.put("volume", volume);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String func = String.format("javascript:AppEventBridge.streamVolumeChanged(%s)", message.toString());
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = func;
            return msg;
        }

        return null;
    }

    /**
     * Creates a javascript callback message which is triggered whenever the internet connection has changed.
     *
     * @param status the new status of the connection wifi, 3g, lte and so on
     * @return callback message with the network status
     */
    public Message createNetworkStatusChangedMessage(String status) {
        JSONObject message = new JSONObject();
        try {
            message.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String func = String.format("javascript:AppEventBridge.networkStatusChanged(%s)", message.toString());
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = func;
            return msg;
        }

        return null;
    }

    /**
     * Creates a JSCallback javascript message which is called whenever the native layer recently resumed from another application
     *
     * @return javascript message which can sent to the web content
     */
    public Message createOnAppResumeMessage() {
        JSONObject message = new JSONObject();

        String func = String.format("javascript:AppEventBridge.onAppResume(%s)", message.toString());
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = func;

        return msg;
    }

    /**
     * Creates a javascript message which is called whenever the user recently tapped on your native back button.
     *
     * @return javascript message which can sent to the web content
     */
    public Message createOnBackPressedMessage() {
        JSONObject message = new JSONObject();

        String func = String.format("javascript:AppEventBridge.onbackpressed(%s)", message.toString());
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = func;

        return msg;
    }


    /**
     * Forwards every map entry as a top-level field. Entries with null values are dropped. An
     * empty map, or one holding only nulls, returns null. A null map throws.
     */
    public Message createOnConfigChangedMessage(Map<String, String> data) {
        JSONObject message = new JSONObject();

        try {
            for (String obj : data.keySet()) {
                message.put(obj, data.get(obj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String func = String.format("javascript:AppEventBridge.onConfigChanged(%s)", message.toString());
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = func;

            return msg;
        }

        return null;
    }

    /**
     * Creates a javascript download paused message
     *
     * @return javascript message which can sent to the web content
     */
    public Message createDownloadPausedMessage(String callback, String downloadId, String progress) {
        JSONObject message = new JSONObject();
        try {
            // A null downloadId or progress only omits that key. The constant "state" keeps the
            // object non-empty.
            message.put("downloadID", downloadId);
            message.put("state", "PAUSED");

            message.put("p", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            // Backslashes are stripped from the callback before formatting, e.g. "app\.done"
            // becomes "app.done".
            String replaced = StringUtils.replace("javascript:" + callback + "(%s)", "\\", "");
            replaced = String.format(replaced, message.toString());

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = replaced;

            return msg;
        }

        return null;
    }


    /**
     * Creates a javascript download failed message
     *
     * @return javascript message which can sent to the web content
     */
    public Message createDownloadFailedMessage(String callback, String downloadId) {
        JSONObject message = new JSONObject();
        try {
            // The download builders differ only in the "state" value: PAUSED, ERROR, READY,
            // CANCELLED or PROGRESS.
            message.put("downloadID", downloadId);
            message.put("state", "ERROR");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String replaced = StringUtils.replace("javascript:" + callback + "(%s)", "\\", "");
            replaced = String.format(replaced, message.toString());

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = replaced;

            return msg;
        }

        return null;
    }

    /**
     * Creates a javascript download complete message
     *
     * @return javascript message which can sent to the web content
     */
    public Message createDownloadCompleteMessage(String callback, String downloadId) {
        JSONObject message = new JSONObject();
        try {
            message.put("downloadID", downloadId);
            message.put("state", "READY");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String replaced = StringUtils.replace("javascript:" + callback + "(%s)", "\\", "");
            replaced = String.format(replaced, message.toString());

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = replaced;

            return msg;
        }

        return null;
    }

    /**
     * Creates a javascript download cancelled message
     *
     * @return javascript message which can sent to the web content
     */
    public Message createDownloadCanceledMessage(String callback, String downloadId) {
        JSONObject message = new JSONObject();
        try {
            message.put("downloadID", downloadId);
            message.put("state", "CANCELLED");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String replaced = StringUtils.replace("javascript:" + callback + "(%s)", "\\", "");
            replaced = String.format(replaced, message.toString());

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = replaced;


            return msg;
        }

        return null;
    }

    /**
     * Creates a javascript download progress message
     *
     * @return javascript message which can sent to the web content
     */
    public Message createDownloadProgressMessage(String callback, String downloadId, String progress) {
        JSONObject message = new JSONObject();
        try {
            message.put("downloadID", downloadId);
            message.put("state", "PROGRESS");
            // Progress is forwarded as the caller's string, not as a number.
            message.put("p", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String replaced = StringUtils.replace("javascript:" + callback + "(%s)", "\\", "");
            replaced = String.format(replaced, message.toString());

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = replaced;

            return msg;
        }

        return null;
    }


    /**
     * Reports a dialog choice as btn = -(which + 1). For example, which -1 gives 0, -2 gives 1, -3
     * gives 2, and an item index of 0 gives -1.
     */
    Message createDialogCallbackMessage(String callback, int which) {
        JSONObject message = new JSONObject();
        try {
            message.put("btn", -(which + 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String func = String.format("javascript:" + callback + "(%s)", message.toString());
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = func;

            return msg;
        }

        return null;
    }


    /**
     * Wraps an already built javascript call into a message.
     *
     * @param callback the javascript call to run in the web content
     * @return a message containing the javascript call
     */
    Message createJSCallbackMessage(String callback) {
        // Nothing is added to the callback, so the caller must pass the full "javascript:" string.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = callback;
        return msg;
    }

    //region ChosenFile Media Picker

    /**
     * Creates a media callback message with a media file either video or picture.
     *
     * @param callback javascript callback function from the web content / desktop app
     * @param file     a already chosen file (either video or picture)
     * @return a callback message with the previous file information
     */
    Message createMediaSelectMessage(String callback, ChosenFile file) {
        JSONObject message = new JSONObject();
        try {
            message.put("state", "OK");

            // A file that is neither an image nor a video gets only state and filesize.
            if (file instanceof ChosenImage) {

                // set the file information type
                message.put("typ", "picture");

                // set the file (video or picture)
                if (StringUtils.startsWith(file.getQueryUri(), "content://")) {
                    message.put("picurl", "file://" + file.getOriginalPath());
                } else {
                    message.put("picurl", file.getQueryUri());
                }

            } else if (file instanceof ChosenVideo) {
                // set the file information type
                message.put("typ", "video");

                // set the file (video or picture)
                if (StringUtils.isNotEmpty(((ChosenVideo) file).getPreviewThumbnail())) {
                    message.put("picurl", ((ChosenVideo) file).getPreviewThumbnail());
                }

                if (StringUtils.startsWith(file.getQueryUri(), "content://")) {
                    message.put("videourl", "file://" + file.getOriginalPath());
                } else {
                    message.put("videourl", file.getQueryUri());
                }
            }

            // set absolute filesize
            message.put("filesize", file.getSize());

            message.put("state", "OK");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            // backslashes are removed from the template only, the json stays untouched
            String replaced = StringUtils.replace("javascript:" + callback + "(%s)", "\\", "");
            replaced = String.format(replaced, message.toString());

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = replaced;

            return msg;
        }

        return null;
    }


    /**
     * Creates a picture callback message with a picture selected using the standard camera app
     *
     * @param callback javascript callback function from the web content / desktop app
     * @param file     recently taked picture file
     * @return a callback message with the previous picture information
     */
    Message createTakePictureMessage(String callback, ChosenImage file) {
        JSONObject message = new JSONObject();
        try {
            message.put("state", "OK");

            // set the file (video or picture)
            message.put("picurl", file.getQueryUri());
            message.put("filesize", file.getSize());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            // backslashes are removed from the template only, the json stays untouched
            String replaced = StringUtils.replace("javascript:" + callback + "(%s)", "\\", "");
            replaced = String.format(replaced, message.toString());


            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = replaced;

            return msg;
        }

        return null;
    }

    /**
     * Creates a media select callback message with a picture file
     *
     * @param callback javascript callback function from the web content / desktop app
     * @param file     the selected picture file
     * @return a callback message with the picture information
     */
    Message createMediaSelectMessageCameraX(String callback, Uri file) {
        JSONObject message = new JSONObject();
        try {
            message.put("state", "OK");

            // set the file (video or picture)
            message.put("typ", "picture");
            message.put("picurl", file.toString());
            message.put("filesize", new File(file.getPath()).length());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            // backslashes are removed from the template only, the json stays untouched
            String replaced = StringUtils.replace("javascript:" + callback + "(%s)", "\\", "");
            replaced = String.format(replaced, message.toString());

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = replaced;

            return msg;
        }

        return null;
    }

    /**
     * Creates a video callback message with a video selected using the standard camera app
     *
     * @param callback javascript callback function from the web content / desktop app
     * @param file     recently taked video file
     * @return a callback message with the previous video information
     */
    Message createTakeVideoMessage(String callback, ChosenVideo file) {
        JSONObject message = new JSONObject();
        try {
            message.put("state", "OK");

            // set the file (video or picture)
            if (StringUtils.isNotEmpty(file.getPreviewThumbnail())) {
                message.put("picurl", file.getPreviewThumbnail());
            }
            message.put("videourl", file.getOriginalPath());
            message.put("filesize", file.getSize());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            // backslashes are removed from the template only, the json stays untouched
            String replaced = StringUtils.replace("javascript:" + callback + "(%s)", "\\", "");
            replaced = String.format(replaced, message.toString());

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = replaced;

            return msg;
        }

        return null;
    }

    //endregion

    /**
     * Creates an upload error callback
     *
     * @param callback       function to notify your web content
     * @param uploadInfo     information about the upload
     * @param serverResponse the server response, if any
     * @return javascript upload error callback message
     */
    public Message createMediaUploadErrorMessage(String callback, UploadInfo uploadInfo, ServerResponse serverResponse) {
        JSONObject message = new JSONObject();
        try {
            message.put("state", "ERROR");

            // The server body is included only when a response with a body exists. Without one,
            // the web content gets just the ERROR state.
            if (serverResponse != null && serverResponse.getBodyString() != null) {
                message.put("message", serverResponse.getBodyString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String func = StringUtils.replace("javascript:" + callback + "(%s)", "\\", "");
            func = String.format(func, message.toString());

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = func;

            return msg;
        }

        return null;
    }

    /**
     * Reports upload progress with state PROGRESS.
     */
    public Message createMediaUploadProgressMessage(String callback, UploadInfo uploadInfo) {
        JSONObject message = new JSONObject();
        try {
            message.put("state", "PROGRESS");
            // The percentage is sent as a string, e.g. 42 becomes "42".
            message.put("p", String.valueOf(uploadInfo.getProgressPercent()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String func = StringUtils.replace("javascript:" + callback + "(%s)", "\\", "");
            func = String.format(func, message.toString());

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = func;

            return msg;
        }

        return null;
    }

    /**
     * A cancelled upload is reported with the same ERROR state as a failure and is told apart only
     * by the fixed message text.
     */
    public Message createMediaUploadCanceledMessage(String callback, UploadInfo uploadInfo) {
        JSONObject message = new JSONObject();
        try {
            message.put("state", "ERROR");
            message.put("message", "UPLOAD CANCELED BY USER");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            String func = StringUtils.replace("javascript:" + callback + "(%s)", "\\", "");
            func = String.format(func, message.toString());

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = func;

            return msg;
        }

        return null;
    }

    /**
     * Reports a finished upload with state READY.
     */
    public Message createMediaUploadCompletedMessage(String callback, UploadInfo uploadInfo, ServerResponse serverResponse) {
        JSONObject message = new JSONObject();
        try {
            message.put("state", "READY");

            // serverResponse must be non-null here, because it is dereferenced without a check. An
            // empty body is left out.
            String body = serverResponse.getBodyString();
            if (StringUtils.isNotEmpty(body)) {
                message.put("responseBody", body);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.length() > 0) {
            // backslashes are removed from the template only, the json stays untouched
            String func = "javascript:" + callback + "(%s)";
            func = StringUtils.replace(func, "\\", "");

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = String.format(func, message.toString());
            return msg;
        }

        return null;
    }
}
