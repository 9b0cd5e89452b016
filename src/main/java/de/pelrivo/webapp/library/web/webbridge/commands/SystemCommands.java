/*
 * Receives named bridge commands from the web page and answers each with a response map.
 * handleSubCommand lowercases the command name and routes it to one private method. Most of those
 * methods check the params map, copy the values they accept into a Bundle and post a Message to
 * mGeneralHandler, so the actual UI work runs later on that handler's thread and a success
 * response means only that the message was queued. The rest answer on the spot: device and app
 * info, theme, network state and clipboard. Custom HTTP GET and POST requests go through two
 * shared static OkHttpClients. They either block and return status and content, or enqueue the
 * call and report the result through JavaScriptDispatcher.
 */
package de.pelrivo.webapp.library.web.webbridge.commands;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;

import com.pelrivo.breakingpush.BreakingPush;

import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.datasources.DocumentStoreManager;
import de.pelrivo.webapp.library.player.PlayerBroker;
import de.pelrivo.webapp.library.utils.BatteryHelper;
import de.pelrivo.webapp.library.utils.NetworkConnectionHelper;
import de.pelrivo.webapp.library.utils.SettingsHelper;
import de.pelrivo.webapp.library.utils.Utils;
import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;
import de.pelrivo.webapp.library.web.webbridge.util.JSONUtils;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

import kotlin.Pair;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every handler method takes the raw params map from the bridge and returns the map that is sent
 * back. Helpers such as getResponseSuccessful, convertToString, isValidUrl and mGeneralHandler
 * come from the superclass.
 */
public class SystemCommands extends SubCommandInterface {

    private static final String TAG = "SystemCommands";

    /**
     * These are the command names that handleSubCommand matches. They must stay lowercase, because
     * the incoming command is lowercased before the switch compares it with them.
     */
    private static final String WEBBRIDGE_COMMAND_SYSTEM_OPEN_BROWSER = "openbrowser";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_OPEN_APP_BROWSER = "openappbrowser";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_CLOSE_APP_BROWSER = "closeappbrowser";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_SHARE_SHEET = "sharesheet";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_SHOW_DIALOG = "showdialog";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_ALERT = "alert";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_OPEN_NATIVE_VIEW = "opennativeview";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_EXIT = "exit";
    public static final String WEBBRIDGE_COMMAND_SYSTEM_GET_APP_BROWSER_USER_AGENT = "getappbrowseruseragent";
    public static final String WEBBRIDGE_COMMAND_SYSTEM_OPEN_VIEW = "openview";
    public static final String WEBBRIDGE_COMMAND_SYSTEM_SEND_PRINT_JOB = "sendprintjob";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_READ_FROM_CLIPBOARD = "readfromclipboard";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_SAVE_TO_CLIPBOARD = "savetoclipboard";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_SEND_CUSTOM_GET = "sendcustomget";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_SEND_CUSTOM_POST = "sendcustompost";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_GET_INIT = "getinit";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_GET_NETWORK_STATUS = "getnetworkstatus";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_GET_SYSTEM_THEME = "getsystemtheme";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_CREATE_JWT = "createjwt";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_GET_BATTERY_DATA_SAVER_SETTINGS = "getbatteryanddatasaversettings";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_OPEN_APP_SETTINGS = "openappsettings";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_OPEN_USERCENTRICS = "openusercentrics";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_CLOSE_KEYBOARD = "closekeyboard";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_SEND_STORE_REVIEW = "sendstorereview";
    private static final String WEBBRIDGE_COMMAND_SYSTEM_DOM_IS_READY = "domisready";

    /**
     * These are the keys shareSheet copies from params into the share Bundle under the same names.
     * Only keys in this list ever reach the handler.
     */
    public static final String SHARE_KEY_TITLE = "title";
    public static final String SHARE_KEY_TEXT = "text";
    public static final String SHARE_KEY_URL = "url";
    public static final String SHARE_KEY_AUDIO = "audio";
    public static final String SHARE_KEY_MAIL = "mail";
    public static final String SHARE_KEY_PHONE = "phone";
    public static final String SHARE_KEY_IMAGE = "image";
    public static final String SHARE_KEY_BITMAP = "bitmap";


    /**
     * This is the command name for getUserAgent. It is public and lowercase like the others so
     * that it matches the lowercased switch value.
     */
    public static final String WEBBRIDGE_COMMAND_SYSTEM_GET_WEBVIEW_USER_AGENT = "getuseragent";

    public static final String WEBBRIDGE_COMMAND_SYSTEM_OPEN_VIEW_NAME = "name";

    /**
     * These are the response keys of getAppBrowserUserAgent, getUserAgent, getInit and
     * getNetworkStatus. The three status values are the only strings getNetworkStatus ever
     * returns.
     */
    public static final String GET_APP_BROWSER_USERAGENT_KEY_USERAGENT = "useragent";
    public static final String GET_USERAGENT_KEY_USERAGENT = "useragent";
    public static final String GET_INIT_KEY_OS = "os";
    public static final String GET_INIT_KEY_PUSH_KEY = "pushKey";
    public static final String GET_INIT_KEY_APP_VER = "appVer";
    public static final String GET_INIT_KEY_USER_CODE = "userCode";
    public static final String GET_INIT_KEY_IS_PLAYING = "isPlaying";
    public static final String GET_INIT_KEY_FRAMEWORK_VER = "fwver";
    public static final String GET_INIT_KEY_APP_BUNDLE_ID = "appBundleId";
    public static final String GET_INIT_KEY_DEV_KEY = "devKey";
    public static final String GET_INIT_KEY_LAST_SYNC = "lastSync";
    public static final String GET_INIT_KEY_OS_VER= "osver";
    public static final String GET_INIT_KEY_USER_LANGUAGE= "lang";
    public static final String GET_NETWORK_STATUS_KEY= "status";
    public static final String GET_NETWORK_STATUS_WIFI = "wifi";
    public static final String GET_NETWORK_STATUS_CELLULAR = "cellular";
    public static final String GET_NETWORK_STATUS_NONE = "none";

