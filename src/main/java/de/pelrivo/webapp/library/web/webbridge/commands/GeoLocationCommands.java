/*
 * Turns web-bridge location commands into messages for mGeneralHandler. handleSubCommand matches
 * the lowercased command name and calls getPos or getPosPeriodically, which copy selected
 * parameters into a Bundle and queue it on the handler. Both return a success response as soon as
 * the message is sent. The response therefore never carries a position; the handler receives the
 * request asynchronously.
 */
package de.pelrivo.webapp.library.web.webbridge.commands;

import android.os.Bundle;
import android.os.Message;

import java.util.Map;

public class GeoLocationCommands extends SubCommandInterface {

    /**
     * Public key names. In this class only the callback key is read from the incoming parameters.
     */
    public static final String GEO_POS_CALLBACK = "callback";
    public static final String GEO_POS_ERROR = "error";
    public static final String GEO_POS_ERROR_CODE = "status";
    public static final String GEO_POS_ERROR_MESSAGE = "message";
    public static final String GEO_POS_LATITUDE = "lat";
    public static final String GEO_POS_LONGITUDE = "lng";
    public static final String GEO_POS_ALTITUDE = "alt";

    private static final String WEBBRIDGE_COMMAND_LOCATION_GET_POS = "getpositiononetime";
    private static final String WEBBRIDGE_COMMAND_LOCATION_GET_POS_PERIODICALLY = "getpositionperiodically";
    public static final String WEBBRIDGE_PARAM_LOCATION_ENFORCE_PRECISE_LOCATION = "enforcepreciselocation";

    /**
     * Forwards the callback name as a string and, when present, the precise-location flag, with
     * false passed to convertToBoolean as its fallback. Absent keys are simply left out of the
     * Bundle.
     */
    Map<String, Object> getPos(Map<String, Object> _params) {

        Message message = Message.obtain(mGeneralHandler);
        // one-time location request
        message.what = 901;
        Bundle data = new Bundle();
        if (_params.containsKey(GEO_POS_CALLBACK)) {
            data.putString(GEO_POS_CALLBACK, SubCommandInterface.convertToString(_params.get(GEO_POS_CALLBACK)));
        }
        if (_params.containsKey(WEBBRIDGE_PARAM_LOCATION_ENFORCE_PRECISE_LOCATION)) {
            data.putBoolean(WEBBRIDGE_PARAM_LOCATION_ENFORCE_PRECISE_LOCATION, SubCommandInterface.convertToBoolean(_params.get(WEBBRIDGE_PARAM_LOCATION_ENFORCE_PRECISE_LOCATION), false));
        }
        message.setData(data);
        mGeneralHandler.sendMessage(message);

        return SubCommandInterface.getResponseSuccessful();

    }

    /**
     * Works like getPos but with code 902. No precise-location flag is forwarded, even if the
     * caller supplies one.
     */
    Map<String, Object> getPosPeriodically(Map<String, Object> _params) {

        Message message = Message.obtain(mGeneralHandler);
        // periodic location updates
        message.what = 902;
        Bundle data = new Bundle();
        if (_params.containsKey(GEO_POS_CALLBACK)) {
            data.putString(GEO_POS_CALLBACK, SubCommandInterface.convertToString(_params.get(GEO_POS_CALLBACK)));
        }
        message.setData(data);
        mGeneralHandler.sendMessage(message);

        return SubCommandInterface.getResponseSuccessful();

    }

    @Override
    public Map<String, Object> handleSubCommand(String commandName, Map<String, Object> params) {

        // Lowercasing makes matching case-insensitive, so getPositionOneTime selects the same case
        // as getpositiononetime. The constants must stay lowercase for any case to match.
        switch (commandName.toLowerCase()) {
            case WEBBRIDGE_COMMAND_LOCATION_GET_POS: {
                return getPos(params);
            }
            case WEBBRIDGE_COMMAND_LOCATION_GET_POS_PERIODICALLY: {
                return getPosPeriodically(params);
            }
        }

        return SubCommandInterface.getResponseNotFound(commandName);
    }
}
