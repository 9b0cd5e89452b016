/*
 * Routes push-notification bridge sub-commands to handlers that query or change the BreakingPush
 * singleton and report back in a string-keyed response map. handleSubCommand lowercases the name
 * and dispatches, answering unknown names with a 404 not-found map. Handlers that touch
 * subscriptions or configuration first check BreakingPush.isInitialized and fail with a 409 or 400
 * map when it is false. Changes succeed with an empty map, queries with a result or config entry,
 * and two commands with a status ok map. isPushPermissionEnabled reads the context from
 * mGeneralHandler, so setHandler must run before it.
 */
package de.pelrivo.webapp.library.web.webbridge.commands;

import android.os.Bundle;

import com.pelrivo.breakingpush.BreakingPush;

import de.pelrivo.webapp.library.utils.PermissionHelper;
import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PushCommands extends SubCommandInterface {







    /**
     * Names are matched after lowercasing, so the bridge may send them in any case, e.g.
     * "setConfig" selects setconfig.
     */
    private static final String WEBBRIDGE_COMMAND_PUSH_IS_PUSH_ENABLED = "ispushenabled";
    private static final String WEBBRIDGE_COMMAND_PUSH_IS_PUSH_PERMISSION_ENABLED = "ispushpermissionenabled";
    private static final String WEBBRIDGE_COMMAND_PUSH_SUBSCRIBE = "subscribe";
    private static final String WEBBRIDGE_COMMAND_PUSH_UNSUBSCRIBE = "unsubscribe";
    private static final String WEBBRIDGE_COMMAND_PUSH_HAS_SUBSCRIBED = "hassubscribed";
    private static final String WEBBRIDGE_COMMAND_PUSH_SUBSCRIBE_LIST = "subscribelist";
    private static final String WEBBRIDGE_COMMAND_PUSH_GET_LAST_NOTIFICATION = "getlastnotification";
    private static final String WEBBRIDGE_COMMAND_PUSH_SET_CONFIG = "setconfig";
    private static final String WEBBRIDGE_COMMAND_PUSH_GET_CONFIG = "getconfig";

    /**
     * Subscribe and unsubscribe accept either a single "channel" string or a "channels" list; when
     * both keys are present the list wins because it is checked first.
     */
    private static final String PUSH_KEY_SUBSCRIBE_CHANNEL = "channel";
    private static final String PUSH_KEY_SUBSCRIBE_CHANNELS = "channels";
    private static final String PUSH_KEY_UNSUBSCRIBE_CHANNEL = "channel";
    private static final String PUSH_KEY_UNSUBSCRIBE_CHANNELS = "channels";
    private static final String PUSH_KEY_HAS_SUBSCRIBED_CHANNEL = "channel";
    /**
     * Config commands read the key from "k" and the value from "v".
     */
    private static final String PUSH_KEY_GET_CONFIG_KEY = "k";
    private static final String PUSH_KEY_SET_CONFIG_KEY = "k";
    private static final String PUSH_KEY_SET_CONFIG_VALUE = "v";
    /**
     * The "result" key is also what hasSubscribed uses for its 1 or 0 answer.
     */
    public static final String PUSH_KEY_PERMISSION_ENABLED_CALLBACK = "callback";
    public static final String PUSH_KEY_PERMISSION_ENABLED_RESULT = "result";


    private Map<String, Object>  getConfig(Map<String, Object> params) {
        Map<String, Object> response = new HashMap<>();
        // A null params map or a key that converts to an empty string fails early; since
        // convertToString turns a Boolean into "", a key sent as true or false counts as missing.
        if(params == null || StringUtils.isEmpty(convertToString(params.get(PUSH_KEY_GET_CONFIG_KEY)))) {
            return getResponseMissingParameter();
        } else {
            // Reading needs an initialised BreakingPush; otherwise the missing-parameter map is
            // returned.
            if(BreakingPush.getInstance().isInitialized()) {
                final String config = BreakingPush.getInstance().getConfiguration(String.valueOf(params.get(PUSH_KEY_GET_CONFIG_KEY)));
                // A key with no stored value is answered with an empty string, so the response
                // always holds the requested key, e.g. {"k":"lang"} gives {"lang":""} when unset.
                if(config != null) {
                    response.put(String.valueOf(params.get(PUSH_KEY_GET_CONFIG_KEY)), config);
                } else {
                    response.put(String.valueOf(params.get(PUSH_KEY_GET_CONFIG_KEY)), "");
                }
            } else {
                return getResponseMissingParameter();
            }
        }
        return response;
    }

    private Map<String, Object> getLastNotification(Map<String, Object> params) {
        return getResponseSuccessful();
    }

    private Map<String, Object> hasSubscribed(Map<String, Object> params) {
        final Map<String, Object> response = new HashMap<>();
        // An empty or missing channel gives the missing-parameter map.
        if (StringUtils.isNotEmpty(convertToString(params.get(PUSH_KEY_HAS_SUBSCRIBED_CHANNEL)))) {
            if (BreakingPush.getInstance().isInitialized()) {
                // The result is 1 when the channel string is found in getSubscribedChannels and 0
                // otherwise, numbers rather than the booleans isPushPermissionEnabled returns.
                if(
                        BreakingPush.getInstance().getSubscribedChannels().contains(
                                String.valueOf(params.get(PUSH_KEY_HAS_SUBSCRIBED_CHANNEL)))
                        ) {
                    response.put(PUSH_KEY_PERMISSION_ENABLED_RESULT, 1);
                } else {
                    response.put(PUSH_KEY_PERMISSION_ENABLED_RESULT, 0);
                }
            } else {
                // Uninitialised push answers with error 409 rather than the 400 used for input
                // problems.
                response.put("error", "409");
                response.put("msg", "BREAKING PUSH NOT INITIALISED");
            }
        } else {
            return getResponseMissingParameter();
        }
        return response;

    }

    private Map<String, Object> isPushEnabled(Map<String, Object> params) {
        return getResponseSuccessful();
    }

    private Map<String, Object> isPushPermissionEnabled(Map<String, Object> params) {
        final Map<String, Object> response = new HashMap<>();
        // The Bundle mirrors the response for the JavaScript dispatcher, holding the caller's
        // callback name, if given, and the same boolean result.
        final Bundle data = new Bundle();
        if(params.containsKey(PUSH_KEY_PERMISSION_ENABLED_CALLBACK)) {
            data.putString("callback", convertToString(params.get(PUSH_KEY_PERMISSION_ENABLED_CALLBACK)));
        }
        // The answer comes from whether the POST_NOTIFICATIONS runtime permission is granted, as
        // checked by PermissionHelper with the context from mGeneralHandler.
        if(PermissionHelper.getInstance().permissionGranted(mGeneralHandler.mContext, "android.permission.POST_NOTIFICATIONS")) {
            data.putBoolean("result", true);
            response.put(PUSH_KEY_PERMISSION_ENABLED_RESULT, true);
        } else {
            data.putBoolean("result", false);
            response.put(PUSH_KEY_PERMISSION_ENABLED_RESULT, false);
        }
        // The result is pushed to JavaScript only when a dispatcher instance exists and the caller
        // named a callback; the returned map carries the result either way.
        if(JavaScriptDispatcher.getInstance() != null) {
            if(params.containsKey(PUSH_KEY_PERMISSION_ENABLED_CALLBACK)) {
                JavaScriptDispatcher.getInstance().dispatchPushPermission(data);
            }
        }
        return response;
    }

    private Map<String, Object> setConfig(Map<String, Object> params) {
        HashMap<String, Object> response = new HashMap<>();
        // Both key and value must convert to non-empty strings, so a value of 0 passes as "0" but
        // a boolean or empty string is rejected.
        if (StringUtils.isNotEmpty(convertToString(params.get(PUSH_KEY_SET_CONFIG_KEY)))
                && StringUtils.isNotEmpty(convertToString(params.get(PUSH_KEY_SET_CONFIG_VALUE)))
        ) {
            if(BreakingPush.getInstance().isInitialized()) {
                // Both parts are stored as strings via String.valueOf, so a number 1.5 is stored
                // as "1.5".
                BreakingPush.getInstance().addConfiguration(
                        String.valueOf(params.get(PUSH_KEY_SET_CONFIG_KEY)),
                        String.valueOf(params.get(PUSH_KEY_SET_CONFIG_VALUE))
                );
            } else {
                return getResponseMissingParameter();
            }

        } else {
            return getResponseMissingParameter();
        }
        return response;
    }



    private Map<String, Object> subscribe(Map<String, Object> params) {

        final Map<String, Object> response = new HashMap<>();
        // The initialisation check comes before parameter checks, so an uninitialised push gives
        // 409 even for a call with no parameters.
        if (!BreakingPush.getInstance().isInitialized()) {
            response.put("error", "409");
            response.put("msg", "BREAKING PUSH NOT INITIALISED");
            return response;
        }

        if(params.containsKey(PUSH_KEY_SUBSCRIBE_CHANNELS)) {
            // Any value under "channels" that is not a java.util.List gives a 400 wrong-type map
            // naming Array<String>.
            if(params.get(PUSH_KEY_SUBSCRIBE_CHANNELS) instanceof List) {
                final List<String> channels = (List<String>) params.get(PUSH_KEY_SUBSCRIBE_CHANNELS);
                // An empty list is rejected with a 400 generic error rather than passed on.
                if(channels == null || channels.isEmpty()) {
                    return getGenericErrorResponseMap("'channels' is EMPTY!");
                }
                BreakingPush.getInstance().subscribeToPushChannels(channels);
            } else {
                return getResponseWrongParameterType(PUSH_KEY_SUBSCRIBE_CHANNELS, "Array<String>");
            }

        } else if(params.containsKey(PUSH_KEY_SUBSCRIBE_CHANNEL)) {
            // Converted with "" as default, so a null value passes "" to BreakingPush.
            final String subscribeChannel = convertToString(params.get(PUSH_KEY_SUBSCRIBE_CHANNEL), "");
            BreakingPush.getInstance().subscribe(subscribeChannel);

        } else {
            return getResponseMissingParameter();
        }
        return response;
    }

    private Map<String, Object> unsubscribe(Map<String, Object> params) {
        final Map<String, Object> response = new HashMap<>();
        if (!BreakingPush.getInstance().isInitialized()) {
            response.put("error", "409");
            response.put("msg", "BREAKING PUSH NOT INITIALISED");
            return response;
        }
        // Same checks and order as subscribe, calling the unsubscribe counterparts of
        // BreakingPush.
        if(params.containsKey(PUSH_KEY_UNSUBSCRIBE_CHANNELS)) {
            if(params.get(PUSH_KEY_UNSUBSCRIBE_CHANNELS) instanceof List) {
                final List<String> channels = (List<String>) params.get(PUSH_KEY_UNSUBSCRIBE_CHANNELS);
                if(channels == null || channels.isEmpty()) {
                    return getGenericErrorResponseMap("'channels' is EMPTY!");
                }
                BreakingPush.getInstance().unsubscribeToPushChannels(channels);
            } else {
                return getResponseWrongParameterType(PUSH_KEY_UNSUBSCRIBE_CHANNELS, "Array<String>");
            }

        } else if(params.containsKey(PUSH_KEY_UNSUBSCRIBE_CHANNEL)) {
            final String unsubscribeChannel = convertToString(params.get(PUSH_KEY_UNSUBSCRIBE_CHANNEL), "");
            BreakingPush.getInstance().unSubscribe(unsubscribeChannel);
        } else {
            return getResponseMissingParameter();
        }
        return response;
    }

    @Override
    public Map<String, Object> handleSubCommand(String subCommand, Map<String, Object> params) {

        // Lowercasing makes matching case-insensitive, e.g. "HasSubscribed" reaches hasSubscribed.
        switch (subCommand.toLowerCase()) {
            case WEBBRIDGE_COMMAND_PUSH_IS_PUSH_ENABLED:
                return isPushEnabled(params);

            case WEBBRIDGE_COMMAND_PUSH_IS_PUSH_PERMISSION_ENABLED:
                return isPushPermissionEnabled(params);

            case WEBBRIDGE_COMMAND_PUSH_SUBSCRIBE:
                return subscribe(params);

            case WEBBRIDGE_COMMAND_PUSH_UNSUBSCRIBE:
                return unsubscribe(params);

            case WEBBRIDGE_COMMAND_PUSH_HAS_SUBSCRIBED:
                return hasSubscribed(params);

            case WEBBRIDGE_COMMAND_PUSH_GET_LAST_NOTIFICATION:
                return getLastNotification(params);

            case WEBBRIDGE_COMMAND_PUSH_SET_CONFIG:
                return setConfig(params);

            case WEBBRIDGE_COMMAND_PUSH_GET_CONFIG:
                return getConfig(params);

        }
        return getResponseNotFound(subCommand);
    }






}