    public static final String NATIVE_VIEW_KEY_NAME = "name";

    /**
     * These are the param keys of openBrowser and openAppBrowser. They are also the Bundle keys
     * the handler reads back, so renaming one changes what the handler receives.
     */
    public static final String EXTERNAL_BROWSER_KEY_URL = "url";
    public static final String APP_BROWSER_KEY_URL = "url";
    public static final String APP_BROWSER_KEY_TITLE = "title";
    public static final String APP_BROWSER_KEY_CALLBACK = "callback";
    public static final String APP_BROWSER_KEY_CLOSED_CALLBACK = "appBrowserClosedCallback";
    public static final String APP_BROWSER_KEY_CUSTOM_HEADER = "customHeader";
    public static final String APP_BROWSER_KEY_URL_CHANGED_CALLBACK = "urlChangedCallback";
    public static final String APP_BROWSER_KEY_USERAGENT = "useragent";
    public static final String APP_BROWSER_KEY_SHOW_NAVI = "showNavi";
    public static final String APP_BROWSER_KEY_SHOW_REFRESH = "showRefresh";
    public static final String APP_BROWSER_KEY_SHOW_HOME = "showHome";
    public static final String APP_BROWSER_KEY_SHOW_SHARE = "showShare";
    public static final String APP_BROWSER_KEY_SHOW_CLOSE = "showClose";
    public static final String APP_BROWSER_KEY_OPEN_LINKS_EXTERN = "openLinksExtern";

    /**
     * openAppBrowser uses these defaults when a flag is absent, and passes each one to
     * convertToBoolean as the fallback when a flag is present. Five flags default to true and only
     * openLinksExtern defaults to false.
     */
    public static final Boolean APP_BROWSER_DEFAULT_SHOW_NAVI = true;
    public static final Boolean APP_BROWSER_DEFAULT_SHOW_REFRESH = true;
    public static final Boolean APP_BROWSER_DEFAULT_SHOW_HOME = true;
    public static final Boolean APP_BROWSER_DEFAULT_SHOW_SHARE = true;
    public static final Boolean APP_BROWSER_DEFAULT_SHOW_CLOSE = true;
    public static final Boolean APP_BROWSER_DEFAULT_OPEN_LINKS_EXTERN = false;

    /**
     * FILE_PRINT_URL has the same value as APP_BROWSER_KEY_URL, which sendPrintJob relies on when
     * it reads and stores the URL under the app browser key.
     */
    public static final String FILE_PRINT_URL = "url";
    public static final String FILE_PRINT_TYPE = "type";
    public static final String FILE_PRINT_TITLE = "title";

    /**
     * showDialog reads these keys. A button list is spread over the three positional btn_* keys.
     */
    public static final String INFO_KEY_TEXT = "text";
    public static final String INFO_KEY_BTN = "btn";
    public static final String INFO_KEY_BTN_POSITIVE = "btn_positive";
    public static final String INFO_KEY_BTN_NEGATIVE = "btn_negative";
    public static final String INFO_KEY_BTN_NEUTRAL = "btn_neutral";
    public static final String INFO_KEY_TITLE = "title";
    public static final String INFO_KEY_CALLBACK = "callback";

    public static final String JWT_KEY_PAYLOAD = "payload";

    public static final String OPEN_USERCENTRICS_CALLBACK = "callback";

    public static final String READ_FROM_CLIPBOARD_TEXT = "text";
    public static final String SAVE_TO_CLIPBOARD_TEXT = "text";

    /**
     * These are the accepted contentType values for sendCustomPOST. They are compared
     * case-insensitively, and json is the fallback when contentType is absent.
     */
    private static final String CUSTOM_REQUEST_CONTENT_TYPE_JSON = "json";
    private static final String CUSTOM_REQUEST_CONTENT_TYPE_FORM_URLENCODED = "x-www-form-urlencoded";

    private static final String CUSTOM_REQUEST_URL = "url";
    private static final String CUSTOM_REQUEST_REDIRECT_ENABLED = "redirectEnabled";
    private static final String CUSTOM_REQUEST_CALLBACK = "callback";
    private static final String CUSTOM_REQUEST_CONTENT_TYPE = "contentType";
    private static final String CUSTOM_REQUEST_HEADERS = "header";
    private static final String CUSTOM_REQUEST_BODY = "body";
    private static final String CUSTOM_REQUEST_PARAMS = "param";

    /**
     * Both clients use a 5000 ms connect timeout and a 4000 ms read timeout, and they differ only
     * in followRedirects. They are static, so every instance and every request shares their
     * connection pool.
     */
    private static final OkHttpClient okHttpClientRedirectEnabled = new OkHttpClient.Builder().connectTimeout(5000, TimeUnit.MILLISECONDS).readTimeout(4000, TimeUnit.MILLISECONDS).build();
    private static final OkHttpClient okHttpClientRedirectDisabled = new OkHttpClient.Builder().followRedirects(false).connectTimeout(5000, TimeUnit.MILLISECONDS).readTimeout(4000, TimeUnit.MILLISECONDS).build();

    /**
     * Queues a print request as message 801. A missing url or type key, or a null params map,
     * gives the generic error. A non-String value gives the wrong-type response. A URL that fails
     * isValidUrl gives the missing-parameter response.
     */
    private Map<String, Object> sendPrintJob(Map<String, Object> params) {
        if(params == null || !(params.containsKey(FILE_PRINT_URL) && params.containsKey(FILE_PRINT_TYPE))) {
            return getGenericErrorResponse();
        }

        if(!(params.get(FILE_PRINT_URL) instanceof String) || !(params.get(FILE_PRINT_TYPE) instanceof String)) {
            return getResponseWrongParameterType();
        }

        // The URL is read through APP_BROWSER_KEY_URL. Its value "url" equals FILE_PRINT_URL, so
        // this is the same entry that was checked above.
        final String url = convertToString(params.get(APP_BROWSER_KEY_URL));

        if(!isValidUrl(url)) {
            return getResponseMissingParameter();
        }

        final Message message = Message.obtain(mGeneralHandler);

        message.what = 801;
        final Bundle bundle = new Bundle();

        bundle.putString(APP_BROWSER_KEY_URL, url);
        bundle.putString(FILE_PRINT_TYPE, convertToString(params.get(FILE_PRINT_TYPE)));
        // An absent title is stored as an empty string rather than left out, so the handler always
        // finds a title entry.
        bundle.putString(FILE_PRINT_TITLE, params.containsKey(FILE_PRINT_TITLE) ? convertToString(params.get(FILE_PRINT_TITLE)) : "");

        message.setData(bundle);
        mGeneralHandler.sendMessage(message);

        // The method returns the empty response rather than the success response that the other
        // queueing commands use.
        return getEmptyResponse();
    }

