package de.pelrivo.webapp.library.web.jscalls;

import android.os.Message;

import de.pelrivo.webapp.library.web.webbridge.util.JSONUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// SystemJSCalls creates system related javascript messages
public class SystemJSCalls {

    /**
     * Creates a javascript callback message which is triggered whenever the native browser url has changed. The user recently navigated to a new website.
     *
     * @return callback message with the new url
     */
    Message createOnAppBrowserUrlChanged(String callback, String url) {

        // the url is passed as an escaped javascript string literal
        String func = String.format("javascript:" + callback + "(%s)", JSONObject.quote(url));

        // JSONObject.quote turns a null url into an empty string literal.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = func;
        return msg;
    }

    /**
     * Returns a custom request's response as status, content and headers.
     */
    Message createCustomRequestResponseDataCallback(String callback, String data, int status, String headerJSON) {
        JSONObject message = new JSONObject();
        try {
            message.put("status", status);
            message.put("content", data);
            // The headers are sent as a JSON string rather than a nested object, so the web
            // content has to parse them. Null data or headers are omitted.
            message.put("headers", headerJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String func = String.format("javascript:" + callback + "(%s)", message.toString());
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = func;

        return msg;
    }

    /**
     * Notifies the webfrontend if the system battery or data saver of the app is enabled.
     *
     * @return javascript callback message
     */
    Message createBatteryAndSaverStatusChangedMessage(Map<String, Object> data) {

        // The map is converted by JSONUtils.mapToJSON, and its result is inserted as the single
        // argument.
        String func = String.format("javascript:AppEventBridge.batteryAndDataSaverStatusChanged(%s)", JSONUtils.mapToJSON(data));

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = func;
        return msg;
    }

}
