package de.pelrivo.webapp.library.web.jscalls;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import static de.pelrivo.webapp.library.web.jscalls.JSConstants.CALL_JS_FUNC_IN_WEBVIEW;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.JS_BRIDGE_VAR;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.JS_FUNC_ON_SYNC_SUCCESSFUL;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.JS_FUNC_TYP_DATA_CHANGED;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.TYP_DATA_CHANGED_TYP;

/**
 * Contains all method to create messages which call the js callback functions.
 */
public class DeviceDataJSCalls {

    DeviceDataJSCalls() {
    }

    /**
     * Creates a message with the typ which data was updated from the backend.
     *
     * @param typ The typ for which the data was updated from the backend.
     * @return The message to send to the web view.
     */
    Message createDataChangedMessage(String typ) {
        JSONObject obj = new JSONObject();
        try {
            // A null typ removes the key in JSONObject, leaving the object empty and making this
            // method return null.
            obj.put(TYP_DATA_CHANGED_TYP, typ);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Callers must handle a null Message when no typ was given.
        if (obj.length() <= 0) {
            return null;
        }

        String url = (String.format(JS_BRIDGE_VAR + JS_FUNC_TYP_DATA_CHANGED, obj.toString()));
        Message msg = Message.obtain();
        msg.what = CALL_JS_FUNC_IN_WEBVIEW;
        msg.obj = url;
        return msg;
    }

    /**
     * Creates a message to signal the device data sync with the backend was successful.
     *
     * @return The message to send to the web view.
     */
    Message createOnSyncSuccessfulMessage() {
        // The sync signal carries an empty object, producing
        // javascript:AppEventBridge.onSyncSuccessful({}).
        JSONObject obj = new JSONObject();

        String url = (String.format(JS_BRIDGE_VAR + JS_FUNC_ON_SYNC_SUCCESSFUL, obj.toString()));
        Message msg = Message.obtain();
        msg.what = CALL_JS_FUNC_IN_WEBVIEW;
        msg.obj = url;
        return msg;
    }
}
