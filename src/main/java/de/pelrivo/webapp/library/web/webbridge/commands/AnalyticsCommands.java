/*
 * Routes analytics, consent and login commands coming from the web page bridge to the app's
 * tracking helpers. handleSubCommand lowercases the command name and hands the parameter map to
 * one private handler per key. Each handler returns a response map: an empty map means success,
 * and "error"/"msg" entries report a rejected request. The Matomo, Quantum, 1plusX and bonus
 * handlers do not call a tracker themselves. They post a Message with a numeric what code to the
 * inherited mGeneralHandler, so tracking runs later on that handler's thread, after the bridge
 * call has returned. The other handlers call trackers reached through the Application singleton
 * directly, and many of them use mGeneralHandler.mContext as their Context.
 */
package de.pelrivo.webapp.library.web.webbridge.commands;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.datasources.DocumentStoreManager;
import de.pelrivo.webapp.library.interfaces.oauth.SteadyAuth;
import de.pelrivo.webapp.library.interfaces.tracking.ATInternetModuleInterface;
import de.pelrivo.webapp.library.interfaces.tracking.INFOnlineModuleInterface;
import de.pelrivo.webapp.library.interfaces.tracking.QuantyooTracking;
import de.pelrivo.webapp.library.utils.AnalyticsHelper;
import de.pelrivo.webapp.library.utils.SettingsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Class Analytics Commands for the WebAppBridge
 */
public class AnalyticsCommands extends SubCommandInterface {
    // Tag for Logging purposes!
    private static final String TAG = "AnalyticsCommands";

    // Webbridge command keys for the different analytic providers
    private static final String WEBBRIDGE_COMMAND_ANALYTICS_QUANTYOO_EVENT = "quantyooevent";
    /**
     * Each command key is lowercase because handleSubCommand lowercases the incoming name before
     * matching it, so a key containing an uppercase letter could never match.
     */
    private static final String WEBBRIDGE_COMMAND_ANALYTICS_QUANTYOO_AUTHENTICATION = "quantyooauthentication";
    private static final String WEBBRIDGE_COMMAND_ANALYTICS_QUANTYOO_LOGOUT = "quantyoologout";
    private static final String WEBBRIDGE_COMMAND_ANALYTICS_STEADY_AUTHENTICATION = "steadyauthentication";
    private static final String WEBBRIDGE_COMMAND_ANALYTICS_STEADY_LOGOUT = "steadylogout";
    private static final String WEBBRIDGE_COMMAND_ANALYTICS_TRACK_1PLUSX_PAGEVIEW = "oneplusxpageview";
    private static final String WEBBRIDGE_COMMAND_ANALYTICS_TRACK_1PLUSX_FORM = "oneplusxform";
    private static final String WEBBRIDGE_COMMAND_ANALYTICS_SET_DO_NOT_TRACK = "setdonottrack";
    private static final String WEBBRIDGE_COMMAND_ANALYTICS_GET_DO_NOT_TRACK = "getdonottrack";

    /**
     * These three commands return stored data to the page rather than recording anything.
     */
    private static final String WEBBRIDGE_COMMAND_ANALYTICS_GET_QUANTYOO_CREDENTIALS = "getquantyoocredentials";
    private static final String WEBBRIDGE_COMMAND_ANALYTICS_GET_STEADY_CREDENTIALS = "getsteadycredentials";
    private static final String WEBBRIDGE_COMMAND_ANALYTICS_GET_USERCENTRIX_CONSENT = "getusercentrixconsent";

    private static final String WEBBRIDGE_COMMAND_ANALYTICS_INFONLINE_VIEW_APPEARED = "ivwviewappeared";
    private static final String WEBBRIDGE_COMMAND_ANALYTICS_ATINTERNET_VIEW_APPEARED = "atinternetviewappeared";
    private static final String WEBBRIDGE_COMMAND_ANALYTICS_FIREBASE_EVENT = "firebaseevent";

    private static final String WEBBRIDGE_COMMAND_ANALYTICS_QUANTUM_PAGEVIEW = "quantumpageview";
    private static final String WEBBRIDGE_COMMAND_ANALYTICS_MATOMO_PAGEVIEW = "matomopageview";
    private static final String WEBBRIDGE_COMMAND_ANALYTICS_MATOMO_EVENT = "matomoevent";

    private static final String WEBBRIDGE_COMMAND_ANALYTICS_BONUS_EVENT = "bonusevent";

    /**
     * Used both as the request key that selects the single-vendor consent lookup and as the "id"
     * field written into each vendor entry of the vendorTyp response.
     */
    private static final String USERCENTRICS_KEY_ID = "id";

    /**
     * Holds the same value as QUANTYOO_KEY_CALLBACK, and both credential handlers treat the
     * callback as optional.
     */
    private static final String STEADY_KEY_CALLBACK = "callback";

