package de.pelrivo.webapp.library.web.jscalls;

import android.os.Bundle;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class PushJSCalls {


    /**
     * Creates a new json message which contains the user result of the recently requested push permission
     *
     * @return the created message
     */
    Message createMessagePushPermissionToWeb(Bundle data) {
        // With no callback the script becomes "javascript:({...})". This only evaluates the object
        // and calls nothing.
        String callback = data.getString("callback", "");

        JSONObject message = new JSONObject();
        try {
            // A missing result is dropped, which leaves the argument as {}.
            message.put("result", data.get("result"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String func = String.format("javascript:" + callback + "(%s)", message);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = func;
        return msg;
    }

}