    /**
     * Forwards the url to the handler as message 100 for the external browser. The value must be a
     * String, so a number or a map yields the wrong-type response and nothing is posted.
     */
    private Map<String, Object> openBrowser(Map<String, Object> params) {
        Map<String, Object> response = null;

        if (params == null || !params.containsKey(EXTERNAL_BROWSER_KEY_URL)) {
            return getResponseMissingParameter();
        }

        if (params.get(EXTERNAL_BROWSER_KEY_URL) instanceof String) {
            final String url = convertToString(params.get(EXTERNAL_BROWSER_KEY_URL));
            final Message message = Message.obtain(mGeneralHandler);
            message.what = 100;

            final Bundle bundle = new Bundle();
            bundle.putString(EXTERNAL_BROWSER_KEY_URL, url);
            message.setData(bundle);
            mGeneralHandler.sendMessage(message);

            response = getResponseSuccessful();
        } else {
            response = getResponseWrongParameterType();
        }

        return response;
    }

    /**
     * Builds the full app browser configuration and posts it as message 101. The url must be a
     * String and pass isValidUrl, and either failure returns the wrong-type response before any
     * message is created.
     */
    private Map<String, Object> openAppBrowser(Map<String, Object> params) {
        Map<String, Object> response = null;


        if (params == null || !params.containsKey(APP_BROWSER_KEY_URL)) {
            return getResponseMissingParameter();
        }

        if (params.get(APP_BROWSER_KEY_URL) instanceof String) {
            final String url = convertToString(params.get(APP_BROWSER_KEY_URL));

            if(!isValidUrl(url)) {
                return getResponseWrongParameterType();
            }

            final Message message = Message.obtain(mGeneralHandler);
            message.what = 101;


            final Bundle bundle = new Bundle();
            bundle.putString(APP_BROWSER_KEY_URL, url);

            // Each of the six display flags is always written to the Bundle. For example, params
            // {url, showHome:false} give showHome false, openLinksExtern false and the other four
            // flags true.
            if(params.containsKey(APP_BROWSER_KEY_SHOW_NAVI)) {
                bundle.putBoolean(APP_BROWSER_KEY_SHOW_NAVI, convertToBoolean(params.get(APP_BROWSER_KEY_SHOW_NAVI), APP_BROWSER_DEFAULT_SHOW_NAVI));
            } else {
                bundle.putBoolean(APP_BROWSER_KEY_SHOW_NAVI, APP_BROWSER_DEFAULT_SHOW_NAVI);
            }

            if(params.containsKey(APP_BROWSER_KEY_SHOW_REFRESH)) {
                bundle.putBoolean(APP_BROWSER_KEY_SHOW_REFRESH, convertToBoolean(params.get(APP_BROWSER_KEY_SHOW_REFRESH), APP_BROWSER_DEFAULT_SHOW_REFRESH));
            } else {
                bundle.putBoolean(APP_BROWSER_KEY_SHOW_REFRESH, APP_BROWSER_DEFAULT_SHOW_REFRESH);
            }

            if(params.containsKey(APP_BROWSER_KEY_SHOW_HOME)) {
                bundle.putBoolean(APP_BROWSER_KEY_SHOW_HOME, convertToBoolean(params.get(APP_BROWSER_KEY_SHOW_HOME), APP_BROWSER_DEFAULT_SHOW_HOME));
            } else {
                bundle.putBoolean(APP_BROWSER_KEY_SHOW_HOME, APP_BROWSER_DEFAULT_SHOW_HOME);
            }

            if(params.containsKey(APP_BROWSER_KEY_SHOW_SHARE)) {
                bundle.putBoolean(APP_BROWSER_KEY_SHOW_SHARE, convertToBoolean(params.get(APP_BROWSER_KEY_SHOW_SHARE), APP_BROWSER_DEFAULT_SHOW_SHARE));
            } else {
                bundle.putBoolean(APP_BROWSER_KEY_SHOW_SHARE, APP_BROWSER_DEFAULT_SHOW_SHARE);
            }

            if(params.containsKey(APP_BROWSER_KEY_SHOW_CLOSE)) {
                bundle.putBoolean(APP_BROWSER_KEY_SHOW_CLOSE, convertToBoolean(params.get(APP_BROWSER_KEY_SHOW_CLOSE), APP_BROWSER_DEFAULT_SHOW_CLOSE));
            } else {
                bundle.putBoolean(APP_BROWSER_KEY_SHOW_CLOSE, APP_BROWSER_DEFAULT_SHOW_CLOSE);
            }

            if(params.containsKey(APP_BROWSER_KEY_OPEN_LINKS_EXTERN)) {
                bundle.putBoolean(APP_BROWSER_KEY_OPEN_LINKS_EXTERN, convertToBoolean(params.get(APP_BROWSER_KEY_OPEN_LINKS_EXTERN), APP_BROWSER_DEFAULT_OPEN_LINKS_EXTERN));
            } else {
                bundle.putBoolean(APP_BROWSER_KEY_OPEN_LINKS_EXTERN, APP_BROWSER_DEFAULT_OPEN_LINKS_EXTERN);
            }

            // The callback, title and user agent entries are copied only when present. This lets
            // the handler tell whether a key was absent, instead of receiving a default.
            if(params.containsKey(APP_BROWSER_KEY_CALLBACK)) {
                bundle.putString(APP_BROWSER_KEY_CALLBACK, convertToString(params.get(APP_BROWSER_KEY_CALLBACK)));
            }

            if(params.containsKey(APP_BROWSER_KEY_CLOSED_CALLBACK)) {
                bundle.putString(APP_BROWSER_KEY_CLOSED_CALLBACK, convertToString(params.get(APP_BROWSER_KEY_CLOSED_CALLBACK)));
            }

            if(params.containsKey(APP_BROWSER_KEY_URL_CHANGED_CALLBACK)) {
                bundle.putString(APP_BROWSER_KEY_URL_CHANGED_CALLBACK, convertToString(params.get(APP_BROWSER_KEY_URL_CHANGED_CALLBACK)));
            }
            
            if(params.containsKey(APP_BROWSER_KEY_TITLE)) {
                bundle.putString(APP_BROWSER_KEY_TITLE, convertToString(params.get(APP_BROWSER_KEY_TITLE)));
            }
            
            // A customHeader that is not a Map is skipped silently. A Map is turned into a nested
            // Bundle by Utils.convertMapToBundle.
            if(params.containsKey(APP_BROWSER_KEY_CUSTOM_HEADER) && (params.get(APP_BROWSER_KEY_CUSTOM_HEADER) instanceof Map)) {
                bundle.putBundle(APP_BROWSER_KEY_CUSTOM_HEADER,Utils.convertMapToBundle((Map) params.get(APP_BROWSER_KEY_CUSTOM_HEADER)));
            }

            if(params.containsKey(APP_BROWSER_KEY_USERAGENT)) {
                bundle.putString(APP_BROWSER_KEY_USERAGENT,convertToString(params.get(APP_BROWSER_KEY_USERAGENT)));
            }
            
            message.setData(bundle);
            mGeneralHandler.sendMessage(message);

            response = getResponseSuccessful();
        } else {
            response = getResponseWrongParameterType();
        }

        return response;
    }