    // Firebase
    private static final String FIREBASE_KEY_EVENT = "event";
    /**
     * Holds the same "params" value as QUANTYOO_KEY_PARAMS and BONUS_KEY_PARAMS. Each handler
     * checks the value's type independently.
     */
    private static final String FIREBASE_KEY_PARAMS = "params";

    // InfoOnline
    private static final String INFONLINE_VIEW_APPEARED_KEY_CATEGORY = "category";
    private static final String INFONLINE_VIEW_APPEARED_KEY_COMMENT = "comment";


    // AT Internet
    private static final String ATINTERNET_VIEW_APPEARED_KEY_PAGE = "page";
    private static final String ATINTERNET_VIEW_APPEARED_KEY_CHAPTER_1 = "chapter1";
    private static final String ATINTERNET_VIEW_APPEARED_KEY_CHAPTER_2 = "chapter2";
    private static final String ATINTERNET_VIEW_APPEARED_KEY_CHAPTER_3 = "chapter3";
    private static final String ATINTERNET_VIEW_APPEARED_KEY_CUSTOM_VARS = "customVars";

    // Quantyoo
    private static final String QUANTYOO_KEY_CALLBACK = "callback";
    private static final String QUANTYOO_KEY_PARAMS = "params";

    /**
     * Request key whose value setDoNotTrack turns into a boolean with convertToBoolean.
     */
    private static final String ANALYTICS_DO_NOT_TRACK_KEY = "v";
    private static final String BONUS_KEY_PARAMS = "params";


    // Usercentrics
    private static final String USERCENTRICS_KEY_TCSTRING = "IABTCF_TCString";
    private static final String USERCENTRICS_VENDOR_TYP = "vendorTyp";
    private static final String USERCENTRICS_VENDOR_IDS = "vendorIds";

    // 1plusX
    public static final String ONEPLUSX_FORM_NAME = "name";
    public static final String ONEPLUSX_FORM_EMAIL = "email";
    public static final String ONEPLUSX_FORM_PHONE = "phone";
    public static final String ONEPLUSX_FORM = "form";
    public static final String ONEPLUSX_FORM_LOCATION = "location";
    public static final String ONEPLUSX_PAGEVIEW_ID = "pageId";
    public static final String ONEPLUSX_PAGEVIEW_TYPE = "pageType";

    // Quantum Pageview
    public static final String QUANTUM_PAGEVIEW_PATH = "path";
    public static final String QUANTUM_PAGEVIEW_TITLE = "title";
    public static final String QUANTUM_SCREEN_PARAMS= "params";

    // Matomo Pageview
    public static final String MATOMO_PAGEVIEW_PATH = "path";
    public static final String MATOMO_PAGEVIEW_TITLE = "title";

