package de.pelrivo.webapp.library.web.jscalls;

import android.os.Bundle;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import static de.pelrivo.webapp.library.web.jscalls.JSConstants.AD_ERROR_DURING_REQUEST;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.AD_ID;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.AD_NOT_LOADED;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.AD_SHOWN;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.AD_STATUS;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.CALL_JS_FUNC_IN_WEBVIEW;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.JS_BRIDGE_VAR_CALLBACK;

/**
 * Handles the messages for AdMob
 */
public class AdMobJsCalls {

    /**
     * Creates a message which calls a banner failed to load js callback.
     *
     * @param bundle contains {@link JSConstants#AD_ID} and the callback
     * @return message to send to the WebView.
     */
    public Message createBannerLoadFailed(Bundle bundle) {
        // Missing id or callback default to empty strings; an empty callback yields
        // "javascript:(...)", which evaluates the object without calling anything.
        String id = bundle.getString(AD_ID, "");
        String callback = bundle.getString("callback", "");

        JSONObject obj = new JSONObject();
        try {
            obj.put(AD_STATUS, AD_NOT_LOADED);
            obj.put(AD_ID, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback name is pasted into the script unescaped and must be a valid JavaScript
        // expression, e.g. "cb" with id "a1" gives
        // javascript:cb({"status":"ad_not_loaded","id":"a1"}).
        String url = (String.format(JS_BRIDGE_VAR_CALLBACK + callback + "(%s)", obj));
        Message msg = Message.obtain();
        msg.what = CALL_JS_FUNC_IN_WEBVIEW;
        msg.obj = url;
        return msg;
    }

    /**
     * Creates a message which calls a banner failed to load by an request error.
     *
     * @param bundle contains {@link JSConstants#AD_ID} and the callback
     * @return message to send to the WebView.
     */
    public Message createBannerLoadFailedRequest(Bundle bundle) {
        String id = bundle.getString(AD_ID, "");
        String callback = bundle.getString("callback", "");

        JSONObject obj = new JSONObject();
        try {
            // Same shape as the not-loaded message; only the status value differs, so the page
            // tells request errors apart by this string.
            obj.put(AD_STATUS, AD_ERROR_DURING_REQUEST);
            obj.put(AD_ID, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = (String.format(JS_BRIDGE_VAR_CALLBACK + callback + "(%s)", obj));
        Message msg = Message.obtain();
        msg.what = CALL_JS_FUNC_IN_WEBVIEW;
        msg.obj = url;
        return msg;
    }

    /**
     * Creates a message which calls a banner loaded successfully callback.
     *
     * @param bundle contains {@link JSConstants#AD_ID} and the callback
     * @return message to send to the WebView.
     */
    public Message createBannerLoadSuccess(Bundle bundle) {
        String id = bundle.getString(AD_ID, "");
        String callback = bundle.getString("callback", "");

        JSONObject obj = new JSONObject();
        try {
            // Status ad_shown marks a successful banner load for the given id.
            obj.put(AD_STATUS, AD_SHOWN);
            obj.put(AD_ID, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = (String.format(JS_BRIDGE_VAR_CALLBACK + callback + "(%s)", obj));
        Message msg = Message.obtain();
        msg.what = CALL_JS_FUNC_IN_WEBVIEW;
        msg.obj = url;
        return msg;
    }

}