    /**
     * Collects the share fields the page supplies and posts them as message 102. Each field is
     * converted to a String and keeps its own key, so the handler decides what kind of share to
     * build.
     */
    private Map<String, Object> shareSheet(Map<String, Object> params) {
        Map<String, Object> response = null;

        // A non-empty map can still yield an empty Bundle. For example {foo:1} passes this check
        // but copies no known key, and then fails the isEmpty check below.
        if (params == null || params.size() <= 0) {
            return getResponseMissingParameter();
        }

        Bundle bundle = new Bundle();

        if (params.containsKey(SHARE_KEY_TITLE)) {
            bundle.putString(SHARE_KEY_TITLE, convertToString(params.get(SHARE_KEY_TITLE)));
        }

        if (params.containsKey(SHARE_KEY_TEXT)) {
            bundle.putString(SHARE_KEY_TEXT, convertToString(params.get(SHARE_KEY_TEXT)));
        }

        if (params.containsKey(SHARE_KEY_URL)) {
            final String url = convertToString(params.get(SHARE_KEY_URL));
            
            // One bad url rejects the whole share with the wrong-type response, even when text or
            // title are valid.
            if(!isValidUrl(url)) {
                return getResponseWrongParameterType();
            }
            
            bundle.putString(SHARE_KEY_URL, url);
        }

        if (params.containsKey(SHARE_KEY_PHONE)) {
            bundle.putString(SHARE_KEY_PHONE, convertToString(params.get(SHARE_KEY_PHONE)));
        }

        if (params.containsKey(SHARE_KEY_IMAGE)) {
            bundle.putString(SHARE_KEY_IMAGE, convertToString(params.get(SHARE_KEY_IMAGE)));
        }

        if (params.containsKey(SHARE_KEY_MAIL)) {
            bundle.putString(SHARE_KEY_MAIL, convertToString(params.get(SHARE_KEY_MAIL)));
        }

        if (params.containsKey(SHARE_KEY_BITMAP)) {
            bundle.putString(SHARE_KEY_BITMAP, convertToString(params.get(SHARE_KEY_BITMAP)));
        }

        if (params.containsKey(SHARE_KEY_AUDIO)) {
            bundle.putString(SHARE_KEY_AUDIO, convertToString(params.get(SHARE_KEY_AUDIO)));
        }

        if (bundle.isEmpty()) {
            return getResponseMissingParameter();
        }

        final Message message = Message.obtain(mGeneralHandler);

        message.what = 102;
        message.setData(bundle);
        mGeneralHandler.sendMessage(message);

        response = getResponseSuccessful();

        return response;
    }

    /**
     * Serves both showdialog and alert. Text, title, buttons and callback go into a Bundle that is
     * posted as message 103.
     */
    private Map<String, Object> showDialog(Map<String, Object> params) {
        Map<String, Object> response = null;

        if (params == null || params.size() <= 0) {
            return getResponseMissingParameter();
        }

        final Bundle bundle = new Bundle();

        if (params.containsKey(INFO_KEY_TEXT)) {
            bundle.putString(INFO_KEY_TEXT, convertToString(params.get(INFO_KEY_TEXT)));
        }

        if (params.containsKey(INFO_KEY_TITLE)) {
            bundle.putString(INFO_KEY_TITLE, convertToString(params.get(INFO_KEY_TITLE)));
        }

        // A String btn is stored as a single button. A List is mapped by position, so
        // ["OK","Cancel"] gives btn_positive OK and btn_negative Cancel, and a third entry becomes
        // btn_neutral. Any other type of btn value is ignored.
        if (params.containsKey(INFO_KEY_BTN)) {
            if (params.get(INFO_KEY_BTN) instanceof String) {
                bundle.putString(INFO_KEY_BTN, convertToString(params.get(INFO_KEY_BTN)));
            } else if (params.get(INFO_KEY_BTN) instanceof List) {
                List<String> btnArray = (List<String>) params.get(INFO_KEY_BTN);
                if (btnArray != null) {
                    if (btnArray.size() > 0) {
                        bundle.putString(INFO_KEY_BTN_POSITIVE, btnArray.get(0));
                    }

                    if (btnArray.size() > 1) {
                        bundle.putString(INFO_KEY_BTN_NEGATIVE, btnArray.get(1));
                    }

                    if (btnArray.size() > 2) {
                        bundle.putString(INFO_KEY_BTN_NEUTRAL, btnArray.get(2));
                    }

                    if (btnArray.size() > 3) {
                        // buttons beyond the third are ignored
                        btnArray.toString();
                    }
                }
            }
        }

        if (params.containsKey(INFO_KEY_CALLBACK)) {
            bundle.putString(INFO_KEY_CALLBACK, convertToString(params.get(INFO_KEY_CALLBACK)));
        }

        // This check catches a params map whose keys are all unknown. In that case no dialog
        // message is sent.
        if (bundle.isEmpty()) {
            return getResponseMissingParameter();
        }
        final Message message = Message.obtain(mGeneralHandler);

        message.what = 103;
        message.setData(bundle);
        mGeneralHandler.sendMessage(message);

        response = getResponseSuccessful();

        return response;
    }