    /**
     * Matching is case-insensitive, so "QuantyooEvent" and "quantyooevent" reach the same handler.
     * A null command throws NullPointerException at toLowerCase before any handler runs.
     */
    @Override
    public Map<String, Object> handleSubCommand(String command, Map<String, Object> parameter) {
        switch (command.toLowerCase()) {
            case WEBBRIDGE_COMMAND_ANALYTICS_QUANTYOO_EVENT:
                return quantyooEvent(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_GET_QUANTYOO_CREDENTIALS:
                return getQuantyooCredentials(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_GET_STEADY_CREDENTIALS:
                return getSteadyCredentials(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_STEADY_AUTHENTICATION:
                return steadyAuthentication(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_QUANTYOO_AUTHENTICATION:
                return quantyooAuthentication(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_QUANTYOO_LOGOUT:
                return quantyooLogout(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_STEADY_LOGOUT:
                return steadyLogout(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_INFONLINE_VIEW_APPEARED:
                return infonlineViewAppeared(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_ATINTERNET_VIEW_APPEARED:
                return atinternetViewAppeared(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_BONUS_EVENT:
                return bonusEvent(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_TRACK_1PLUSX_PAGEVIEW:
                return track1plusXPageView(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_TRACK_1PLUSX_FORM:
                return track1plusXForm(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_SET_DO_NOT_TRACK:
                return setDoNotTrack(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_GET_DO_NOT_TRACK:
                return getDoNotTrack(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_FIREBASE_EVENT:
                return firebaseEvent(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_GET_USERCENTRIX_CONSENT:
                return getUserCentrixConsent(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_QUANTUM_PAGEVIEW:
                return quantumPageView(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_MATOMO_PAGEVIEW:
                return matomoPageView(parameter);
            case WEBBRIDGE_COMMAND_ANALYTICS_MATOMO_EVENT:
                return matomoEvent(parameter);
            default:
                // The not-found response is built from the command as received, with its original
                // casing.
                return getResponseNotFound(command);
        }
    }

    /**
     * Unlike the Matomo page view, this event is passed to the Matomo tracker synchronously, and
     * the whole parameter map is forwarded unchanged.
     */
    private Map<String, Object> matomoEvent(Map<String, Object> parameter) {
        Map<String, Object> result;
        result = new HashMap<>();
        // Only the presence of the keys is checked, not their values. For example,
        // {"category":"video"} without "action" returns error 400, while
        // {"category":null,"action":null} passes.
        if (!parameter.containsKey("category") || !parameter.containsKey("action")) {
            result.put("error", "400");
            result.put("msg", "category or action fields are missing!");
            return result;
        }
        Application.getInstance().getMatomoTracker().matomoEvent(parameter);
        return result;
    }

    /**
     * Posts message code 501 with a one-second delay. A title or path absent from the request is
     * left out of the Bundle entirely rather than stored as an empty entry.
     */
    private Map<String, Object> matomoPageView(Map<String, Object> parameter) {
        HashMap<String, Object> result = new HashMap<>();
        // Message.obtain(handler) takes a message from the shared pool and sets its target, so
        // sendMessageDelayed below delivers it back to mGeneralHandler.
        Message message = Message.obtain(mGeneralHandler);

        message.what = 501;
        Bundle bundle = new Bundle();
        if (parameter.containsKey(MATOMO_PAGEVIEW_TITLE)) {
            bundle.putString(MATOMO_PAGEVIEW_TITLE, (String) convertToString(parameter.get(MATOMO_PAGEVIEW_TITLE)));
        }
        if (parameter.containsKey(MATOMO_PAGEVIEW_PATH)) {
            bundle.putString(MATOMO_PAGEVIEW_PATH, (String) convertToString(parameter.get(MATOMO_PAGEVIEW_PATH)));
        }
        message.setData(bundle);
        // The response is returned before the delayed message is handled, so the page always gets
        // an empty success map, even if the later tracking fails.
        mGeneralHandler.sendMessageDelayed(message, 1000);
        return result;
    }

    /**
     * Posts message code 503 after 500 ms. Unlike the Matomo handler, title and path are always
     * put into the Bundle, so an absent field is stored as whatever convertToString yields for
     * null.
     */
    private Map<String, Object> quantumPageView(Map<String, Object> parameter) {
        HashMap<String, Object> result = new HashMap<>();
        Message message = Message.obtain(mGeneralHandler);

        message.what = 503;
        Bundle bundle = new Bundle();
        bundle.putString(QUANTUM_PAGEVIEW_TITLE, (String) convertToString(parameter.get(QUANTUM_PAGEVIEW_TITLE)));
        bundle.putString(QUANTUM_PAGEVIEW_PATH, (String) convertToString(parameter.get(QUANTUM_PAGEVIEW_PATH)));
        message.setData(bundle);
        mGeneralHandler.sendMessageDelayed(message, 500);
        return result;
    }

    /**
     * Posts message code 504 after 250 ms, copying only the page type and page id fields that are
     * present.
     */
    private Map<String, Object> track1plusXPageView(Map<String, Object> parameter) {
        HashMap<String, Object> result = new HashMap<>();
        Message message = Message.obtain(mGeneralHandler);

        message.what = 504;
        Bundle bundle = new Bundle();
        if (parameter.containsKey(ONEPLUSX_PAGEVIEW_TYPE)) {
            bundle.putString(ONEPLUSX_PAGEVIEW_TYPE, (String) convertToString(parameter.get(ONEPLUSX_PAGEVIEW_TYPE)));
        }
        if (parameter.containsKey(ONEPLUSX_PAGEVIEW_ID)) {
            bundle.putString(ONEPLUSX_PAGEVIEW_ID, (String) convertToString(parameter.get(ONEPLUSX_PAGEVIEW_ID)));
        }
        message.setData(bundle);
        mGeneralHandler.sendMessageDelayed(message, 250);
        return result;
    }

    /**
     * Posts message code 505 after 250 ms. Each of the five form fields is optional and copied
     * only when its key is present, so a request with just "email" produces a Bundle with that one
     * entry.
     */
    private Map<String, Object> track1plusXForm(Map<String, Object> parameter) {
        HashMap<String, Object> result = new HashMap<>();
        Message message = Message.obtain(mGeneralHandler);

        message.what = 505;
        Bundle bundle = new Bundle();
        if (parameter.containsKey(ONEPLUSX_FORM)) {
            bundle.putString(ONEPLUSX_FORM, (String) convertToString(parameter.get(ONEPLUSX_FORM)));
        }
        if (parameter.containsKey(ONEPLUSX_FORM_NAME)) {
            bundle.putString(ONEPLUSX_FORM_NAME, (String) convertToString(parameter.get(ONEPLUSX_FORM_NAME)));
        }
        if (parameter.containsKey(ONEPLUSX_FORM_EMAIL)) {
            bundle.putString(ONEPLUSX_FORM_EMAIL, (String) convertToString(parameter.get(ONEPLUSX_FORM_EMAIL)));
        }
        if (parameter.containsKey(ONEPLUSX_FORM_PHONE)) {
            bundle.putString(ONEPLUSX_FORM_PHONE, (String) convertToString(parameter.get(ONEPLUSX_FORM_PHONE)));
        }
        if (parameter.containsKey(ONEPLUSX_FORM_LOCATION)) {
            bundle.putString(ONEPLUSX_FORM_LOCATION, (String) convertToString(parameter.get(ONEPLUSX_FORM_LOCATION)));
        }
        message.setData(bundle);
        mGeneralHandler.sendMessageDelayed(message, 250);
        return result;
    }

    /**
     * Requires the "v" key. Its value is converted to a boolean and applied through
     * AnalyticsHelper together with the Application instance and the handler's context.
     */
    private Map<String, Object> setDoNotTrack(Map<String, Object> parameter) {

        if (parameter.containsKey(ANALYTICS_DO_NOT_TRACK_KEY)) {
            boolean doNotTrack = convertToBoolean(parameter.get(ANALYTICS_DO_NOT_TRACK_KEY));
            AnalyticsHelper.setDoNotTrack(doNotTrack, Application.getInstance(), mGeneralHandler.mContext);
        } else {
            // This missing-parameter response names no field, unlike the one bonusEvent returns.
            return getResponseMissingParameter();
        }
        return getEmptyResponse();
    }

    /**
     * Reports the global do-not-track state to the page as {"result": boolean}, ignoring the
     * request parameters.
     */
    private Map<String, Object> getDoNotTrack(Map<String, Object> parameter) {
        boolean doNotTrackTracking = false;
        AnalyticsHelper.TrackingState doNotTrack = AnalyticsHelper.getGlobalDoNotTrack(mGeneralHandler.mContext);
        // Only DO_TRACK maps to false. Any other TrackingState, and a null return as well, since
        // the comparison uses ==, reports true, meaning tracking is off.
        if (doNotTrack == AnalyticsHelper.TrackingState.DO_TRACK) {
            doNotTrackTracking = false;
        } else {
            doNotTrackTracking = true;
        }
        final Map<String, Object> map = new HashMap<>();
        map.put("result", doNotTrackTracking);
        return map;
    }

    /**
     * Forwards the nested "params" map without a delay, as message code 502, and answers with an
     * empty success map.
     */
    private Map<String, Object> bonusEvent(Map<String, Object> parameter) {
        HashMap<String, Object> result = new HashMap<>();
        // instanceof is false for null, so {"params":null} is rejected here as missing, as is a
        // string or a list value.
        if (!parameter.containsKey(BONUS_KEY_PARAMS) || !(parameter.get(BONUS_KEY_PARAMS) instanceof Map)) {
            return getResponseMissingParameter(BONUS_KEY_PARAMS);
        } else {
            Map params = (Map) parameter.get(BONUS_KEY_PARAMS);
            // An empty map, as in {"params":{}}, gets the empty-parameter error instead of being
            // posted.
            if (params == null || params.isEmpty()) {
                return getResponseEmptyParameter(BONUS_KEY_PARAMS);
            }
            Message message = Message.obtain(mGeneralHandler);
            message.what = 502;
            // The request's own map object becomes message.obj, so the handler receives that same
            // instance rather than a copy made here.
            message.obj = params;
            mGeneralHandler.sendMessage(message);
            return result;
        }
    }

    /**
     * Handle the atinternetViewAppeared command from the JavaScript Bridge
     *
     * @param parameter Map with the view data
     * @return Response
     */
    private Map<String, Object> atinternetViewAppeared(Map<String, Object> parameter) {
        // On success the response stays an empty map. Only the rejection below fills it with
        // "error" and "msg".
        final Map<String, Object> response = new HashMap<>();
        // The ATInternet calls below are made by casting the Application singleton, so tracking
        // works only when that class implements ATInternetModuleInterface.
        if (!(Application.getInstance() instanceof ATInternetModuleInterface)) {
            response.put("error", "400");
            response.put("msg", "ATInternet not integrated in App");
            return response;
        } else {
            // Check for page
            if (!parameter.containsKey(ATINTERNET_VIEW_APPEARED_KEY_PAGE) || !(parameter.get(ATINTERNET_VIEW_APPEARED_KEY_PAGE) instanceof String)) {
                return getResponseMissingParameter();
            }
            String page = convertToString((parameter.get(ATINTERNET_VIEW_APPEARED_KEY_PAGE)));
            // Check for chapter1
            if (!parameter.containsKey(ATINTERNET_VIEW_APPEARED_KEY_CHAPTER_1) || !(parameter.get(ATINTERNET_VIEW_APPEARED_KEY_CHAPTER_1) instanceof String)) {
                return getResponseMissingParameter();
            }
            String chapter1 = convertToString((parameter.get(ATINTERNET_VIEW_APPEARED_KEY_CHAPTER_1)));
            // Check for chapter2
            String chapter2 = "";
            if (parameter.containsKey(ATINTERNET_VIEW_APPEARED_KEY_CHAPTER_2) && parameter.get(ATINTERNET_VIEW_APPEARED_KEY_CHAPTER_2) instanceof String) {
                chapter2 = convertToString((parameter.get(ATINTERNET_VIEW_APPEARED_KEY_CHAPTER_2)), "");
            }
            // Check for chapter3
            String chapter3 = "";
            if (parameter.containsKey(ATINTERNET_VIEW_APPEARED_KEY_CHAPTER_3) && parameter.get(ATINTERNET_VIEW_APPEARED_KEY_CHAPTER_3) instanceof String) {
                chapter3 = convertToString((parameter.get(ATINTERNET_VIEW_APPEARED_KEY_CHAPTER_3)), "");
            }
            // Check for customVars
            HashMap<Integer,String> customVars = new HashMap<>();
            if (parameter.containsKey(ATINTERNET_VIEW_APPEARED_KEY_CUSTOM_VARS) && parameter.get(ATINTERNET_VIEW_APPEARED_KEY_CUSTOM_VARS) instanceof Map) {
                final Map<String, Object> customVarsMap = (Map<String, Object>) parameter.get(ATINTERNET_VIEW_APPEARED_KEY_CUSTOM_VARS);
                if (customVarsMap != null && customVarsMap.keySet().size() > 0) {
                    for (String key: customVarsMap.keySet()) {
                        try {
                            int intKey = Integer.parseInt(key);
                            // Values are converted with convertToString, so a numeric value such
                            // as 3 is still tracked under its integer key.
                            customVars.put(intKey, convertToString(customVarsMap.get(key)));
                        } catch (NumberFormatException ex) {
                            // ignore
                        }
                    }
                }
            }
            // Init ATInternet library
            if (!((ATInternetModuleInterface)Application.getInstance()).isATInternetInitialized()) {
                ((ATInternetModuleInterface) Application.getInstance()).initATInternetModule();
            }
            // Track view with this data
            ((ATInternetModuleInterface)Application.getInstance()).atinternetTrackView(page, chapter1, chapter2, chapter3, customVars);
            // Before tracking, the ATInternet module is initialised on first use if it is not yet
            // initialised, so the page needs no separate init command.
            return response;
        }
    }

    /**
     * Handle the @link #WEBBRIDGE_COMMAND_ANALYTICS_FIREBASE_EVENT firebaseEvent command from the JavaScript Bridge
     *
     * @param parameter Map with the event data
     * @return Response
     */
    private Map<String, Object> firebaseEvent(Map<String, Object> parameter) {
        // A disabled Firebase tracker stops the call before any parameter checks, so the page sees
        // this 400 error even for malformed requests.
        if (!Application.getInstance().getFirebaseTracker().isEnabled()) {
            final Map<String, Object> response = new HashMap<>();
            response.put("error", "400");
            response.put("msg", "App doesn't support Firebase Analytics");
            return response;
        }

        // The event name is required and must be a String. Anything else gets the generic
        // missing-parameter response.
        if (!parameter.containsKey(FIREBASE_KEY_EVENT) || !(parameter.get(FIREBASE_KEY_EVENT) instanceof String)) {
            return getResponseMissingParameter();
        }
        String event = String.valueOf(parameter.get(FIREBASE_KEY_EVENT));
        Bundle bundle = new Bundle();
        // Only String, Integer, Double, Boolean and Float values are copied into the Bundle, and
        // any other type is skipped. For example, {"a":"x","b":2,"c":[1]} yields a="x" and b=2,
        // with c dropped.
        if (parameter.containsKey(FIREBASE_KEY_PARAMS) && parameter.get(FIREBASE_KEY_PARAMS) instanceof Map) {
            // The catch covers failures from the unchecked cast or from non-String keys. It prints
            // the stack trace, and the event is still tracked with the entries copied so far.
            try {
                Map<String, Object> paramsMap = (Map<String, Object>) parameter.get(FIREBASE_KEY_PARAMS);
                if (paramsMap != null && paramsMap.keySet().size() > 0) {
                    for (String key : paramsMap.keySet()) {
                        if (paramsMap.get(key) instanceof String) {
                            bundle.putString(key, String.valueOf(paramsMap.get(key)));
                        } else if (paramsMap.get(key) instanceof Integer) {
                            bundle.putInt(key, (Integer) paramsMap.get(key));
                        } else if (paramsMap.get(key) instanceof Double) {
                            bundle.putDouble(key, (Double) paramsMap.get(key));
                        } else if (paramsMap.get(key) instanceof Boolean) {
                            bundle.putBoolean(key, (Boolean) paramsMap.get(key));
                        } else if (paramsMap.get(key) instanceof Float) {
                            bundle.putFloat(key, (Float) paramsMap.get(key));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The event is tracked even when params is absent or all its values were skipped, in which
        // case the Bundle is empty.
        Application.getInstance().getFirebaseTracker().trackEvent(event, bundle);
        return getEmptyResponse();
    }

    /**
     * Handle the @link #WEBBRIDGE_COMMAND_ANALYTICS_INFONLINE_VIEW_APPEARED infonlineViewAppeared command from the JavaScript Bridge
     *
     * @param parameter Map with the view data
     * @return Response
     */
    private Map<String, Object> infonlineViewAppeared(Map<String, Object> parameter) {
        // As with ATInternet, the on-success response is an empty map, and the Application
        // singleton must implement INFOnlineModuleInterface.
        final Map<String, Object> response = new HashMap<>();
        if (!(Application.getInstance() instanceof INFOnlineModuleInterface)) {
            response.put("error", "400");
            response.put("msg", "IVW not integrated in App");
            return response;
        } else {
            // Only the presence of category is checked, not its type, so unlike the ATInternet
            // page field a numeric category is accepted and converted to a string.
            if (!parameter.containsKey(INFONLINE_VIEW_APPEARED_KEY_CATEGORY)) {
                return getResponseMissingParameter();
            }
            String category = convertToString((parameter.get(INFONLINE_VIEW_APPEARED_KEY_CATEGORY)));
            String comment = "";
            if (parameter.containsKey(INFONLINE_VIEW_APPEARED_KEY_COMMENT)) {
                // comment is optional and defaults to "". The INFOnline module is then initialised
                // lazily with the handler's context before the view is tracked.
                comment = convertToString((parameter.get(INFONLINE_VIEW_APPEARED_KEY_COMMENT)), "");
            }
            // Init INFOnline library
            if (!((INFOnlineModuleInterface) Application.getInstance()).isINFOnlineInitialized()) {
                ((INFOnlineModuleInterface) Application.getInstance()).initINFOnlineModule(mGeneralHandler.mContext);
            }
            // Track view with this category and comment
            ((INFOnlineModuleInterface) Application.getInstance()).infonlineTrackView(category, comment);
            return response;
        }
    }

    /**
     * Handle the @link #WEBBRIDGE_COMMAND_ANALYTICS_GET_USERCENTRIX_CONSENT getUserCentrixConsent command from the JavaScript Bridge
     *
     * @param parameter Map with the request message
     * @return Response
     */
    private Map<String, Object> getUserCentrixConsent(Map<String, Object> parameter) {
        // Three modes are chosen by which key is present, in this priority: "id" for a single
        // consent bit, then "vendorTyp" for a vendor list, otherwise the stored TCF string.
        if (!Application.getInstance().getUsercentrics().isEnabled()) {
            return getFeatureNotImplementedResponse("Usercentrics");
        }
        Map<String, Object> noIABMap = null;
        // Check for id
        if (parameter.containsKey(USERCENTRICS_KEY_ID)) {
            Map<String, Object> tcfRespose = new HashMap<>();
            noIABMap = new HashMap<>();
            if (Application.getInstance().getUsercentrics().isEnabled()) {
                // The IAB consent map comes from the local document store. Its keys are expected
                // in the form "usercentrix_consent_<id>".
                noIABMap = Application.getInstance().getUsercentrics().getIABVendorConsents(DocumentStoreManager.getLocalDataStore());
            }
            if (noIABMap != null && !noIABMap.isEmpty()) {
                // For example, an id of 42 builds the key "usercentrix_consent_42".
                String cacheKey = "usercentrix_consent_" + String.valueOf(convertToInteger(parameter.get(USERCENTRICS_KEY_ID)));
                // Check if key exist for respond the correct value
                if (noIABMap.containsKey(cacheKey)) {
                    String consent = "0";
                    // The stored value becomes "1" when it converts to true, and "0" otherwise. A
                    // value that cannot be converted falls back to false, giving "0".
                    if (convertToBoolean(noIABMap.get(cacheKey), false)) {
                        consent = "1";
                    }
                    // set bit value for consent
                    tcfRespose.put("consent", consent);
                } else {
                    // return error response
                    return getGenericErrorResponse();
                }
            } else {
                // return error response
                return getGenericErrorResponse();
            }
            // Success here looks like {"consent":"1"}. An empty store or an unknown id has already
            // returned the generic error.
            return tcfRespose;
        }
            // IF id is not set we try to get the consent information via vendorTyp
            // Check for vendorType and vendorId
            else if (parameter.containsKey(USERCENTRICS_VENDOR_TYP)) {
                // get vendor type
                String vendorTyp = convertToString(parameter.get(USERCENTRICS_VENDOR_TYP));
                // check if vendorTyp is valid
                if (!StringUtils.equalsAny(vendorTyp, "iab", "non-iab")) {
                    // The check is exact and case-sensitive. "IAB" or a null vendorTyp gets the
                    // wrong-value response.
                    return getResponseWrongParameterValue(USERCENTRICS_VENDOR_TYP);
                }
                // check if its valid vendor ids
                List<String> vendorIds = null;
                // vendorIds is optional. If present it must be a non-empty List, and its elements
                // are used as String map keys without their type being checked.
                if (parameter.containsKey(USERCENTRICS_VENDOR_IDS)) {
                    if (parameter.get(USERCENTRICS_VENDOR_IDS) instanceof List) {
                        vendorIds = (List<String>) parameter.get(USERCENTRICS_VENDOR_IDS);
                        if (vendorIds == null || vendorIds.isEmpty()) {
                            return getResponseWrongParameterValue(USERCENTRICS_VENDOR_IDS);
                        }
                    } else {
                        return getResponseWrongParameterType(USERCENTRICS_VENDOR_IDS, "Array/List");
                    }
                }

                Map<String, Object> vendorResult = new HashMap<>();
                List<Map<String, Object>> vendorListResult = new ArrayList<>();
                // Check for specific Vendor Typ and all
                Map<String, Object> vendorMap = (Map<String, Object>) Application.getInstance().getUsercentrics().getCmpVendorConsents(vendorTyp, DocumentStoreManager.getLocalDataStore());
                // get specific vendor to the passed ids
                if (vendorIds != null && !vendorIds.isEmpty()) {
                    // With ids given, the list has one entry per requested id in request order,
                    // and repeated ids repeat. For example, ["a","b"] where only "a" is known
                    // gives [{id:"a", ...a's fields}, {id:"b", error:404, msg:"Vendor not
                    // found!"}], and the overall response is still a success.
                    for (String vendorId : vendorIds) {
                        Map<String, Object> vendorIdMap = new HashMap<>();
                        if (vendorMap.containsKey(vendorId) && vendorMap.get(vendorId) instanceof Map) {
                            Map<String, Object> vendorEntry = (Map<String, Object>) vendorMap.get(vendorId);
                            vendorIdMap.put(USERCENTRICS_KEY_ID, vendorId);
                            if (vendorEntry != null) {
                                // putAll runs after the id is set, so an "id" field inside the
                                // vendor entry replaces the id taken from the request.
                                vendorIdMap.putAll(vendorEntry);
                            } else {
                                vendorIdMap.put("name", "");
                                vendorIdMap.put("consent", false);
                            }

                        } else {
                            vendorIdMap.put(USERCENTRICS_KEY_ID, vendorId);
                            vendorIdMap.put("error", 404);
                            vendorIdMap.put("msg", "Vendor not found!");
                        }
                        vendorListResult.add(vendorIdMap);
                    }
                } else {
                    // convert map to list of map!
                    for (String vendorId : vendorMap.keySet()) {
                        // Without ids, every vendor whose value is a Map is listed, in vendorMap's
                        // iteration order. Entries with other value types are left out.
                        if (vendorMap.get(vendorId) instanceof Map) {
                            Map<String, Object> vendorIdMap = new HashMap<>();
                            Map<String, Object> vendorEntry = (Map<String, Object>) vendorMap.get(vendorId);
                            vendorIdMap.put(USERCENTRICS_KEY_ID, vendorId);
                            if (vendorEntry != null) {
                                vendorIdMap.putAll(vendorEntry);
                            } else {
                                vendorIdMap.put("name", "");
                                vendorIdMap.put("consent", false);
                            }
                            vendorListResult.add(vendorIdMap);
                        }
                    }
                }
                // put result into response map
                vendorResult.put("data", vendorListResult);
                // The vendor list is always wrapped as {"data":[...]}, even when it is empty.
                return vendorResult;
            } else {
                // The TCF string defaults to "" when not stored, and an empty string produces the
                // generic error rather than an empty consent.
                String tcfString = SettingsHelper.getString(mGeneralHandler.mContext, USERCENTRICS_KEY_TCSTRING, "");
                if (StringUtils.isNotEmpty(tcfString)) {
                    Map<String, Object> tcfResponse = new HashMap<>();
                    // set standard TCF consent string
                    tcfResponse.put("consent", tcfString);
                    return tcfResponse;
                } else {
                    // return error response
                    return getGenericErrorResponse();
                }
            }
    }

    /**
     * Handle the @link #WEBBRIDGE_COMMAND_ANALYTICS_GET_STEADY_CREDENTIALS getSteadyCredentials command from the JavaScript Bridge
     * Request credentials from Steady and return them
     *
     * @param parameter Map with the request message
     * @return Response
     */
    private Map<String, Object> getSteadyCredentials(Map<String, Object> parameter) {
        // The callback is optional and becomes null when absent. SteadyAuth's returned map is
        // passed back to the page as the response unchanged.
        String callback = convertToString(parameter.get(STEADY_KEY_CALLBACK), null);
        return Application.getInstance().getSteadyAuth().getSteadyCredentials(mGeneralHandler.mContext, callback);
    }

    /**
     * Handle the @link #WEBBRIDGE_COMMAND_ANALYTICS_GET_QUANTYOO_CREDENTIALS getQuantyooCredentials command from the JavaScript Bridge
     * Request credentials from Quantyoo and return them
     *
     * @param parameter Map with the request message
     * @return Response
     */
    private Map<String, Object> getQuantyooCredentials(Map<String, Object> parameter) {
        // This mirrors getSteadyCredentials. The callback defaults to null, and the Quantyoo
        // tracker's map is the response.
        String callback = convertToString(parameter.get(QUANTYOO_KEY_CALLBACK), null);
        return Application.getInstance().getQuantyooTracker().getQuantyooCredentials(mGeneralHandler.mContext, callback);
    }

    /**
     * Handle the @link #WEBBRIDGE_COMMAND_ANALYTICS_QUANTYOO_AUTHENTICATION quantyooAuthentication command from the JavaScript Bridge
     * Adds credentials to Quantyoo and triggers the Login Event
     *
     * @param parameter Map with the request message
     * @return Response
     */
    private Map<String, Object> quantyooAuthentication(Map<String, Object> parameter) {
        // The whole request map is validated and stored as the credentials, and the login event
        // fires only after saving. It uses the Application's own context rather than
        // mGeneralHandler.mContext.
        final Map<String, Object> response = new HashMap<>();
        Context context = Application.getInstance().getApplicationContext();

        QuantyooTracking analyticsTracker = Application.getInstance().getQuantyooTracker();

        // Credentials that fail validation leave the stored state untouched and yield a 400
        // "Invalid Request".
        if (analyticsTracker.areCredentialsValid(parameter)) {
            analyticsTracker.saveQuantyooCredentials(context, parameter);
            analyticsTracker.onQuantyooLogin(context);
        } else {
            response.put("error", "400");
            response.put("msg", "Invalid Request");
        }

        return response;
    }

    /**
     * Handle the @link #WEBBRIDGE_COMMAND_ANALYTICS_STEADY_AUTHENTICATION steadyAuthentication command from the JavaScript Bridge
     * Adds credentials to Steady and triggers the Login Event
     *
     * @param parameter Map with the request message
     * @return Response
     */
    private Map<String, Object> steadyAuthentication(Map<String, Object> parameter) {
        // This mirrors quantyooAuthentication for Steady: validate the full map, save it, then
        // fire the login event.
        final Map<String, Object> response = new HashMap<>();
        Context context = Application.getInstance().getApplicationContext();

        SteadyAuth analyticsTracker = Application.getInstance().getSteadyAuth();

        if (analyticsTracker.areCredentialsValid(parameter)) {
            analyticsTracker.saveSteadyCredentials(context, parameter);
            analyticsTracker.onSteadyLogin(context);
        } else {
            response.put("error", "400");
            response.put("msg", "Invalid Request");
        }

        return response;
    }

    /**
     * Handle the @link #WEBBRIDGE_COMMAND_ANALYTICS_QUANTYOO_LOGOUT quantyooLogout command from the JavaScript Bridge
     * Trigger the Logout Event at Quantyoo and delete the credentials
     *
     * @param parameter Map with the request message
     * @return Response
     */
    private Map<String, Object> quantyooLogout(Map<String, Object> parameter) {
        // The logout event fires while the credentials still exist, and they are deleted only
        // afterwards. The request parameters are ignored.
        QuantyooTracking analyticsTracker = Application.getInstance().getQuantyooTracker();
        analyticsTracker.onQuantyooLogout(mGeneralHandler.mContext);
        analyticsTracker.deleteQuantyooCredentials(mGeneralHandler.mContext);
        return getEmptyResponse();
    }

    /**
     * Handle the @link #WEBBRIDGE_COMMAND_ANALYTICS_STEADY_LOGOUT steadyLogout command from the JavaScript Bridge
     * Trigger the Logout Event at Steady
     *
     * @param parameter Map with the request message
     * @return Response
     */
    private Map<String, Object> steadyLogout(Map<String, Object> parameter) {
        // This fires only the Steady logout event. Unlike quantyooLogout, it does not delete
        // stored credentials.
        SteadyAuth analyticsTracker = Application.getInstance().getSteadyAuth();
        analyticsTracker.onSteadyLogout(mGeneralHandler.mContext);
        return getEmptyResponse();
    }

    /**
     * Handle the @link #WEBBRIDGE_COMMAND_ANALYTICS_QUANTYOO_EVENT quantyooEvent command from the JavaScript Bridge
     * Trigger a Quantyoo Event
     *
     * @param parameter Map with the request message
     * @return Response
     */
    private Map<String, Object> quantyooEvent(Map<String, Object> parameter) {
        // The nested "params" value must be a Map, and an absent or non-Map value returns 400
        // "Invalid Request".
        final Map<String, Object> response = new HashMap<>();

        // Check for params field
        if (!parameter.containsKey(QUANTYOO_KEY_PARAMS) || !(parameter.get(QUANTYOO_KEY_PARAMS) instanceof Map)) {
            response.put("error", "400");
            response.put("msg", "Invalid Request");
            return response;
        }

        final Map<String, Object> params = (Map<String, Object>) parameter.get(QUANTYOO_KEY_PARAMS);
        // The params map is handed over unchanged together with the application context derived
        // from the handler's context, and the page receives an empty success map.
        Application.getInstance().getQuantyooTracker().fireGenericTrackingEvent(mGeneralHandler.mContext.getApplicationContext(), params);
        return response;
    }
}
