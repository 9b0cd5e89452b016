package de.pelrivo.webapp.library.web.jscalls;

import android.os.Message;

import org.apache.commons.lang3.StringUtils;

import static de.pelrivo.webapp.library.web.jscalls.JSConstants.CALL_JS_FUNC_IN_WEBVIEW;
import static de.pelrivo.webapp.library.web.jscalls.JSConstants.JS_BRIDGE_VAR_CALLBACK;

/**
 * Contains all method to create messages which call the js callback functions.
 */
public class CmpJSCalls {

    CmpJSCalls() {
    }

    /**
     * Creates a message with the accepted consents.
     *
     * @param callback The cmp callback.
     * @param json The consents as json
     * @return The message to send to the web view.
     */
    Message createCmpConsentsCallbackMessage(String callback, String json) {
        if (StringUtils.isEmpty(json)) {
            json = "{}";
        }

        // An empty or null json becomes {} so the callback always receives an object; e.g.
        // callback "onConsent" gives javascript:onConsent({}).
        String url = (String.format(JS_BRIDGE_VAR_CALLBACK + callback + "(%s)", json));
        Message msg = Message.obtain();
        msg.what = CALL_JS_FUNC_IN_WEBVIEW;
        msg.obj = url;
        return msg;
    }
}