    /**
     * Returns the user agent stored in the app settings under user_agent_browser. The params map
     * is not read.
     */
    private Map<String, Object> getUserAgent(Map<String, Object> params) {
        Map<String, Object> response = new HashMap<>();
        response.put(GET_USERAGENT_KEY_USERAGENT, SettingsHelper.getString(mGeneralHandler.mContext, "user_agent_browser"));
        return response;
    }

    /**
     * Like getUserAgent, but it reads the setting stored under user_agent_app_browser.
     */
    private Map<String, Object> getAppBrowserUserAgent(Map<String, Object> params) {
        Map<String, Object> response = new HashMap<>();
        response.put(GET_APP_BROWSER_USERAGENT_KEY_USERAGENT, SettingsHelper.getString(mGeneralHandler.mContext, "user_agent_app_browser"));
        return response;
    }

    /**
     * Posts message 110 with the view name as message.obj, not in a Bundle. On success it returns
     * an empty map. params must not be null, because containsKey is called on it directly.
     */
    private Map<String, Object> openAppView(Map<String, Object> params) {
        Map<String, Object> response = new HashMap<>();

        if (params.containsKey(WEBBRIDGE_COMMAND_SYSTEM_OPEN_VIEW_NAME)) {
            final String name = convertToString(params.get(WEBBRIDGE_COMMAND_SYSTEM_OPEN_VIEW_NAME));
            final Message message = Message.obtain(mGeneralHandler);
            message.what = 110;
            message.obj = name;

            mGeneralHandler.sendMessage(message);

        } else {
            response = getResponseMissingParameter(WEBBRIDGE_COMMAND_SYSTEM_OPEN_VIEW_NAME);
        }

        return response;
    }

    /**
     * Posts the empty message 108 with no checks and no data, and reports success straight away.
     */
    private Map<String, Object> closeAppBrowser(Map<String, Object> params) {
        mGeneralHandler.sendEmptyMessage(108);
        return getResponseSuccessful();
    }

    /**
     * Requires a String name, which is sent in a Bundle as message 104. A missing key or a null
     * map gives missing-parameter, and a non-String name gives wrong-type.
     */
    private Map<String, Object> showNativeView(Map<String, Object> params) {
        Map<String, Object> response = null;

        if (params == null || !params.containsKey(NATIVE_VIEW_KEY_NAME)) {
            return getResponseMissingParameter();
        }

        if (params.get(NATIVE_VIEW_KEY_NAME) instanceof String) {
            final Message message = Message.obtain(mGeneralHandler);
            message.what = 104;

            final Bundle bundle = new Bundle();
            bundle.putString(NATIVE_VIEW_KEY_NAME, convertToString(params.get(NATIVE_VIEW_KEY_NAME)));
            message.setData(bundle);
            mGeneralHandler.sendMessage(message);

            response = getResponseSuccessful();
        } else {
            response = getResponseWrongParameterType();
        }

        return response;
    }

    /**
     * Posts message 105 with an empty Bundle and returns success before the handler has acted on
     * it.
     */
    private Map<String, Object> exitApp(Map<String, Object> params) {
        final Message message = Message.obtain(mGeneralHandler);
        message.what = 105;
        final Bundle bundle = new Bundle();
        message.setData(bundle);
        mGeneralHandler.sendMessage(message);

        return getResponseSuccessful();
    }

    /**
     * Builds the startup info map directly, without the handler. Values are strings except for
     * whatever PlayerBroker contributes, and SDK level 34 becomes "34".
     */
    private Map<String, Object> getInit(Map<String, Object> params) {
        Map<String, Object> response = new HashMap<>();

        response.put(GET_INIT_KEY_OS, "android");
        response.put(GET_INIT_KEY_OS_VER, "" + Build.VERSION.SDK_INT);
        // The player state is merged before the other keys, so a later put with the same key would
        // replace the player's value.
        response.putAll(PlayerBroker.getInstance().getPlayerIsPlaying());

        response.put(GET_INIT_KEY_LAST_SYNC, String.valueOf(DocumentStoreManager.getLastSuccessfullSyncTS()));

        response.put(GET_INIT_KEY_APP_BUNDLE_ID, String.valueOf(Application.getInstance().getApplicationID()));
        response.put(GET_INIT_KEY_APP_VER, String.valueOf(Application.getInstance().getVersionCode()));
        // The framework version is a fixed literal and does not depend on the build.
        response.put(GET_INIT_KEY_FRAMEWORK_VER, "2.20");

        response.put(GET_INIT_KEY_PUSH_KEY, BreakingPush.getInstance().getConfiguration("pk"));
        response.put(GET_INIT_KEY_DEV_KEY, Application.getInstance().getDeviceKey());

        response.put(GET_INIT_KEY_USER_CODE, BreakingPush.getInstance().getConfiguration("uc"));

        // The language is the two-letter code of the default Locale, for example "de", and not a
        // full tag such as "de-DE".
        response.put(GET_INIT_KEY_USER_LANGUAGE, Locale.getDefault().getLanguage());

        return response;
    }

