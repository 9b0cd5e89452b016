/*
 * Builds Messages that call a page-named JavaScript callback with either a geo error object or a
 * position, both read from a Bundle whose callback entry names the function.
 */
package de.pelrivo.webapp.library.web.jscalls;

import android.os.Bundle;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import static de.pelrivo.webapp.library.web.jscalls.JSConstants.CALL_JS_FUNC_IN_WEBVIEW;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.GEO_ALT;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.GEO_ERROR;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.GEO_ERROR_MESSAGE;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.GEO_LAT;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.GEO_LON;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.JS_BRIDGE_VAR_CALLBACK;

/**
 * Handles the messages for GeoLocation
 */
public class GeoLocationJsCalls {

    /**
     * Creates a message which passes a geo position error (message and status)
     * to the js callback.
     */
    Message createErrorMessageGeoPositionToWeb(Bundle bundle) {

        // A missing callback entry yields an empty name, which gives the string javascript:(...).
        String callback = bundle.getString("callback", "");

        JSONObject status = new JSONObject();
        JSONObject success = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a missing Bundle entry is
            // simply left out of the object.
            status.put(GEO_ERROR_MESSAGE, bundle.get(GEO_ERROR_MESSAGE));
            status.put(GEO_ERROR, bundle.get(GEO_ERROR));

            success.put("error", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = (String.format(JS_BRIDGE_VAR_CALLBACK + callback + "(%s)", success));
        Message msg = Message.obtain();
        // The what code marks the string as JavaScript to run in the WebView.
        msg.what = CALL_JS_FUNC_IN_WEBVIEW;
        msg.obj = url;
        return msg;
    }

    /**
     * Creates a message which passes the device position (lat, lon, alt)
     * to the js callback.
     */
    Message createMessageGeoPosToWeb(Bundle bundle) {

        String callback = bundle.getString("callback", "");

        JSONObject coordinates = new JSONObject();
        JSONObject success = new JSONObject();
        try {
            coordinates.put(GEO_LAT, bundle.get("lat"));
            // The Bundle key is lng but the JSON key is lon; for callback onGeo with lat 52.5, lng
            // 13.4 and alt 34.0 the result is
            // javascript:onGeo({"success":{"lat":52.5,"lon":13.4,"alt":34.0}}).
            coordinates.put(GEO_LON, bundle.get("lng"));
            coordinates.put(GEO_ALT, bundle.get("alt"));

            success.put("success", coordinates);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = (String.format(JS_BRIDGE_VAR_CALLBACK + callback + "(%s)", success));
        Message msg = Message.obtain();
        msg.what = CALL_JS_FUNC_IN_WEBVIEW;
        msg.obj = url;
        return msg;
    }
}
