/*
 * Picks the stream URL for car playback from a map of stream options. Keys are tried in a fixed
 * priority, and the first whose value is a String that is neither empty nor "false" in any letter
 * case wins. composeStreamUrlWithAggregator puts two "_v2" keys in front of that list when the
 * module settings carry an aggregator value, and substitutes that value for the placeholder in the
 * chosen URL. Without that setting it delegates to composeStreamUrl. Both return "" rather than
 * null when no key qualifies.
 */
package de.pelrivo.webapp.library.utils;

import de.pelrivo.webapp.library.web.webbridge.commands.SubCommandInterface;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AutoUtils {
    public static final String AGGREGATOR_PLACEHOLDER = "<AGGREGATOR>";
    public static final String AUTO_STREAM_AGGREGATOR_KEY = "aggregator_stream_androidauto";

    public static String composeStreamUrl(Map<String, Object> streamOptions) {
        String streamUrl = null;
        if (streamOptions.containsKey("mp3lq") &&
                streamOptions.get("mp3lq") instanceof String &&
                StringUtils.isNotEmpty(
                        SubCommandInterface.convertToString(streamOptions.get("mp3lq"))) &&
                !StringUtils.equalsIgnoreCase(
                        SubCommandInterface.convertToString(
                                streamOptions.get("mp3lq")), "false")) {
            streamUrl = (String) streamOptions.get("mp3lq");
        } else if (streamOptions.containsKey("mp3hq") &&
                streamOptions.get("mp3hq") instanceof String &&
                StringUtils.isNotEmpty(
                        SubCommandInterface.convertToString(streamOptions.get("mp3hq"))) &&
                !StringUtils.equalsIgnoreCase(
                        SubCommandInterface.convertToString(
                                streamOptions.get("mp3hq")), "false")) {
            streamUrl = (String) streamOptions.get("mp3hq");
        } else if (streamOptions.containsKey("mp3_fallback") &&
                streamOptions.get("mp3_fallback") instanceof String &&
                StringUtils.isNotEmpty(
                        SubCommandInterface.convertToString(streamOptions.get("mp3_fallback"))) &&
                !StringUtils.equalsIgnoreCase(
                        SubCommandInterface.convertToString(
                                streamOptions.get("mp3_fallback")), "false")) {
            streamUrl = (String) streamOptions.get("mp3_fallback");
        }

        if (streamUrl == null) {
            streamUrl = "";
        }
        return streamUrl;
    }

    public static String composeStreamUrlWithAggregator(Map<String, Object> streamOptions, Map<String, String> moduleSettings) {

        // A null or empty settings map, or one without the aggregator key, takes the plain path,
        // so no placeholder is replaced.
        if (null == moduleSettings ||
                moduleSettings.isEmpty() ||
                !moduleSettings.containsKey(AUTO_STREAM_AGGREGATOR_KEY)) {
            return composeStreamUrl(streamOptions);
        }

        String streamUrl = null;
        // Priority here is mp3lq_v2, mp3hq_v2, mp3lq, mp3hq, mp3_fallback, with the same
        // qualifying test for each key.
        if (streamOptions.containsKey("mp3lq_v2") &&
                streamOptions.get("mp3lq_v2") instanceof String &&
                StringUtils.isNotEmpty(
                        SubCommandInterface.convertToString(streamOptions.get("mp3lq_v2"))) &&
                !StringUtils.equalsIgnoreCase(
                        SubCommandInterface.convertToString(
                                streamOptions.get("mp3lq_v2")), "false")) {
            streamUrl = (String) streamOptions.get("mp3lq_v2");
        } else if (streamOptions.containsKey("mp3hq_v2") &&
                streamOptions.get("mp3hq_v2") instanceof String &&
                StringUtils.isNotEmpty(
                        SubCommandInterface.convertToString(streamOptions.get("mp3hq_v2"))) &&
                !StringUtils.equalsIgnoreCase(
                        SubCommandInterface.convertToString(
                                streamOptions.get("mp3hq_v2")), "false")) {
            streamUrl = (String) streamOptions.get("mp3hq_v2");
        } else if (streamOptions.containsKey("mp3lq") &&
                streamOptions.get("mp3lq") instanceof String &&
                StringUtils.isNotEmpty(
                        SubCommandInterface.convertToString(streamOptions.get("mp3lq"))) &&
                !StringUtils.equalsIgnoreCase(
                        SubCommandInterface.convertToString(
                                streamOptions.get("mp3lq")), "false")) {
            streamUrl = (String) streamOptions.get("mp3lq");
        } else if (streamOptions.containsKey("mp3hq") &&
                streamOptions.get("mp3hq") instanceof String &&
                StringUtils.isNotEmpty(
                        SubCommandInterface.convertToString(streamOptions.get("mp3hq"))) &&
                !StringUtils.equalsIgnoreCase(
                        SubCommandInterface.convertToString(
                                streamOptions.get("mp3hq")), "false")) {
            streamUrl = (String) streamOptions.get("mp3hq");
        } else if (streamOptions.containsKey("mp3_fallback") &&
                streamOptions.get("mp3_fallback") instanceof String &&
                StringUtils.isNotEmpty(
                        SubCommandInterface.convertToString(streamOptions.get("mp3_fallback"))) &&
                !StringUtils.equalsIgnoreCase(
                        SubCommandInterface.convertToString(
                                streamOptions.get("mp3_fallback")), "false")) {
            streamUrl = (String) streamOptions.get("mp3_fallback");
        }

        if (streamUrl == null) {
            streamUrl = "";
        }

        return StringUtils
                .replace(streamUrl,
                        AGGREGATOR_PLACEHOLDER,
                        moduleSettings.get(AUTO_STREAM_AGGREGATOR_KEY));
    }
}