    /**
     * Answers none, wifi or cellular. The WiFi check runs only when NetworkConnectionHelper
     * reports a connection, so any non-WiFi connection counts as cellular.
     */
    private Map<String, Object> getNetworkStatus(Map<String, Object> params) {
        final Map<String, Object> response = new HashMap<>();

        String status = GET_NETWORK_STATUS_NONE;

        if (NetworkConnectionHelper.isConnected(mGeneralHandler.mContext)) {
            status = (NetworkConnectionHelper.isConnectedViaWiFi(mGeneralHandler.mContext)) ? GET_NETWORK_STATUS_WIFI : GET_NETWORK_STATUS_CELLULAR;
        } else {
            status = GET_NETWORK_STATUS_NONE;
        }

        response.put(GET_NETWORK_STATUS_KEY, status);

        return response;
    }

    /**
     * Starts with light and switches to dark only when the night bits of uiMode equal
     * UI_MODE_NIGHT_YES. For example, 0x21 masked with 0x30 gives 0x20, which is dark, while 0x11
     * gives 0x10, which stays light.
     */
    private Map<String, Object> getSystemTheme(Map<String, Object> params) {
        final Map<String, Object> response = new HashMap<>();

        response.put("theme", "light");

        final int nightModeFlags =
                mGeneralHandler.mContext.getResources().getConfiguration().uiMode;

        if((mGeneralHandler.mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            response.put("theme", "dark");
        }

        return response;
    }

    /**
     * Posts message 107 and returns an empty map. message.obj carries the callback name only when
     * it is non-empty, so otherwise the handler receives a null obj.
     */
    private Map<String, Object> openUserCentrics(Map<String, Object> params) {
        final Map<String, Object> response = new HashMap<>();

        String callback = "";

        if (params.containsKey(OPEN_USERCENTRICS_CALLBACK)) {
            callback = convertToString(params.get(OPEN_USERCENTRICS_CALLBACK), "");
        }

       final Message message = Message.obtain(mGeneralHandler);
        message.what = 107;

        if (StringUtils.isNotEmpty(callback)) {
            message.obj = callback;
        }

        mGeneralHandler.sendMessage(message);

        return response;
    }

    /**
     * The response depends only on whether the closeKeyboard param is non-empty: "action" if it
     * is, "error" "400" if not. Message 106 is posted in both cases.
     */
    private Map<String, Object> closeKeyboard(Map<String, Object> params) {
        final Map<String, Object> response = new HashMap<>();

        if (StringUtils.isNotEmpty(convertToString(params.get("closeKeyboard")))) {
            response.put("action", "close_keyboard");
        } else {
            response.put("error", String.valueOf(400));
        }
        final Message message = Message.obtain(mGeneralHandler);
        message.what = 106;
        mGeneralHandler.sendMessage(message);

        return response;
    }

    /**
     * Reads the first clip item as plain text. An absent clip and a clip with zero items both give
     * error NO_TEXT, and a clip without a text/plain MIME type gives NO_PLAIN_TEXT.
     */
    private Map<String, Object> readFromClipboard(Map<String, Object> params) {
        final Map<String, Object> response = new HashMap<>();
        // The cast requires mGeneralHandler.mContext to be an Activity. Any other Context throws
        // ClassCastException here.
        ClipboardManager clipboard = (ClipboardManager) ((Activity)mGeneralHandler.mContext).getSystemService(mGeneralHandler.mContext.CLIPBOARD_SERVICE);

        if (!clipboard.hasPrimaryClip()) {
            response.put("error", "NO_TEXT");
        } else if (!(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
            response.put("error", "NO_PLAIN_TEXT");
        } else if (clipboard.getPrimaryClip().getItemCount() > 0) {
            response.put(READ_FROM_CLIPBOARD_TEXT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        } else {
            response.put("error", "NO_TEXT");
        }

        return response;
    }


    /**
     * Replaces the primary clip with the given text, using the label "jsbridge". A missing text
     * key or a non-String value gives the missing-parameter response.
     */
    private Map<String, Object> saveToClipBoard(Map<String, Object> params) {
        if (!params.containsKey(SAVE_TO_CLIPBOARD_TEXT) || !(params.get(SAVE_TO_CLIPBOARD_TEXT) instanceof String)) {
            return getResponseMissingParameter();
        }

        ClipboardManager clipboard = (ClipboardManager) ((Activity)mGeneralHandler.mContext).getSystemService(mGeneralHandler.mContext.CLIPBOARD_SERVICE);
        ClipData clip =  ClipData.newPlainText("jsbridge", (String)params.get(SAVE_TO_CLIPBOARD_TEXT));
        clipboard.setPrimaryClip(clip);

        return getResponseSuccessful();
    }

    /**
     * Sends a GET request to a url that passes isValidUrl; a failing url gives the generic error.
     * If a String callback is given, the call is enqueued, success is returned at once, and the
     * result goes to JavaScriptDispatcher later. Without a callback, the call blocks the calling
     * thread until it answers or times out.
     */
    private Map<String, Object> sendCustomGET(Map<String, Object> params) {
        Map<String, Object> response = new HashMap<>();

        if (params.containsKey(CUSTOM_REQUEST_URL)) {
            final String url = convertToString(params.get(CUSTOM_REQUEST_URL));

            if(!isValidUrl(url)) {
                return getGenericErrorResponse();
            }

            final Request.Builder requestBuilder = new Request.Builder().url(url);

            if (params.containsKey(CUSTOM_REQUEST_HEADERS) && (params.get(CUSTOM_REQUEST_HEADERS) instanceof Map)) {
                // Headers.of builds the header set from the map. requestBuilder.headers then
                // replaces any headers already on the builder rather than adding to them.
                Headers headers = Headers.of((Map) params.get(CUSTOM_REQUEST_HEADERS));
                if (headers != null && headers.size() > 0) {
                    requestBuilder.headers(headers);
                }
            }

            final Request request = requestBuilder.get().build();

            Call call = null;

            // Redirects are turned off only when redirectEnabled is present and converts to false.
            // An absent key, or a value that falls back to the default true, uses the following
            // client.
            if (params.containsKey(CUSTOM_REQUEST_REDIRECT_ENABLED) && !convertToBoolean(params.get(CUSTOM_REQUEST_REDIRECT_ENABLED), true)) {
                call = okHttpClientRedirectDisabled.newCall(request);
            } else {
                call = okHttpClientRedirectEnabled.newCall(request);
            }

            if (params.containsKey(CUSTOM_REQUEST_CALLBACK) && (params.get(CUSTOM_REQUEST_CALLBACK) instanceof String)) {
                final String callback = convertToString(params.get(CUSTOM_REQUEST_CALLBACK));
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        SystemCommands.getTag();
                        e.getMessage();

                        if(JavaScriptDispatcher.getInstance() != null) {
                            JavaScriptDispatcher.getInstance().dispatchCustomRequestResponseDataCallback(callback, "", 400, "");
                        }
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        SystemCommands.getTag();
                        final String responseBody = (response.body() != null ? response.body().string() : "");

                        String jsonHeader = "";

                        // Response headers are flattened into one JSON object. For a repeated
                        // name, such as two Set-Cookie lines, put overwrites, so only the last
                        // value is kept. With no headers, the string stays empty instead of "{}".
                        if(response.headers().size() > 0) {
                            final JSONObject headers = new JSONObject();
                            for (Pair<? extends String, ? extends String> header : response.headers()) {
                                try {
                                    headers.put(header.getFirst(), header.getSecond());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    SystemCommands.getTag();
                                    e.getMessage();
                                }
                            }

                            jsonHeader = headers.toString();
                        }

                        if(JavaScriptDispatcher.getInstance() != null) {
                            JavaScriptDispatcher.getInstance().dispatchCustomRequestResponseDataCallback(callback, responseBody, response.code(), jsonHeader);
                        }
                    }
                });

                response = getResponseSuccessful();

            } else {
                try {
                    final okhttp3.Response resp = call.execute();
                    final boolean sucessful = resp.isSuccessful();

                    // On a reply, status is the code as a String, for example "404". In the
                    // IOException branch below it is the Integer 400, so the page receives
                    // different types.
                    response.put("status", String.valueOf(resp.code()));
                    response.put("content", (resp.body() != null ? resp.body().string() : ""));
                } catch (IOException e) {
                    e.printStackTrace();
                    response.put("status", 400);
                    response.put("content", "");
                }
            }
        } else {
            response = getResponseMissingParameter();
        }

        return response;
    }

