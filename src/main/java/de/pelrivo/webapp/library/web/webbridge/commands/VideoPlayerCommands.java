/*
 * Routes webbridge player subcommands to a handler for each and returns a response map. A
 * "getstate" request copies the shared PlayerBroker state when the Player singleton is in video
 * mode. A "play" request checks the URL, copies the parameters it knows into a Bundle and posts
 * that Bundle as a Message to the inherited mPlayerHandler, so playback starts later on that
 * handler's looper. Both put an "error" entry of "400" in the response when their condition fails,
 * and any other command name gets the inherited not-found response.
 */
package de.pelrivo.webapp.library.web.webbridge.commands;

import android.os.Bundle;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.GsonBuilder;

import de.pelrivo.webapp.library.player.Player;
import de.pelrivo.webapp.library.player.PlayerBroker;
import de.pelrivo.webapp.library.utils.PlaylistMediaItem;
import de.pelrivo.webapp.library.web.webbridge.util.JSONUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class VideoPlayerCommands extends SubCommandInterface {
	private static final String WEBBRIDGE_COMMAND_PLAYER_PLAY = "play";
	private static final String WEBBRIDGE_COMMAND_PLAYER_GET_STATE  = "getstate";
	private static final String WEBBRIDGE_COMMAND_PLAYER_PAUSE  = "pause";
	private static final String WEBBRIDGE_COMMAND_PLAYER_STOP  = "stop";
	
	/**
	 * The same constants serve as keys both in the incoming params map and in the outgoing Bundle.
	 */
	public static final String VIDEOPLAYER_PLAY_TAG = "tag";
	public static final String VIDEOPLAYER_PLAY_PLAYLIST = "playlist";
	public static final String VIDEOPLAYER_PLAY_URL = "url";
	public static final String VIDEOPLAYER_PLAY_POS = "pos";
	public static final String VIDEOPLAYER_PLAY_SUBTITLE = "subtitle";
	public static final String VIDEOPLAYER_PLAY_TRACKING_TITLE = "trackingTitle";
	public static final String PLAYER_PLAY_MATOMO_PARAMS = "matomoParameter";
	public static final String VIDEOPLAYER_PLAY_TRACKING_IVW_CATEGORY = "trackingIVWCategory";
	public static final String VIDEOPLAYER_PLAY_META_TITLE = "metaTitle";

	@Override
	public @Nullable Map<String, Object> handleSubCommand(
			@NonNull final String command,
			@Nullable final Map<String, Object> params) {
		// Matching ignores case because the command is lowercased first, so "GetState" and
		// "getstate" both reach getState.
		switch (command.toLowerCase()) {
			case WEBBRIDGE_COMMAND_PLAYER_GET_STATE:
				return this.getState(params);
			case WEBBRIDGE_COMMAND_PLAYER_PLAY:
				return this.play(params);
		
			default:
				return getResponseNotFound(command);
        }
    }

    /**
     * Copies the broker's state entries into a new map, so later changes to the response leave the
     * broker's own map untouched.
     */
    private @NonNull Map<String, Object> getState(@Nullable final Map<String, Object> params) {
		Player player = Player.getInstance();
		Map<String, Object> response = new HashMap<>();
        if(player.isVideo()) {
			PlayerBroker pb = PlayerBroker.getInstance();
			response.putAll(pb.getState());
		} else {
			// String.valueOf turns the status constant into the text "400", the same error value
			// that play uses.
			response.put("error", String.valueOf(HttpURLConnection.HTTP_BAD_REQUEST));
		}
		return response;
    }
	/**
	 * The response only confirms the request with action "play", and playback begins when the
	 * handler processes the message. A missing, empty or invalid url means no message is sent at
	 * all.
	 */
	private @NonNull Map<String, Object> play(@Nullable final Map<String, Object> params) {
		Map<String, Object> response = new HashMap<>();
		String url = convertToString(params.get(VIDEOPLAYER_PLAY_URL));
		if (StringUtils.isNotEmpty(url) && isValidUrl(url)) {
			response.put("action", "play");
			// Message.obtain takes a pooled message that already has mPlayerHandler set as its
			// target.
			Message msg = Message.obtain(mPlayerHandler);
			msg.what = 7;
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			if (StringUtils.isNotEmpty(convertToString(params.get(VIDEOPLAYER_PLAY_TRACKING_TITLE)))) {
				bundle.putString("trackingTitle", convertToString(params.get(VIDEOPLAYER_PLAY_TRACKING_TITLE)));
			}
			// Only String values are copied, so a value of any other type under these keys is left
			// out of the Bundle without notice.
			if (params.containsKey(VIDEOPLAYER_PLAY_TAG) && params.get(VIDEOPLAYER_PLAY_TAG) instanceof String) {
				bundle.putString(VIDEOPLAYER_PLAY_TAG, (String) (params.get(VIDEOPLAYER_PLAY_TAG)));
			}
			if (params.containsKey(VIDEOPLAYER_PLAY_TRACKING_TITLE) && params.get(VIDEOPLAYER_PLAY_TRACKING_TITLE) instanceof String) {
				bundle.putString(VIDEOPLAYER_PLAY_TRACKING_TITLE, (String) (params.get(VIDEOPLAYER_PLAY_TRACKING_TITLE)));
			}
			if (params.containsKey(VIDEOPLAYER_PLAY_META_TITLE) && params.get(VIDEOPLAYER_PLAY_META_TITLE) instanceof String) {
				bundle.putString(VIDEOPLAYER_PLAY_META_TITLE, (String) (params.get(VIDEOPLAYER_PLAY_META_TITLE)));
			}
			if (params.containsKey(VIDEOPLAYER_PLAY_TRACKING_IVW_CATEGORY) && params.get(VIDEOPLAYER_PLAY_TRACKING_IVW_CATEGORY) instanceof String) {
				bundle.putString(VIDEOPLAYER_PLAY_TRACKING_IVW_CATEGORY, (String) (params.get(VIDEOPLAYER_PLAY_TRACKING_IVW_CATEGORY)));
			}
			if (params.containsKey(VIDEOPLAYER_PLAY_TRACKING_IVW_CATEGORY) && params.get(VIDEOPLAYER_PLAY_TRACKING_IVW_CATEGORY) instanceof String) {
				bundle.putString(VIDEOPLAYER_PLAY_TRACKING_IVW_CATEGORY, (String) (params.get(VIDEOPLAYER_PLAY_TRACKING_IVW_CATEGORY)));
			}
			// The Matomo parameters arrive as a nested map and are turned into a JSON string,
			// because the Bundle carries them as a string.
			if (params.containsKey(PLAYER_PLAY_MATOMO_PARAMS) && params.get(PLAYER_PLAY_MATOMO_PARAMS) instanceof Map) {
				bundle.putString(PLAYER_PLAY_MATOMO_PARAMS, JSONUtils.mapToJSON((Map<String, Object>) (params.get(PLAYER_PLAY_MATOMO_PARAMS))));
			}
			// Marks the request as video for the receiving handler, and this command always sets
			// the flag to true.
			bundle.putBoolean("isVideo", true);
			// handler 7 reads the playlist (PlaylistMediaItem list) and the subtitle URL
			if (params.get(VIDEOPLAYER_PLAY_PLAYLIST) instanceof List) {
				ArrayList<PlaylistMediaItem> playlist = new ArrayList<>();
				// Each element is cast to a map, written out as JSON and parsed back into a
				// PlaylistMediaItem, so only fields marked with @Expose are filled. An element
				// that is not an object makes the cast throw.
				for (Object item : (List<Object>) params.get(VIDEOPLAYER_PLAY_PLAYLIST)) {
					playlist.add(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(JSONUtils.mapToJSON((Map<String, Object>) item), PlaylistMediaItem.class));
				}
				bundle.putSerializable(VIDEOPLAYER_PLAY_PLAYLIST, playlist);
			}
			if (params.get(VIDEOPLAYER_PLAY_SUBTITLE) instanceof String) {
				bundle.putString(VIDEOPLAYER_PLAY_SUBTITLE, (String) params.get(VIDEOPLAYER_PLAY_SUBTITLE));
			}
			// The Bundle has to be attached before sending, since the handler may process the
			// message as soon as it is queued.
			msg.setData(bundle);
			mPlayerHandler.sendMessage(msg);
		} else {
			response.put("error", String.valueOf(HttpURLConnection.HTTP_BAD_REQUEST));
		}
		return response;
	}
}
