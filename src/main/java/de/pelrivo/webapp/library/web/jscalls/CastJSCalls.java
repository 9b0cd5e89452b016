package de.pelrivo.webapp.library.web.jscalls;

import android.os.Message;

import com.google.gson.Gson;

import de.pelrivo.chromecast.model.DiscoveredDevice;
import de.pelrivo.chromecast.model.KonsoleCastDevice;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import static de.pelrivo.webapp.library.web.jscalls.JSConstants.CALL_JS_FUNC_IN_WEBVIEW;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.CAST_DEVICE_ID_KEY;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.JS_BRIDGE_VAR;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.JS_FUNC_CAST_DEVICES_AVAILABLE;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.JS_FUNC_CAST_DEVICE_CONNECTED;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.JS_FUNC_CAST_DEVICE_DISCONNECTED;

/**
 * Contains all method to create messages which call the js callback functions.
 */
public class CastJSCalls {

    CastJSCalls() {
    }

    /**
     * Creates a message with the new available cast devices as json.
     *
     * @param devices The new list with the recently discovered cast devices.
     * @return The message to send to the web view.
     */
    Message createCastDevicesAvailableMessage(List<DiscoveredDevice> devices) {
        // Devices are serialized by Gson as a JSON array for castDevicesAvailable.
        String jsonDevices = new Gson().toJson(devices);
        String twoHalves = String.format(JS_BRIDGE_VAR + JS_FUNC_CAST_DEVICES_AVAILABLE, jsonDevices);
        Message msg = Message.obtain();
        msg.what = CALL_JS_FUNC_IN_WEBVIEW;
        msg.obj = twoHalves;
        return msg;
    }

    /**
     * Creates a message with the connected cast device as json.
     *
     * @param castDevice The newly connected cast device.
     * @return The message to send to the web view.
     */
    Message createDeviceConnectedMessage(KonsoleCastDevice castDevice) {
        String jsonDevice = new Gson().toJson(castDevice);
        // A device with neither id nor name is sent as {} so the page sees an empty object rather
        // than one with empty fields.
        if (castDevice != null && StringUtils.isEmpty(castDevice.deviceId) && StringUtils.isEmpty(castDevice.name)) {
            // device without id and name is sent as an empty object
            jsonDevice = "{}";
        }
        String twoHalves = String.format(JS_BRIDGE_VAR + JS_FUNC_CAST_DEVICE_CONNECTED, jsonDevice);
        Message msg = Message.obtain();
        msg.what = CALL_JS_FUNC_IN_WEBVIEW;
        msg.obj = twoHalves;
        return msg;
    }

    /**
     * Creates a message with the disconnected cast device as json.
     *
     * @param castDevice The newly disconnected cast device.
     * @return The message to send to the web view.
     */
    Message createDeviceDisconnectedMessage(KonsoleCastDevice castDevice) {

        String jsonDevice = "";
        // A null device or one without an id still sends deviceId as the empty string.
        if (castDevice != null && StringUtils.isNotEmpty(castDevice.deviceId)) {
            jsonDevice = castDevice.deviceId;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put(CAST_DEVICE_ID_KEY, jsonDevice);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The object always holds deviceId after the put, so this null return is only reached if
        // the put failed.
        if (obj.length() <= 0) {
            return null;
        }

        String url = (String.format(JS_BRIDGE_VAR + JS_FUNC_CAST_DEVICE_DISCONNECTED, obj.toString()));
        Message msg = Message.obtain();
        msg.what = CALL_JS_FUNC_IN_WEBVIEW;
        msg.obj = url;
        return msg;
    }
}