    /**
     * Sends a POST request with optional headers and a body built from the body map. Callback
     * handling and the response shape match sendCustomGET, but this method always uses the
     * redirect-following client.
     */
    private Map<String, Object> sendCustomPOST(Map<String, Object> params) {
        Map<String, Object> response = new HashMap<>();

        if (params.containsKey(CUSTOM_REQUEST_URL)) {
            final String url = convertToString(params.get(CUSTOM_REQUEST_URL));
            final Request.Builder requestBuilder = new Request.Builder().url(url);

            if (params.containsKey(CUSTOM_REQUEST_HEADERS) && (params.get(CUSTOM_REQUEST_HEADERS) instanceof Map)) {
                Headers headers = Headers.of((Map) params.get(CUSTOM_REQUEST_HEADERS));
                if (headers != null && headers.size() > 0) {
                    requestBuilder.headers(headers);
                }
            }

            // This is the default when there is no body map or it is not a Map: zero bytes with no
            // media type.
            RequestBody requestBody = RequestBody.create(new byte[]{}, null);


            if (params.containsKey(CUSTOM_REQUEST_BODY) && (params.get(CUSTOM_REQUEST_BODY) instanceof Map)) {
                final Map<String, Object> bodyData = ((Map<String, Object>) params.get(CUSTOM_REQUEST_BODY));
                // A missing contentType falls back to json. The comparison ignores case, so "JSON"
                // also selects the JSON body.
                final String contenttype = convertToString(params.get(CUSTOM_REQUEST_CONTENT_TYPE), CUSTOM_REQUEST_CONTENT_TYPE_JSON);

                if (StringUtils.equalsIgnoreCase(contenttype, CUSTOM_REQUEST_CONTENT_TYPE_JSON)) {
                    requestBody = RequestBody.create(JSONUtils.mapToJSON(bodyData), MediaType.parse("application/json"));
                } else if (StringUtils.equalsIgnoreCase(contenttype, CUSTOM_REQUEST_CONTENT_TYPE_FORM_URLENCODED)) {
                    // Each form value goes through convertToString, and fields are added in the
                    // map's iteration order. An empty map yields an empty form body.
                    final FormBody.Builder formBodyBuilder = new FormBody.Builder();

                    if (bodyData != null && bodyData.size() > 0) {
                        for (String key : bodyData.keySet()) {
                            formBodyBuilder.add(key, convertToString(bodyData.get(key)));
                        }
                    }

                    requestBody = formBodyBuilder.build();
                } else {
                    // An unknown contentType returns wrong-type before any request is built or
                    // sent.
                    return getResponseWrongParameterType();
                }
            }

            final Request request = requestBuilder.post(requestBody).build();

            Call call = okHttpClientRedirectEnabled.newCall(request);

            if (params.containsKey(CUSTOM_REQUEST_CALLBACK) && (params.get(CUSTOM_REQUEST_CALLBACK) instanceof String)) {
                final String callback = convertToString(params.get(CUSTOM_REQUEST_CALLBACK));
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        SystemCommands.getTag();
                        e.getMessage();

                        if(JavaScriptDispatcher.getInstance() != null) {
                            JavaScriptDispatcher.getInstance().dispatchCustomRequestResponseDataCallback(callback, "", 400, "");
                        }
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        SystemCommands.getTag();
                        final String responseBody = (response.body() != null ? response.body().string() : "");

                        String jsonHeader = "";

                        if(response.headers().size() > 0) {
                            final JSONObject headers = new JSONObject();
                            for (Pair<? extends String, ? extends String> header : response.headers()) {
                                try {
                                    headers.put(header.getFirst(), header.getSecond());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    SystemCommands.getTag();
                                    e.getMessage();
                                }
                            }

                            jsonHeader = headers.toString();
                        }

                        if(JavaScriptDispatcher.getInstance() != null) {
                            JavaScriptDispatcher.getInstance().dispatchCustomRequestResponseDataCallback(callback, responseBody, response.code(), jsonHeader);
                        }
                    }
                });

