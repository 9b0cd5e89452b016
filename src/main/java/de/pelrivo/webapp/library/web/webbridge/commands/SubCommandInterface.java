/*
 * Base class for the bridge's sub-command groups: each subclass turns a sub-command name and a
 * loosely typed params map into a string-keyed response map. setHandler stores the player Handler
 * and the GeneralHandler that subclasses read later, for example for an Android context, so it
 * must be called before handling commands that need them. The static helpers come in two kinds.
 * Converters coerce bridge values of mixed types into Java primitives or strings with a fallback
 * default. Factories build fixed response maps, each a new HashMap with "error" and "msg" entries
 * or a "status" entry.
 */
package de.pelrivo.webapp.library.web.webbridge.commands;

import android.os.Handler;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import de.pelrivo.webapp.library.web.webbridge.handler.GeneralHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class SubCommandInterface {
    /**
     * Both handler fields are package-private and null until setHandler runs; subclasses in this
     * package read mGeneralHandler directly.
     */
    Handler mPlayerHandler;
    GeneralHandler mGeneralHandler;
    private static final String TAG = "SubCommandInterface";






    public void setHandler(Handler playerHandler, GeneralHandler genralHandler) {
        this.mPlayerHandler = playerHandler;
        this.mGeneralHandler = genralHandler;
    }


    /**
     * The subclasses here answer unknown names with getResponseNotFound rather than returning
     * null.
     */
    public abstract Map<String, Object>  handleSubCommand(String subCommand, Map<String, Object> params);


    @NonNull
    public static Map<String, Object> getFeatureNotImplementedResponse(@NonNull String feature) {
        Map<String, Object> response = new HashMap<>();
        response.put("error", "501");
        response.put("msg", "Feature : " + feature + " - Not Implemented for this App.");
        return response;
    }

    /**
     * Factories differ only in code and text: 400 for missing or disabled input, 404 for the
     * untyped bad-type case and unknown commands, 501 for unimplemented features.
     */
    public static HashMap<String, Object> getResponseFeatureDisabled() {
        HashMap<String, Object> response = new HashMap<>();
        response.put("error", "400");
        response.put("msg", "Feature Disabled - Probably Upload Service Permission");
        return response;
    }

    public static HashMap<String, Object> getResponseWrongParameterType() {
        HashMap<String, Object> response = new HashMap<>();
        response.put("error", "404");
        response.put("msg", "PARAMATER HAS BAD TYPE");
        return response;
    }

    public static HashMap<String, Object> getResponseMissingDataForParameter() {
        HashMap<String, Object> response = new HashMap<>();
        response.put("error", "400");
        response.put("msg", "MISSING DATA FOR A REQUIRED PARAMETER");
        return response;
    }



    /**
     * Defaults to true, so a value that cannot be read, including null or a missing key, counts as
     * true.
     */
    public static boolean convertToBoolean(final Object param) {
        return convertToBoolean(param, true);
    }

    /**
     * Only 0 and 1 are mapped for Integer, Long and Double, and only "true", "false", "1" or "0"
     * ignoring case for strings; e.g. 2, "yes" or a Float fall through to defaultValue.
     */
    public static boolean convertToBoolean(final Object param, boolean defaultValue) {



        if(param instanceof Boolean) {
            return (boolean) param;
        } else if (param instanceof Integer) {
            if((int) param == 0) {
                return false;
            } else if((int) param == 1) {
                return true;
            }
        } else if (param instanceof Double) {
            if((double) param == 0) {
                return false;
            } else if((double) param == 1) {
                return true;
            }
        } else if (param instanceof String) {
            final String stringParam = String.valueOf(param);
            if(StringUtils.equalsIgnoreCase(stringParam, "false")
                    || StringUtils.equalsIgnoreCase(stringParam, "0")) {
                return false;
            } else if (StringUtils.equalsIgnoreCase(stringParam, "true")
                    || StringUtils.equalsIgnoreCase(stringParam, "1")) {
                return true;
            }
        } else if (param instanceof Long) {
            if((long) param == 0) {
                return false;
            } else if((long) param == 1) {
                return true;
            }
        }

        return defaultValue;

    }

    public static double convertToDouble(final Object param) {
        return convertToDouble(param, 0.0);
    }

    /**
     * Integer, Long, Double, Float and numeric strings are converted; other types return
     * defaultValue. A string that fails to parse is logged and also returns the default.
     */
    public static double convertToDouble(final Object param, double defaultValue) {

        double value = defaultValue;

        if(param instanceof Integer) {
            value = (int) param;
        } else if (param instanceof Double) {
            value = (Double) param;
        } else if (param instanceof String) {
            final String stringParam = String.valueOf(param);
            try {
                // Parse failures such as "abc" are logged and leave value at the default; strings
                // like "NaN" or "1e3" are accepted by parseDouble.
                value = Double.parseDouble(stringParam);
            } catch (Exception e) {
                if(e.getMessage() != null) {
                    Log.e(TAG, e.getMessage());
                }
                e.printStackTrace();

            }

        } else if (param instanceof Float) {
            value = (float) param;
        } else if (param instanceof Long) {
            value = (long) param;
        }

        return value;
    }

    public static float convertToFloat(final Object param) {
        return convertToFloat(param, 0.0f);
    }



    /**
     * Long values are not among the handled types and return defaultValue; a Double is narrowed,
     * so 1e40 becomes Infinity.
     */
    public static float convertToFloat(final Object param, float defaultValue) {

        float value = defaultValue;

        if(param instanceof Integer) {
            value = (int) param;
        } else if (param instanceof Double) {
            value = (float) ((double) param);
        } else if (param instanceof String) {
            final String stringParam = String.valueOf(param);
            try {
                value = Float.parseFloat(stringParam);
            } catch (Exception e) {
                if(e.getMessage() != null) {
                    Log.e(TAG, e.getMessage());
                }
                e.printStackTrace();

            }

        } else if (param instanceof Float) {
            value = (float) param;
        }

        return value;
    }

    public static int convertToInteger(final Object param) {
        return convertToInteger(param, 0);
    }


    /**
     * Doubles and Floats are truncated toward zero, e.g. 2.9 gives 2 and -2.9 gives -2, and
     * out-of-range values clamp to Integer.MAX_VALUE or MIN_VALUE; a Long is not handled and
     * returns defaultValue.
     */
    public static int convertToInteger(final Object param, int defaultValue) {

        int value = defaultValue;

        if(param instanceof Integer) {
            value = (int) param;
        } else if (param instanceof Double) {
            value = (int) ((double) param);
        } else if (param instanceof String) {
            final String stringParam = String.valueOf(param);
            try {
                // parseInt accepts only whole numbers, so "2.5" fails, is logged, and yields the
                // default.
                value = Integer.parseInt(stringParam);
            } catch (Exception e) {
                if(e.getMessage() != null) {
                    Log.e(TAG, e.getMessage());
                }
                e.printStackTrace();

            }

        } else if (param instanceof Float) {
            value = (int) ((float) param);
        }

        return value;
    }

    public static long convertToLong(final Object param) {
        return convertToLong(param, 0);
    }



    /**
     * Only Long, Integer, Double, Float and integer strings convert; other types return
     * defaultValue.
     */
    public static long convertToLong(final Object param, long defaultValue) {

        long value = defaultValue;

        if(param instanceof Integer) {
            value = (int) param;
        } else if (param instanceof Double) {
            value = (long) ((double) param);
        } else if (param instanceof String) {
            final String stringParam = String.valueOf(param);
            try {
                // parseLong rejects decimal strings such as "3.0", returning the default after
                // logging.
                value = Long.parseLong(stringParam);
            } catch (Exception e) {
                if(e.getMessage() != null) {
                    Log.e(TAG, e.getMessage());
                }
                e.printStackTrace();

            }

        } else if (param instanceof Float) {
            value = (long) ((float) param);
        } else if (param instanceof Long) {
            value = (long) param;
        }

        return value;
    }


    public static String convertToString(final Object param) {
        return convertToString(param, "");
    }

    /**
     * Integer, Double, Float and String map to their text, e.g. 3.0 becomes "3.0"; any other
     * non-null object uses its toString, and null yields defaultString.
     */
    public static String convertToString(final Object param, String defaultString) {

        String value = defaultString;

        if(param instanceof Integer) {
            value = String.valueOf((int) param);
        } else if (param instanceof Double) {
            value = String.valueOf((double) param);
        } else if (param instanceof String) {
            value =  String.valueOf(param);
        } else if (param instanceof Float) {
            value = String.valueOf((float) param);
        } else if (param instanceof Boolean) {
            // A Boolean becomes "" rather than "true" or "false", so callers that test isNotEmpty
            // treat a boolean parameter as missing.
            value = "";
        } else if(param != null) {
            value = String.valueOf(param);
        }

        return value;
    }

    /**
     * A thin wrapper so subclasses can validate URLs through the same static helper set, using
     * Android's URLUtil.
     */
    public static boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url);
    }

    public static HashMap<String, Object> getResponseEmptyParameter(@NonNull String paramName) {
        HashMap response = new HashMap<>();
        response.put("error", "400");
        response.put("msg", "Missing Data for required Param :: '" + paramName + "' (EMPTY!!)");
        return response;
    }

    public static HashMap<String, Object> getResponseWrongParameterType(@NonNull String paramName, @NonNull String type) {
        HashMap response = new HashMap<>();
        response.put("error", "400");
        response.put("msg", "Parameter '" + paramName + "' must be of type :: '" + type + "'");
        return response;
    }

    public static HashMap<String, Object> getResponseWrongParameterValue(@NonNull String paramName) {
        HashMap response = new HashMap<>();
        response.put("error", "400");
        response.put("msg", "Parameter '" + paramName + "' has empty or  invalid value!");
        return response;
    }

    /**
     * A null name is shown as the text "null", e.g. getResponseNotFound("foo") gives msg "SUB
     * COMMMAND foo NOT FOUND".
     */
    public static HashMap<String, Object> getResponseNotFound(String subCommand) {
        HashMap<String, Object> response = new HashMap<>();
        response.put("error", "404");
        String cmd = "null";
        if(subCommand != null) {
            cmd = subCommand;
        }
        response.put("msg", "SUB COMMMAND " + cmd + " NOT FOUND");
        return response;
    }

    /**
     * This form does not name the parameter; the String overload at the end of the class includes
     * the name in the message.
     */
    public static HashMap<String, Object> getResponseMissingParameter() {
        HashMap<String, Object> response = new HashMap<>();
        response.put("error", "400");
        response.put("msg", "MISSING PARAMETER FOR COMMAND");
        return response;
    }

    public static HashMap<String, Object> getGenericErrorResponse() {
        HashMap<String, Object> response = new HashMap<>();
        response.put("error", "404");
        response.put("msg", "error");
        return response;
    }

    /**
     * Lets callers set any message under error 400; PushCommands uses it for an empty channel
     * list.
     */
    public static HashMap<String, Object> getGenericErrorResponseMap(String message) {
        HashMap<String, Object> response = new HashMap<>();
        response.put("error", "400");
        response.put("msg", message);
        return response;
    }

    /**
     * Every factory returns a new map, so callers may add entries without affecting other
     * responses.
     */
    public static HashMap<String, Object> getEmptyResponse() {
        return new HashMap<>();
    }

    /**
     * Apart from getEmptyResponse, the only factory without an "error" key; success is marked by
     * "status" set to "ok".
     */
    public static HashMap<String, Object> getResponseSuccessful() {
        HashMap<String, Object> response = new HashMap<>();
        response.put("status", "ok");
        return response;
    }

    public static HashMap<String, Object> getResponseMissingParameter(String paramName) {
        HashMap response = new HashMap<>();
        response.put("error", "400");
        response.put("msg", "Missing Required Param :: '" + paramName + "'");
        return response;
    }


}
