/*
 * Maps podcast bridge sub-commands to handlers and returns each result as a string-keyed response
 * map. handleSubCommand lowercases the sub-command, picks a handler, and falls back to a 404
 * not-found map for unknown names. Only subscribe and unsubscribe act. They read the podcast id
 * from the params and put it, with the BreakingPush "dk" configuration value, into a string map.
 * They then pass that map, with the context from mGeneralHandler, to KonsoleWorkManager.
 * setHandler from the base class must therefore run before those two commands are handled.
 */
package de.pelrivo.webapp.library.web.webbridge.commands;

import com.pelrivo.breakingpush.BreakingPush;

import de.pelrivo.webapp.library.workers.KonsoleWorkManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PodcastCommands extends SubCommandInterface {





    /**
     * Sub-command names are lower case because handleSubCommand lowercases its input before
     * matching, so "getSubscribed" also selects this one.
     */
    private static final String WEBBRIDGE_COMMAND_PODCAST_GET_SUBSCRIBED = "getsubscribed";
    private static final String WEBBRIDGE_COMMAND_PODCAST_SUBSCRIBE = "subscribe";
    private static final String WEBBRIDGE_COMMAND_PODCAST_SUBSCRIBE_LIST = "subscribelist";
    private static final String WEBBRIDGE_COMMAND_PODCAST_UNSUBSCRIBE = "unsubscribe";
    private static final String WEBBRIDGE_COMMAND_PODCAST_UNSUBSCRIBE_LIST = "unsubscribelist";
    private static final String WEBBRIDGE_COMMAND_PODCAST_IS_SUBSCRIBED = "issubscribed";
    /**
     * Key in the params map that holds the podcast id read by subscribe and unsubscribe.
     */
    private static final String PODCAST_KEY_PODCAST = "podcast";
    private static final String PODCAST_KEY_PODCAST_LIST = "podcastList";




    private Map<String, Object> getSubscribed(Map<String, Object> params) {
        return getEmptyResponse();
    }

    private Map<String, Object> isSubscribed(Map<String, Object> params) {
        return getEmptyResponse();
    }

    private Map<String, Object> subscribe(Map<String, Object> params) {
        HashMap<String, Object> response = new HashMap<>();
        // A missing, null or empty podcast value gives the 400 missing-parameter map; the value is
        // cast to String, so the caller must send it as a string.
        if (StringUtils.isNotEmpty((String) params.get(PODCAST_KEY_PODCAST))) {
            Map<String, String> inputData = new HashMap<>();
            inputData.put("dk", BreakingPush.getInstance().getConfiguration("dk"));
            inputData.put("podcastId", (String) params.get(PODCAST_KEY_PODCAST));
            KonsoleWorkManager.getInstance().addSubscribePodcastWorker(mGeneralHandler.mContext, inputData);
        } else {
            return getResponseMissingParameter();
        }
        // The response carries nothing from the worker call, so success is always an empty map.
        return response;
    }

    private Map<String, Object> subscribeList(Map<String, Object> params) {
        return getEmptyResponse();
    }

    private Map<String, Object> unsubscribe(Map<String, Object> params) {
        HashMap<String, Object> response = new HashMap<>();
        if (StringUtils.isNotEmpty((String) params.get(PODCAST_KEY_PODCAST))) {
            Map<String, String> inputData = new HashMap<>();
            inputData.put("podcastId", (String) params.get(PODCAST_KEY_PODCAST));
            inputData.put("dk", BreakingPush.getInstance().getConfiguration("dk"));
            KonsoleWorkManager.getInstance().addUnsubscribePodcastWorker(mGeneralHandler.mContext, inputData);
        } else {
            return getResponseMissingParameter();
        }
        return response;
    }

    private Map<String, Object> unsubscribeList(Map<String, Object> params) {
        return getEmptyResponse();
    }




    @Override
    public Map<String, Object>  handleSubCommand(String subCommand, Map<String, Object> params) {

        switch (subCommand.toLowerCase()) {
            case WEBBRIDGE_COMMAND_PODCAST_GET_SUBSCRIBED:
                return getSubscribed(params);

            case WEBBRIDGE_COMMAND_PODCAST_SUBSCRIBE:
                return subscribe(params);

            case WEBBRIDGE_COMMAND_PODCAST_SUBSCRIBE_LIST:
                return subscribeList(params);

            case WEBBRIDGE_COMMAND_PODCAST_UNSUBSCRIBE:
                return unsubscribe(params);

            case WEBBRIDGE_COMMAND_PODCAST_IS_SUBSCRIBED:
                return isSubscribed(params);

            case WEBBRIDGE_COMMAND_PODCAST_UNSUBSCRIBE_LIST:
                return unsubscribeList(params);

        }
        // Reached only when no case matched, e.g. "play" gives error 404 with msg "SUB COMMMAND
        // play NOT FOUND".
        return getResponseNotFound(subCommand);
    }






}