                response = getResponseSuccessful();

            } else {
                try {
                    final okhttp3.Response resp = call.execute();
                    final boolean sucessful = resp.isSuccessful();

                    response.put("status", String.valueOf(resp.code()));
                    response.put("content", ((resp.body() != null ? resp.body().string() : "")));
                } catch (IOException e) {
                    e.printStackTrace();
                    response.put("status", 400);
                    response.put("content", "");
                }
            }
        } else {
            response = getResponseMissingParameter();
        }

        return response;
    }

    /**
     * Signs the payload string with an HMAC key taken from a string resource and returns the
     * compact token under the payload key. A resource id of zero or below means no key is set up,
     * and it gives the missing-parameter response.
     */
    private Map<String, Object> createJWT(Map<String, Object> params) {
        final Map<String, Object> response = new HashMap<>();

        if(!params.containsKey(JWT_KEY_PAYLOAD) || Application.getResourceHelper().getJWTKeyResource() <= 0) {
            return getResponseMissingParameter();
        }

        final String key = mGeneralHandler.mContext.getString(Application.getResourceHelper().getJWTKeyResource());
        final String encodingData = convertToString(params.get(JWT_KEY_PAYLOAD));

        // Keys.hmacShaKeyFor needs at least 32 key bytes and throws for a shorter key. The
        // resource string length in UTF-8 bytes therefore decides whether signing can work.
        SecretKey secretKey = Keys.hmacShaKeyFor(key.getBytes(StandardCharsets.UTF_8));

        // setPayload puts the given string into the token as it is, without parsing it into
        // claims. The page must therefore pass the exact JSON text it wants signed.
        String jwt = Jwts.builder().setHeaderParam("alg", "HS256")
                .setHeaderParam("typ", "JWT")
                .setPayload(encodingData)
                .signWith(secretKey).compact();

        response.put(JWT_KEY_PAYLOAD, jwt);

        return response;
    }

    /**
     * Returns BatteryHelper's map as the response, with no keys added or changed.
     */
    private Map<String, Object> getBatteryAndDataSaverSettings(Map<String, Object> params) {
        return BatteryHelper.getEnergyAndDataSavingsStatus(mGeneralHandler.mContext);
    }

    /**
     * Opens this app's details screen in system settings. If no activity resolves that intent, or
     * starting it throws ActivityNotFoundException, it opens the general settings screen instead.
     * Success is returned in every path.
     */
    private Map<String, Object> openAppSettings(Map<String, Object> params) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + mGeneralHandler.mContext.getPackageName());
        intent.setData(uri);

        if (intent.resolveActivity(mGeneralHandler.mContext.getPackageManager()) != null) {
            try {
                mGeneralHandler.mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                mGeneralHandler.mContext.startActivity(settingsIntent);
            }
        } else {
            Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
            mGeneralHandler.mContext.startActivity(settingsIntent);
        }


        return getResponseSuccessful();
    }

    /**
     * Posts the empty message 109 and returns the empty response.
     */
    private Map<String, Object> sendStoreReview(Map<String, Object> params) {
        mGeneralHandler.sendEmptyMessage(109);

        return getEmptyResponse();
    }

    /**
     * Marks the JavaScriptDispatcher instance as ready when one exists. It returns an empty map
     * either way.
     */
    private Map<String, Object> domIsReady(Map<String, Object> params) {
        if(JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().setReady();
        }

        return new HashMap<>();
    }

    /**
     * The command is lowercased before matching, so "OpenBrowser" reaches openBrowser. An
     * unmatched name returns the not-found response at once, without going through the shared
     * return.
     */
    @Override
    public Map<String, Object> handleSubCommand(String command, Map<String, Object> params) {
        Map<String, Object> response;

        switch (command.toLowerCase()) {
            case WEBBRIDGE_COMMAND_SYSTEM_OPEN_BROWSER:
                response = openBrowser(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_OPEN_APP_BROWSER:
                response = openAppBrowser(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_CLOSE_APP_BROWSER:
                response = closeAppBrowser(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_CREATE_JWT:
                response = createJWT(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_GET_SYSTEM_THEME:
                response = getSystemTheme(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_SHARE_SHEET:
                response = shareSheet(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_SHOW_DIALOG:
            case WEBBRIDGE_COMMAND_SYSTEM_ALERT:
                response = showDialog(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_GET_WEBVIEW_USER_AGENT:
                response = getUserAgent(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_GET_APP_BROWSER_USER_AGENT:
                response = getAppBrowserUserAgent(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_OPEN_NATIVE_VIEW:
                response = showNativeView(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_EXIT:
                response = exitApp(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_OPEN_USERCENTRICS:
                response = openUserCentrics(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_GET_INIT:
                response = getInit(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_GET_NETWORK_STATUS:
                response = getNetworkStatus(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_OPEN_VIEW:
                response = openAppView(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_SEND_PRINT_JOB:
                response = sendPrintJob(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_READ_FROM_CLIPBOARD:
                response = readFromClipboard(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_SAVE_TO_CLIPBOARD:
                response = saveToClipBoard(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_SEND_CUSTOM_GET:
                response = sendCustomGET(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_SEND_CUSTOM_POST:
                response = sendCustomPOST(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_GET_BATTERY_DATA_SAVER_SETTINGS:
                response = getBatteryAndDataSaverSettings(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_OPEN_APP_SETTINGS:
                response = openAppSettings(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_CLOSE_KEYBOARD:
                response = closeKeyboard(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_SEND_STORE_REVIEW:
                response = sendStoreReview(params);
                break;
            case WEBBRIDGE_COMMAND_SYSTEM_DOM_IS_READY:
                response = domIsReady(params);
                break;
            default:
                return getResponseNotFound(command);
        }

        return response;
    }

    /**
     * Gives the anonymous OkHttp callbacks in this class access to TAG.
     */
    static String getTag() {
        return TAG;
    }
}
