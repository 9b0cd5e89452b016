/*
 * Routes bridge requests from the web page to command groups. handleWebBridgeCommand finds the
 * path segment after AppBridge and splits it into <command>.<subcommand>. It then picks a
 * SubCommandInterface implementation by the command name and returns the map that object produces,
 * or an error map. The class is a singleton: init must run before getInstance, which otherwise
 * throws. init stores the player and general handlers that are handed to each command object, and
 * clean empties both handlers' queues and drops the instance.
 */
package de.pelrivo.webapp.library.web.webbridge;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import de.pelrivo.webapp.library.web.webbridge.commands.AdCommands;
import de.pelrivo.webapp.library.web.webbridge.commands.AnalyticsCommands;
import de.pelrivo.webapp.library.web.webbridge.commands.AppCommands;
import de.pelrivo.webapp.library.web.webbridge.commands.BillingCommands;
import de.pelrivo.webapp.library.web.webbridge.commands.DataCommands;
import de.pelrivo.webapp.library.web.webbridge.commands.DeviceCommands;
import de.pelrivo.webapp.library.web.webbridge.commands.DownloadCommands;
import de.pelrivo.webapp.library.web.webbridge.commands.ErrorCommands;
import de.pelrivo.webapp.library.web.webbridge.commands.GameCommands;
import de.pelrivo.webapp.library.web.webbridge.commands.GeoLocationCommands;
import de.pelrivo.webapp.library.web.webbridge.commands.LocalDataCommands;
import de.pelrivo.webapp.library.web.webbridge.commands.MediaCommands;
import de.pelrivo.webapp.library.web.webbridge.commands.NetworkConnectionCommands;
import de.pelrivo.webapp.library.web.webbridge.commands.PlayerCommands;
import de.pelrivo.webapp.library.web.webbridge.commands.PodcastCommands;
import de.pelrivo.webapp.library.web.webbridge.commands.PushCommands;
import de.pelrivo.webapp.library.web.webbridge.commands.SubCommandInterface;
import de.pelrivo.webapp.library.web.webbridge.commands.SystemCommands;
import de.pelrivo.webapp.library.web.webbridge.commands.VideoPlayerCommands;
import de.pelrivo.webapp.library.web.webbridge.handler.GeneralHandler;
import de.pelrivo.webapp.library.web.webbridge.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WebBridgeManager {

    private static final String TAG = "WebBridgeManager";

    /**
     * Command names are matched case-sensitively against the part before the dot, so "Player.play"
     * falls through to ErrorCommands.
     */
    private static final String WEBBRIDGE_COMMAND_MAIN_NETWORK_CONNECTION = "networkconnection";
    private static final String WEBBRIDGE_COMMAND_MAIN_ANALYTICS = "analytics";
    private static final String WEBBRIDGE_COMMAND_MAIN_APP = "app";
    private static final String WEBBRIDGE_COMMAND_MAIN_BILLING = "billing";
    private static final String WEBBRIDGE_COMMAND_MAIN_DATA = "data";
    private static final String WEBBRIDGE_COMMAND_MAIN_DEVICE = "device";
    private static final String WEBBRIDGE_COMMAND_MAIN_DOWNLOAD = "download";
    private static final String WEBBRIDGE_COMMAND_MAIN_GEO_LOCATION = "geo";
    private static final String WEBBRIDGE_COMMAND_MAIN_LOCAL_DATA = "localdata";
    private static final String WEBBRIDGE_COMMAND_MAIN_MEDIA = "media";
    private static final String WEBBRIDGE_COMMAND_GAME = "game";
    private static final String WEBBRIDGE_COMMAND_ADS = "ads";
    private static final String WEBBRIDGE_COMMAND_MAIN_PODCAST = "podcast";
    private static final String WEBBRIDGE_COMMAND_MAIN_PUSH = "push";
    private static final String WEBBRIDGE_COMMAND_MAIN_SYSTEM = "system";
    private static final String WEBBRIDGE_COMMAND_MAIN_PLAYER = "player";
    private static final String WEBBRIDGE_COMMAND_MAIN_VIDEOPLAYER = "videoplayer";

    /**
     * Set by init, replaced on each later init, and reset to null by clean.
     */
    private static WebBridgeManager mInstance;

    /**
     * Handed to each command object together with mGeneralHandler. Both stay null until init sets
     * them.
     */
    private Handler mPlayerHandler = null;

    private GeneralHandler mGeneralHandler = null;

    /**
     * Returns a new command object on every call, so no state carries over between requests. Any
     * unmatched name yields ErrorCommands instead of null, so the caller needs no null check.
     */
    private SubCommandInterface getSubCommands(String command) {

        switch (command) {
            case WEBBRIDGE_COMMAND_MAIN_ANALYTICS:
                return new AnalyticsCommands();
            case WEBBRIDGE_COMMAND_MAIN_DEVICE:
                return new DeviceCommands();
            case WEBBRIDGE_COMMAND_MAIN_LOCAL_DATA:
                return new LocalDataCommands();
            case WEBBRIDGE_COMMAND_MAIN_NETWORK_CONNECTION:
                return new NetworkConnectionCommands();
            case WEBBRIDGE_COMMAND_MAIN_PLAYER:
                return new PlayerCommands();
            case WEBBRIDGE_COMMAND_MAIN_SYSTEM:
                return new SystemCommands();
            case WEBBRIDGE_COMMAND_MAIN_PODCAST:
                return new PodcastCommands();
            case WEBBRIDGE_COMMAND_MAIN_BILLING:
                return new BillingCommands();
            case WEBBRIDGE_COMMAND_ADS:
                return new AdCommands();
            case WEBBRIDGE_COMMAND_MAIN_APP:
                return new AppCommands();
            case WEBBRIDGE_COMMAND_MAIN_GEO_LOCATION:
                return new GeoLocationCommands();
            case WEBBRIDGE_COMMAND_MAIN_DATA:
                return new DataCommands();
            case WEBBRIDGE_COMMAND_GAME:
                return new GameCommands();
            case WEBBRIDGE_COMMAND_MAIN_PUSH:
                return new PushCommands();
            case WEBBRIDGE_COMMAND_MAIN_MEDIA:
                return new MediaCommands();
            case WEBBRIDGE_COMMAND_MAIN_DOWNLOAD:
                return new DownloadCommands();
            case WEBBRIDGE_COMMAND_MAIN_VIDEOPLAYER:
                return new VideoPlayerCommands();
            default:
                return new ErrorCommands();
        }
    }

    /**
     * Throws until init has run, and again after clean.
     */
    public static WebBridgeManager getInstance() {
        if (mInstance == null) {
            throw new UnsupportedOperationException("Instance not initialized");
        }

        return mInstance;
    }

    /**
     * Each call builds a fresh instance and discards any earlier one. Null handlers are accepted,
     * and handleWebBridgeCommand then skips setHandler.
     */
    public static void init(Handler playerHandler, GeneralHandler generalHandler) {
        mInstance = new WebBridgeManager();
        mInstance.mPlayerHandler = playerHandler;
        mInstance.mGeneralHandler = generalHandler;
    }

    /**
     * Expects both handlers to be non-null: removeCallbacksAndMessages(null) drops every pending
     * message and callback of each handler, and a null handler here throws NullPointerException.
     * After this, getInstance throws until init runs again.
     */
    public static void clean() {
        if (mInstance == null) {
            throw new UnsupportedOperationException("Instance not initialized");
        }

        mInstance.mPlayerHandler.removeCallbacksAndMessages(null);
        mInstance.mPlayerHandler = null;

        mInstance.mGeneralHandler.removeCallbacksAndMessages(null);
        mInstance.mGeneralHandler = null;

        mInstance = null;
    }

    public synchronized Map<String, Object> handleWebBridgeCommand(String url,
                                                                   String data) {
        // Stays -1 when no AppBridge segment exists or AppBridge is the last segment; otherwise it
        // is at least 1.
        int commandPosition = -1;

        Map<String, Object> appBridgeDataMap = new HashMap<>();

        try {

            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            // The data is parsed before the path is examined, so a failure here yields the 500
            // error map even when the path is valid.
            Map<String, Object> dataArray = JSONUtils.JSONToMap(data);

            if (path != null) {
                // String.split drops trailing empty strings, so a path ending in "AppBridge/"
                // leaves AppBridge as the last element and finds no command.
                String[] urlPartsArray = path.split("/");
                // the command follows directly after the "AppBridge" path segment
                for (int i = 0; i < urlPartsArray.length; i++) {
                    // The first AppBridge segment wins, in any letter case.
                    if (StringUtils.equalsIgnoreCase(urlPartsArray[i], "AppBridge")) {
                        commandPosition = i + 1;
                        if (commandPosition >= urlPartsArray.length) {
                            commandPosition = -1;
                        }
                        break;
                    }
                }

                if (commandPosition > 0) {
                    String command = urlPartsArray[commandPosition];
                    if (StringUtils.containsIgnoreCase(command, ".")) {
                        // Exactly two non-empty parts are required. "player." splits into one
                        // part, "a.b.c" into three, and ".play" has an empty first part; all three
                        // get the error map.
                        String[] commnds = command.split("\\.");

                        if (commnds.length == 2 && StringUtils.isNotEmpty(commnds[0]) && StringUtils.isNotEmpty(commnds[1])) {
                            SubCommandInterface subCommand = getSubCommands(commnds[0]);
                            // Handlers are set only when both are present; otherwise the command
                            // object runs without them.
                            if (mPlayerHandler != null && mGeneralHandler != null) {
                                subCommand.setHandler(mPlayerHandler, mGeneralHandler);
                            }
                            // The command object's map replaces the empty map and is returned as
                            // it is.
                            appBridgeDataMap = subCommand.handleSubCommand(commnds[1], dataArray);
                        } else {
                            appBridgeDataMap.put("error", String.valueOf(404));
                            appBridgeDataMap.put("msg", "APPBRIDGE SCHEME MUST BE <COMMMAND>.<SUBCOMMAND> -> Found: " + command);
                            // This put replaces "404" under the same key, so the returned map
                            // holds error "123" plus the msg text. Every error branch below ends
                            // the same way.
                            appBridgeDataMap.put("error", "123");
                            Log.i(TAG, appBridgeDataMap.toString());
                        }
                    } else {
                        appBridgeDataMap.put("error", String.valueOf(404));
                        appBridgeDataMap.put("msg", "APPBRIDGE SCHEME MUST BE <COMMMAND>.<SUBCOMMAND> -> Found: " + command);
                        appBridgeDataMap.put("error", "123");
                        Log.i(TAG, appBridgeDataMap.toString());
                    }
                } else {
                    appBridgeDataMap.put("error", String.valueOf(404));
                    appBridgeDataMap.put("msg", "NO COMMAND FOUND FOR " + path);
                    appBridgeDataMap.put("error", "123");
                    Log.i(TAG, appBridgeDataMap.toString());
                }
            } else {
                appBridgeDataMap.put("error", String.valueOf(404));
                appBridgeDataMap.put("msg", "NO COMMAND FOUND - PATH IS NULL");
                appBridgeDataMap.put("error", "123");
                Log.i(TAG, appBridgeDataMap.toString());
            }

        } catch (Exception e) {
            // Any exception from parsing or from the command object ends here, and the 500 is
            // likewise replaced by "123".
            e.printStackTrace();
            appBridgeDataMap.put("error", String.valueOf(500));
            appBridgeDataMap.put("msg", "ERROR WHILE PARSING COMMAND");
            appBridgeDataMap.put("error", "123");
            Log.i(TAG, appBridgeDataMap.toString());
        }

        return appBridgeDataMap;
    }

}
