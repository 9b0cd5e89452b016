/*
 * Routes ad-related web bridge sub-commands, matched case-insensitively, to banner show or hide
 * handlers. Each handler packs request values into an Android Bundle and posts a Message to the
 * mGeneralHandler inherited from SubCommandInterface. Both handlers first check AdMob support and
 * otherwise return a feature-not-implemented response. On the normal path they return an empty
 * map, so any outcome reaches the page through the handler or the JavaScript dispatcher rather
 * than through the return value.
 */
package de.pelrivo.webapp.library.web.webbridge.commands;

import android.os.Bundle;
import android.os.Message;

import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;

import java.util.HashMap;
import java.util.Map;

public class AdCommands extends SubCommandInterface {

    /**
     * These key names are used both to read the incoming data map and to write the outgoing
     * Bundle.
     */
    public static final String BANNER_ID = "id";
    public static final String BANNER_CALLBACK = "callback";
    public static final String BANNER_SIZE = "size";
    public static final String BANNER_AD_UNIT_ID = "adunit";
    public static final String BANNER_POSITION_X = "positionX";
    public static final String BANNER_POSITION_Y_FROM_BOTTOM = "positionYFromBottom";
    public static final String BANNER_POSITION_Y_FROM_TOP = "positionYFromTop";

    private static final String WEBBRIDGE_COMMAND_ADMOB_SHOW_BANNER = "admobshowbanner";
    private static final String WEBBRIDGE_COMMAND_ADMOB_HIDE_BANNER = "admobhidebanner";

    @Override
    public Map<String, Object> handleSubCommand(String command, Map<String, Object> data) {

        Map<String, Object> response;

        // Lowercasing makes matching case-insensitive, so "AdMobShowBanner" hits the show case,
        // which works only because the command constants are all lowercase. Unknown commands pass
        // the original spelling to getResponseNotFound.
        String lowerCaseCommand = command.toLowerCase();
        switch (lowerCaseCommand) {
            case WEBBRIDGE_COMMAND_ADMOB_SHOW_BANNER:
                response = showBanner(data);
                break;
            case WEBBRIDGE_COMMAND_ADMOB_HIDE_BANNER:
                response = hideBanner(data);
                break;
            default:
                response = getResponseNotFound(command);
                break;
        }

        return response;
    }

    private Map<String, Object> showBanner(Map<String, Object> data) {

        Map<String, Object> response = new HashMap<String, Object>();

        if (!Application.getInstance().getAdMob().isAppSupportedAdMob()) {

            return getFeatureNotImplementedResponse("ADMOB");
        }
        // Obtaining the message with the handler sets its target, but it is only sent once every
        // check below passes.
        final Message message = Message.obtain(mGeneralHandler);
        // message code for showing an AdMob banner
        message.what = 701;
        final Bundle bundle = new Bundle();

        // Callback and id are copied before the ad unit check so the load-failed dispatch below
        // can carry them.
        bundle.putString(BANNER_CALLBACK, convertToString(data.get(BANNER_CALLBACK)));
        bundle.putString(BANNER_ID, convertToString(data.get(BANNER_ID)));

        if (data.containsKey(BANNER_SIZE)) {
            bundle.putString(BANNER_SIZE, convertToString(data.get(BANNER_SIZE)));
        }

        // A missing ad unit id is reported through JavaScriptDispatcher instead of the handler.
        // The obtained message is never sent, and the caller still gets an empty response.
        if (!data.containsKey(BANNER_AD_UNIT_ID)) {
            JavaScriptDispatcher.getInstance().dispatchAdsBannerLoadFailedRequest(bundle);
            return response;
        }

        bundle.putString(BANNER_AD_UNIT_ID, convertToString(data.get(BANNER_AD_UNIT_ID)));

        //Check if optional positions are set
        if (data.containsKey(BANNER_POSITION_X)) {
            bundle.putInt(BANNER_POSITION_X, convertToInteger(data.get(BANNER_POSITION_X)));
        }

        if (data.containsKey(BANNER_POSITION_Y_FROM_BOTTOM)) {
            bundle.putInt(BANNER_POSITION_Y_FROM_BOTTOM, convertToInteger(data.get(BANNER_POSITION_Y_FROM_BOTTOM)));
        }

        if (data.containsKey(BANNER_POSITION_Y_FROM_TOP)) {
            bundle.putInt(BANNER_POSITION_Y_FROM_TOP, convertToInteger(data.get(BANNER_POSITION_Y_FROM_TOP)));
        }

        message.setData(bundle);
        // The raw request map travels as obj alongside the Bundle.
        message.obj = data;
        mGeneralHandler.sendMessage(message);

        return response;
    }

    private Map<String, Object> hideBanner(Map<String, Object> data) {

        Map<String, Object> response = new HashMap<String, Object>();
        if (!Application.getInstance().getAdMob().isAppSupportedAdMob()) {
            return getFeatureNotImplementedResponse("ADMOB");
        }

        final Message message = Message.obtain(mGeneralHandler);
        // message code for hiding an AdMob banner
        message.what = 702;
        final Bundle bundle = new Bundle();

        // Without an id nothing is sent, and hide returns an empty response without reporting
        // anything.
        if (data.containsKey(BANNER_ID)) {
            bundle.putString(BANNER_ID, convertToString(data.get(BANNER_ID)));
            message.setData(bundle);
            message.obj = data;
            mGeneralHandler.sendMessage(message);
        }
        return response;
    }
}
