/*
 * Translates web bridge player commands into actions on the audio player, and returns a map that
 * is sent back as the answer; the command name is matched without regard to case and comes with a
 * map of JSON parameters. Read-only commands copy maps from the PlayerBroker singleton or read
 * AudioManager, TimerManager and the local document store directly. Commands that change playback
 * build an Android Message with a numeric what code, and where needed a Bundle, arg1 or obj, and
 * post it to the inherited mPlayerHandler, so the answer is returned before the player has acted.
 * getBundleForPlayArgs turns a parameter map into the play Bundle used both by play and for each
 * playlist item, and playlist items become PlaylistMediaItem objects by passing that Bundle
 * through JSON and Gson. Errors come back in the answer map, either from the inherited response
 * helpers or as an "error" entry holding the string "400" or "404".
 */
package de.pelrivo.webapp.library.web.webbridge.commands;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.GsonBuilder;
import com.pelrivo.media.library.service.ExoPlayerService;

import de.pelrivo.chromecast.KonsoleCast;
import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.datasources.DocumentStoreManager;
import de.pelrivo.webapp.library.interfaces.advertising.AdswizzInterface;
import de.pelrivo.webapp.library.player.Player;
import de.pelrivo.webapp.library.player.PlayerBroker;
import de.pelrivo.webapp.library.timer.TimerManager;
import de.pelrivo.webapp.library.utils.PlaylistMediaItem;
import de.pelrivo.webapp.library.utils.Utils;
import de.pelrivo.webapp.library.web.jscalls.PlayerState;
import de.pelrivo.webapp.library.web.webbridge.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Relies on SubCommandInterface for mPlayerHandler, mGeneralHandler, the convertTo helpers,
 * isValidUrl and the response builders; the class declares no instance fields of its own, only
 * constants.
 */
public class PlayerCommands extends SubCommandInterface {

    // Mapping Keys for Command CONTROL_AUDIO_PLAYER ---------------------------------------------------------------------------------------------------
    /// Webbridge
    /// ******************* GETTER
    private static final String WEBBRIDGE_COMMAND_PLAYER_GET_CURRENT_PLAYLIST_ITEM = "getcurrentplaylistitem";
    /**
     * Every command name here is compared with the lowercased incoming command in
     * handleSubCommand, so each constant must stay all lowercase or its case can never be reached.
     */
    private static final String WEBBRIDGE_COMMAND_PLAYER_GET_POSITION = "getposition";
    private static final String WEBBRIDGE_COMMAND_PLAYER_GET_PLAYLIST = "getplaylist";
    private static final String WEBBRIDGE_COMMAND_PLAYER_GET_BUFFER_POSITION = "getbufferedposition";
    private static final String WEBBRIDGE_COMMAND_PLAYER_CAN_SEEK = "canseek";
    private static final String WEBBRIDGE_COMMAND_PLAYER_GET_PLAYBACK_SPEED = "getplaybackspeed";
    private static final String WEBBRIDGE_COMMAND_PLAYER_GET_LENGTH = "getlength";
    private static final String WEBBRIDGE_COMMAND_PLAYER_GET_VOLUME = "getvolume";
    private static final String WEBBRIDGE_COMMAND_PLAYER_GET_SLEEPTIMER = "getsleeptimer";
    private static final String WEBBRIDGE_COMMAND_PLAYER_GET_REMEMBERED_STATE = "getrememberedstate";
    private static final String WEBBRIDGE_COMMAND_PLAYER_GET_REMEMBERED_STATE_LIST = "getrememberedstatelist";
    private static final String WEBBRIDGE_COMMAND_PLAYER_GET_STATUS = "getstatus";
    private static final String WEBBRIDGE_COMMAND_PLAYER_GET_STATE = "getstate";

    /// ******************* SETTER
    private static final String WEBBRIDGE_COMMAND_PLAYER_START_SPECIFIC_ITEM = "startspecificplaylistitem";
    private static final String WEBBRIDGE_COMMAND_PLAYER_PLAY_NEXT = "playnext";
    private static final String WEBBRIDGE_COMMAND_PLAYER_PLAY_PREVIOUS = "playprevious";
    private static final String WEBBRIDGE_COMMAND_PLAYER_ADD_TO_PLAYLIST = "addtoplaylist";
    private static final String WEBBRIDGE_COMMAND_PLAYER_CLEAR_PLAYLIST = "clearplaylist";
    private static final String WEBBRIDGE_COMMAND_PLAYER_MOVE_PLAYLIST_ITEM = "moveplaylistitem";
    private static final String WEBBRIDGE_COMMAND_PLAYER_REMOVE_FROM_PLAYLIST = "removefromplaylist";
    private static final String WEBBRIDGE_COMMAND_PLAYER_SHOW_CAST_DIALOG = "showcastdialog";
    private static final String WEBBRIDGE_COMMAND_PLAYER_IS_CONNECTED = "isplayerconnected";
    private static final String WEBBRIDGE_COMMAND_PLAYER_PLAY = "play";
    private static final String WEBBRIDGE_COMMAND_PLAYER_PAUSE = "pause";
    private static final String WEBBRIDGE_COMMAND_PLAYER_STOP = "stop";
    private static final String WEBBRIDGE_COMMAND_PLAYER_SEEK = "seek";
    private static final String WEBBRIDGE_COMMAND_PLAYER_GO_LIVE = "seektolive";
    private static final String WEBBRIDGE_COMMAND_PLAYER_RESUME = "resume";
    private static final String WEBBRIDGE_COMMAND_PLAYER_SET_PLAYBACK_SPEED = "setplaybackspeed";
    private static final String WEBBRIDGE_COMMAND_PLAYER_SET_MAX_BITRATE = "setmaxbitrate";
    private static final String WEBBRIDGE_COMMAND_PLAYER_SET_TIMER = "setsleeptimer";
    private static final String WEBBRIDGE_COMMAND_PLAYER_REMOVE_TIMER = "removesleeptimer";
    private static final String WEBBRIDGE_COMMAND_PLAYER_SET_VOLUME = "setvolume";

    //Player Keys
    public static final String PLAYER_PLAY_URL = "url";
    /**
     * The same strings serve as keys in the client's parameter map and as Bundle keys in
     * getBundleForPlayArgs, so each value is stored in the Bundle under the name the client sent
     * it with.
     */
    public static final String PLAYER_PLAY_META_TITLE = "metaTitle";
    public static final String PLAYER_PLAY_META_ARTIST = "metaArtist";
    public static final String PLAYER_PLAY_META_COVER = "metaCover";
    public static final String PLAYER_PLAY_META_URL = "metaUrl";
    public static final String PLAYER_PLAY_META_URL_TIMESTAMP = "<timestamp>";
    public static final String PLAYER_PLAY_TRACKING_TITLE = "trackingTitle";
    public static final String PLAYER_PLAY_TRACKING_TAG = "tag";
    public static final String PLAYER_PLAY_TRACKING_IVW_CATEGORY = "trackingIVWCategory";
    public static final String PLAYER_PLAY_POSITION = "pos";
    public static final String PLAYER_PLAY_POSITION_DTTS = "posDTTS";
    public static final String PLAYER_PLAY_PLAYBACK_SPEED = "playbackSpeed";
    public static final String PLAYER_PLAY_LENGTH = "length";
    public static final String PLAYER_PLAY_DOWNLOAD_ID = "downloadID";
    public static final String PLAYER_PLAY_QUANTUM_PARAMS = "quantumCastParameter";
    public static final String PLAYER_PLAY_ONEPLUSX_PARAMS = "onePlusXParameter";
    public static final String PLAYER_PLAY_QUANTUM_STREAM_TYPE = "streamType";
    public static final String PLAYER_PLAY_QUANTUM_CHANNEL_NAME = "streamName";
    public static final String PLAYER_PLAY_QUANTUM_CHANNEL_DESC = "desc";
    public static final String PLAYER_PLAY_QUANTUM_CHANNEL_LOGO = "cover";
    public static final String PLAYER_PLAY_QUANTUM_CHANNEL_KEY = "channelKey";
    public static final String PLAYER_PLAY_QUANTUM_PODCAST_TITLE = "podcastTitle";
    public static final String PLAYER_PLAY_QUANTUM_PODCAST_SUB_TITLE = "podcastSubtitle";
    public static final String PLAYER_PLAY_QUANTUM_PODCAST_NAME = "podcastName";
    public static final String PLAYER_PLAY_QUANTUM_PODCAST_COVER_URL = "podcastCoverUrl";
    public static final String PLAYER_PLAY_QUANTUM_PODCAST_ARTIST = "podcastArtist";
    public static final String PLAYER_PLAY_QUANTUM_PODCAST_POS = "podcastPos";
    public static final String PLAYER_PLAY_QUANTUM_PODCAST_DURATION = "podcastDuration";
    public static final String PLAYER_PLAY_QUANTUM_PODCAST_EPISODE_NUMBER = "podcastEpisodeNumber";
    public static final String PLAYER_PLAY_QUANTUM_AOD_TITLE = "aodTitle";
    public static final String PLAYER_PLAY_QUANTUM_AOD_SUBTITLE = "aodSubtitle";
    public static final String PLAYER_PLAY_QUANTUM_AOD_COVER_URL = "aodCover";
    public static final String PLAYER_PLAY_QUANTUM_AOD_DURATION = "aodDuration";
    public static final String PLAYER_PLAY_QUANTUM_AOD_POS = "aodPos";
    public static final String PLAYER_PLAY_QUANTYOO_PARAMS = "quantyooParameter";
    public static final String PLAYER_PLAY_QUANTYOO_URL = "url";
    public static final String PLAYER_PLAY_QUANTYOO_TYPE = "type";
    public static final String PLAYER_PLAY_QUANTYOO_EVENT = "event";
    public static final String PLAYER_PLAY_QUANTYOO_GENRE = "genre";
    public static final String PLAYER_PLAY_QUANTYOO_MEDIA_SERIES_NAME = "media-series-name";
    public static final String PLAYER_PLAY_QUANTYOO_MEDIA_SERIES_EPISODE = "media-series-episode";
    public static final String PLAYER_PLAY_MAX_BITRATE_PARAM = "maxBitrate";
    public static final String PLAYER_PLAY_MATOMO_PARAMS = "matomoParameter";
    public static final String PLAYER_PLAY_MATOMO_CATEGORY = "category";
    public static final String PLAYER_PLAY_MATOMO_VALUE = "value";
    public static final String PLAYER_PLAY_MATOMO_ACTION = "action";
    public static final String PLAYER_PLAY_MATOMO_NAME = "name";

    public static final String PLAYER_PLAY_BONUS_SYSTEM_PARAMS = "bonusSystemParameter";
    public static final String PLAYER_PLAY_BONUS_SYSTEM_PODCAST_ID = "podcastId";
    public static final String PLAYER_PLAY_BONUS_SYSTEM_EPISODE_ID = "episodeId";
    public static final String PLAYER_PLAY_BONUS_SYSTEM_STREAM_KEY = "streamKey";

    /**
     * A boolean flag that getBundleForPlayArgs always writes, defaulting to false when the client
     * leaves it out.
     */
    public static final String PLAYER_PLAY_WITH_ADSWIZZ = "withAdswizz";
    public static final String PLAYER_PLAY_ADSWIZZ_PARAMETER = "adswizzParameter";
    /**
     * Read from the nested map under PLAYER_PLAY_ADSWIZZ_PARAMETER in play(); an empty or missing
     * zone ID keeps the client-side insertion flag off.
     */
    public static final String PLAYER_PLAY_ADSWIZZ_PARAMETER_PRESTREAM_ZONEID = "prestreamZoneId";
    public static final String PLAYER_PLAY_ADSWIZZ_PARAMETER_PRESTREAM_COMPANIONZONE = "prestreamCompanionZoneId";
    public static final String PLAYER_PLAY_ADSWIZZ_PARAMETER_AD_SERVER = "adServer";

    public static final String PLAYER_PLAY_RBB_OFFBOARDING = "rbbOffboarding";
    public static final String PLAYER_PLAY_RBB_OFFBOARDING_PUB_ID = "pubId";

    public static final String PLAYER_PLAY_IS_SEEKABLE = "isSeekable";

    /**
     * Key of the list of item maps that play() turns into PlaylistMediaItem objects; the same
     * string as PLAYER_PLAYLIST_PARAM.
     */
    public static final String PLAYER_PLAY_PLAYLIST = "playlist";
    public static final String PLAYER_HIDE_PREV_NEXT_BUTTONS = "hidePrevNextButtons";

    /**
     * Stored in the play Bundle as a boolean through convertToBoolean.
     */
    public static final String PLAYER_REMEMBER_LAS_POS = "rememberLastPos";

    /**
     * Stored in the play Bundle as an int through convertToInteger.
     */
    public static final String PLAYER_REMEMBER_TIMEOUT = "rememberTimeout";

    /**
     * Never read from the client; play() sets it to true in the Bundle only when all the
     * conditions for client-side ad insertion hold.
     */
    public static final String PLAYER_HANDLE_ADSWIZZ_CLIENT_SIDE_INSERTION = "handleAdswizzClientSideInsertion";

    public static final String PLAYER_PLAYLIST_PARAM = "playlist";
    /**
     * addToPlaylist reads a list of item maps under this key when no single map is given under
     * PLAYER_PLAYLIST_ITEM.
     */
    public static final String PLAYER_PLAYLIST_ITEM_LIST = "itemList";
    public static final String PLAYER_PLAYLIST_ITEM = "item";
    public static final String PLAYER_PLAYLIST_POSITION = "position";
    /**
     * Holds the same string as PLAYER_PLAYLIST_ITEM_LIST; getRememberedStateList reads its list of
     * lookup maps under this key.
     */
    public static final String PLAYER_KEY_REMEMBER_STATE_LIST = "itemList";
    public static final String PLAYER_PLAYLIST_MOVE_ITEM_POSITION = "itemPosition";
    /**
     * movePlaylistItem accepts this position when it is equal to the playlist size, whereas the
     * item position must be strictly below it.
     */
    public static final String PLAYER_PLAYLIST_MOVE_TARGET_POSITION = "targetPosition";

    /**
     * Used both for the fraction that getVolume reports and for the fraction that setVolume
     * accepts.
     */
    public static final String PLAYER_VOLUME_KEY_VOLUME = "volume";
    /**
     * setSleepTimer only accepts values above 60 under this key.
     */
    public static final String PLAYER_TIMER_KEY_LENGTH = "length";


    private static final String TAG = "PlayerCommands";

    /**
     * Dispatches on command.toLowerCase(), so "PlayNext" and "playnext" reach the same handler;
     * command must be non-null. Each branch returns the handler's map unchanged, and an unknown
     * name gets getResponseNotFound with the command as the client sent it, not the lowercased
     * form.
     */
    @Override
    public Map<String, Object> handleSubCommand(String command, Map<String, Object> jsonMap) {
        switch (command.toLowerCase()) {
            case (WEBBRIDGE_COMMAND_PLAYER_PLAY): {
                return play(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_STOP): {
                return stop(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_PAUSE): {
                return pause(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_SEEK): {
                return seek(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_RESUME): {
                return resume(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_GET_CURRENT_PLAYLIST_ITEM): {
                return getCurrentPlaylistItem(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_GET_PLAYLIST): {
                return getPlaylist(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_GET_POSITION): {
                return getPosition(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_GET_BUFFER_POSITION): {
                return getBufferedPosition(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_CAN_SEEK): {
                return canSeek(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_GET_LENGTH): {
                return getLength(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_ADD_TO_PLAYLIST): {
                return addToPlaylist(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_REMOVE_FROM_PLAYLIST): {
                return removeFromPlaylist(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_CLEAR_PLAYLIST): {
                return clearPlaylist(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_MOVE_PLAYLIST_ITEM): {
                return movePlaylistItem(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_PLAY_NEXT): {
                return playNext(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_PLAY_PREVIOUS): {
                return playPrevious(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_START_SPECIFIC_ITEM): {
                return startSpecificPlaylistItem(jsonMap);
            }
            // The only command whose handler does not take the parameter map.
            case (WEBBRIDGE_COMMAND_PLAYER_SHOW_CAST_DIALOG): {
                return showCastDevicesDialog();
            }
            case (WEBBRIDGE_COMMAND_PLAYER_IS_CONNECTED): {
                return isPlayerConnected(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_GET_VOLUME): {
                return getVolume(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_SET_VOLUME): {
                return setVolume(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_SET_TIMER): {
                return setSleepTimer(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_REMOVE_TIMER): {
                return removeSleepTimer(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_GET_SLEEPTIMER): {
                return getSleepTimer(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_GET_REMEMBERED_STATE): {
                return getRememberedState(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_GET_REMEMBERED_STATE_LIST): {
                return getRememberedStateList(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_SET_PLAYBACK_SPEED): {
                return setPlaybackSpeed(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_GET_PLAYBACK_SPEED): {
                return getPlaybackSpeed(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_GO_LIVE): {
                return seekToLive(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_GET_STATUS): {
                return getStatus(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_GET_STATE): {
                return getState(jsonMap);
            }
            case (WEBBRIDGE_COMMAND_PLAYER_SET_MAX_BITRATE): {
                return setMaxBitrate(jsonMap);
            }
            default: {
                return getResponseNotFound(command);
            }
        }
    }

    /**
     * Copies the broker's entries into a fresh HashMap so the answer is a separate map from the
     * one the broker returned; the jsonMap argument is not read. getPosition, getBufferedPosition,
     * canSeek, getLength, getStatus and getPlaybackSpeed follow the same pattern.
     */
    private Map<String, Object> getCurrentPlaylistItem(Map<String, Object> jsonMap) {
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.putAll(PlayerBroker.getInstance().getCurrentPlaylistItem());
        return returnMap;
    }

    private Map<String, Object> getPlaylist(Map<String, Object> jsonMap) {
        Map<String, Object> returnMap = new HashMap<>();
        // -1 stands for "no position given" and selects the whole playlist below.
        int positionParam = -1;
        if (jsonMap.get(PLAYER_PLAYLIST_POSITION) != null) {
            // -1 is also passed to convertToInteger as its default argument, matching the case
            // where the key is absent.
            positionParam = convertToInteger(jsonMap.get(PLAYER_PLAYLIST_POSITION), -1);
        }
        // Example: position 2 returns only the entries of the item at index 2; any negative
        // position, such as -1, returns the whole playlist instead of an error.
        if (positionParam >= 0) {
            Map<String, Object> item = PlayerBroker.getInstance().getPlaylistItemAt(positionParam);
            if (item != null && !item.isEmpty()) {
                returnMap.putAll(item);
            } else {
                // A null or empty item from the broker yields a generic error rather than an empty
                // success map.
                return getGenericErrorResponse();
            }
        } else {
            returnMap.putAll(PlayerBroker.getInstance().getPlayerPlaylist());
        }

        return returnMap;
    }

    private Map<String, Object> getPosition(Map<String, Object> jsonMap) {
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.putAll(PlayerBroker.getInstance().getPlayerPosition());
        return returnMap;
    }

    private Map<String, Object> getBufferedPosition(Map<String, Object> jsonMap) {
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.putAll(PlayerBroker.getInstance().getBufferedPosition());
        return returnMap;
    }

    private Map<String, Object> canSeek(Map<String, Object> jsonMap) {
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.putAll(PlayerBroker.getInstance().canSeek());
        return returnMap;
    }

    private Map<String, Object> getLength(Map<String, Object> jsonMap) {
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.putAll(PlayerBroker.getInstance().getPlayerDuration());
        return returnMap;
    }

    /**
     * Derives a PlayerState from the numeric state plus the buffering, playing and play-when-ready
     * flags. The checks run in order, so idle wins over buffering and buffering wins over playing.
     * Example: state 3 with play-when-ready true, not buffering and not playing yields UNKNOWN, as
     * does any state of 0 or below.
     */
    private PlayerState getPlayerState(Player player) {
        int playerState = player.getPlayerState();
        // state is never reassigned, so every case that none of the early returns matches ends as
        // UNKNOWN.
        PlayerState state = PlayerState.UNKNOWN;
        if (playerState > 0) {
            // 1: idle
            if (playerState == 1) {
                return PlayerState.IDLE;
            }
            if (player.isBuffering()) {
                return PlayerState.BUFFERING;
            }
            if (player.isPlaying()) {
                return PlayerState.PLAYING;
            }
            // 3: ready, but not playing
            if (playerState == 3 && !player.getPlayWhenReady()) {
                return PlayerState.PAUSED;
            }
        }
        return state;
    }

    /**
     * Builds one PlaylistMediaItem per accepted item map and posts them all in a single message,
     * whether the client sent one map under "item" or a list under "itemList". A successful answer
     * is an empty map.
     */
    private Map<String, Object> addToPlaylist(Map<String, Object> jsonMap) {
        // Answer to client
        Map<String, Object> response = new HashMap<>();
        // Message-stuff for Player (11: add playlist item)
        Message msg = Message.obtain(mPlayerHandler);
        msg.what = 11;
        Bundle data = new Bundle();
        // We want an ArrayList anyway, even if an item has been given
        ArrayList<PlaylistMediaItem> playListItems = new ArrayList<>();
        // We can give a position for an item
        // If no position is set, the item will be appended on the playlist
        data.putInt(PLAYER_PLAYLIST_POSITION, (jsonMap.get(PLAYER_PLAYLIST_POSITION) != null ? convertToInteger(jsonMap.get(PLAYER_PLAYLIST_POSITION)) : -1));
        // "item" is checked first; when it holds a map, "itemList" is ignored entirely even if it
        // is present.
        if (jsonMap.get(PLAYER_PLAYLIST_ITEM) instanceof Map) {
            Map<String, Object> itemMap = (Map<String, Object>) jsonMap.get(PLAYER_PLAYLIST_ITEM);
            // Only an URL is mandatory
            String urlString = convertToString(itemMap.get(PLAYER_PLAY_URL));
            // An item without a url ends the command with a generic error before anything is sent,
            // so the player never sees a partial request.
            if (StringUtils.isNotEmpty(urlString)) {
                // Get play-bundle
                Bundle itemBundle = getBundleForPlayArgs(itemMap);

                // Magic happens here: use Gson to chain Bundle => serialized PlaylistMediaItem
                JSONObject jsonItem = Utils.bundleToJSON(itemBundle);
                // excludeFieldsWithoutExposeAnnotation means only the PlaylistMediaItem fields
                // marked @Expose are filled from the JSON form of the Bundle. playBundle is then
                // set by hand so the whole Bundle, including keys with no matching field, travels
                // with the item.
                PlaylistMediaItem playlistMediaItem = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(jsonItem.toString(), PlaylistMediaItem.class);
                playlistMediaItem.playBundle = itemBundle;
                playListItems.add(playlistMediaItem);
            } else {
                return getGenericErrorResponse();
            }
        } else if (jsonMap.get(PLAYER_PLAYLIST_ITEM_LIST) instanceof List) {
            // Entries that are not maps are skipped without error, but a single map without a url
            // fails the whole list and drops the items already built. Example: [itemA, "x", itemB]
            // sends two items; [itemA, {}] sends nothing and returns a generic error.
            List<Object> itemList = (List<Object>) jsonMap.get(PLAYER_PLAYLIST_ITEM_LIST);
            for (Object itemObject : itemList) {
                if (itemObject instanceof Map) {
                    Map<String, Object> itemMap = (Map<String, Object>) itemObject;
                    String urlString = convertToString(itemMap.get(PLAYER_PLAY_URL));
                    if (StringUtils.isNotEmpty(urlString)) {
                        // Get play-bundle
                        Bundle itemBundle = getBundleForPlayArgs(itemMap);

                        // Magic happens here: use Gson to chain Bundle => serialized PlaylistMediaItem
                        JSONObject jsonItem = Utils.bundleToJSON(itemBundle);
                        PlaylistMediaItem playlistMediaItem = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(jsonItem.toString(), PlaylistMediaItem.class);
                        playlistMediaItem.playBundle = itemBundle;
                        playListItems.add(playlistMediaItem);
                    } else {
                        return getGenericErrorResponse();
                    }
                }
            }
        }
        // Also reached when neither key holds a usable value, or when the list holds no maps, in
        // which case an empty list is sent together with the position.
        data.putSerializable(PLAYER_PLAY_PLAYLIST, playListItems);

        // Send message to player service
        msg.setData(data);
        // The answer is returned as soon as the message is queued, so success here means only that
        // the request was handed to the handler.
        mPlayerHandler.sendMessage(msg);
        return response;
    }

    /**
     * Needs both itemPosition and targetPosition. If either is missing the answer is
     * getResponseMissingParameter, values outside the bounds checked below give a generic error,
     * and only a valid pair posts message 14.
     */
    private Map<String, Object> movePlaylistItem(Map<String, Object> jsonMap) {
        // Answer to client
        Map<String, Object> response = new HashMap<>();
        // Message-stuff for Player (14: move playlist item)
        Message msg = Message.obtain(mPlayerHandler);
        msg.what = 14;
        Bundle data = new Bundle();

        // Both parameters (itemPosition + targetPosition) are mandatory!
        if (jsonMap.get(PLAYER_PLAYLIST_MOVE_ITEM_POSITION) != null &&
                jsonMap.get(PLAYER_PLAYLIST_MOVE_TARGET_POSITION) != null) {
            // The size comes from the broker at the time of this call and is the only thing the
            // bounds are checked against.
            int playlistSize = PlayerBroker.getInstance().getPlaylistSize();
            int itemPosition = convertToInteger(jsonMap.get(PLAYER_PLAYLIST_MOVE_ITEM_POSITION));
            int targetPosition = convertToInteger(jsonMap.get(PLAYER_PLAYLIST_MOVE_TARGET_POSITION));
            // Example with 5 items: moving 4 to 5 passes because the target may equal the size, 5
            // to 0 fails, and an empty playlist rejects every move.
            if (playlistSize > 0 && itemPosition < playlistSize && targetPosition <= playlistSize) {
                data.putInt(PLAYER_PLAYLIST_MOVE_ITEM_POSITION, itemPosition);
                data.putInt(PLAYER_PLAYLIST_MOVE_TARGET_POSITION, targetPosition);
                // Send message to player service
                msg.setData(data);
                mPlayerHandler.sendMessage(msg);
            } else {
                return getGenericErrorResponse();
            }
        } else {
            return getResponseMissingParameter();
        }
        return response;
    }

    /**
     * Only requires that a position is present; the converted value is forwarded as it is, with no
     * check against the playlist size.
     */
    private Map<String, Object> removeFromPlaylist(Map<String, Object> jsonMap) {
        // Answer to client
        Map<String, Object> response = new HashMap<>();
        // Message-stuff for Player (12: remove playlist item)
        Message msg = Message.obtain(mPlayerHandler);
        msg.what = 12;
        Bundle data = new Bundle();
        // We have to give a position of the item, which is to be removed
        if (jsonMap.get(PLAYER_PLAYLIST_POSITION) != null) {
            int pos = convertToInteger(jsonMap.get(PLAYER_PLAYLIST_POSITION));
            data.putInt(PLAYER_PLAYLIST_POSITION, pos);
        } else {
            return getResponseMissingParameter();
        }

        // Send message to player service
        msg.setData(data);
        mPlayerHandler.sendMessage(msg);

        return response;
    }

    /**
     * Like playNext and playPrevious below, this posts a bare what code with no Bundle, ignores
     * jsonMap and always answers with an empty map.
     */
    private Map<String, Object> clearPlaylist(Map<String, Object> jsonMap) {
        // Answer to client
        Map<String, Object> response = new HashMap<>();
        // Send message to player service (13: clear playlist)
        mPlayerHandler.sendEmptyMessage(13);

        return response;
    }

    private Map<String, Object> playNext(Map<String, Object> jsonMap) {
        // Answer to client
        Map<String, Object> response = new HashMap<>();
        // Send message to player service (15: next item)
        mPlayerHandler.sendEmptyMessage(15);

        return response;
    }

    private Map<String, Object> playPrevious(Map<String, Object> jsonMap) {
        // Answer to client
        Map<String, Object> response = new HashMap<>();
        // Send message to player service (16: previous item)
        mPlayerHandler.sendEmptyMessage(16);

        return response;
    }

    /**
     * Posts message 17 with the chosen position in a Bundle; the answer is empty on success.
     */
    private Map<String, Object> startSpecificPlaylistItem(Map<String, Object> jsonMap) {
        // Answer to client
        Map<String, Object> response = new HashMap<>();
        // Message-stuff for Player (17: skip to playlist item)
        Message msg = Message.obtain(mPlayerHandler);
        msg.what = 17;
        Bundle data = new Bundle();
        // We have to set the position of the item for starting
        if (jsonMap.get(PLAYER_PLAYLIST_POSITION) != null) {
            // Converted with -1 as the default argument; unlike getPlaylist, a negative result
            // gets no special handling here and is forwarded.
            int skipTo = convertToInteger(jsonMap.get(PLAYER_PLAYLIST_POSITION), -1);
            data.putInt(PLAYER_PLAYLIST_POSITION, skipTo);
            // Send message to player service
            msg.setData(data);
            mPlayerHandler.sendMessage(msg);
        } else {
            // A missing position yields a generic error, whereas removeFromPlaylist answers the
            // same case with getResponseMissingParameter.
            return getGenericErrorResponse();
        }

        return response;

    }

    private Map<String, Object> showCastDevicesDialog() {
        // Answer to client
        Map<String, Object> response = new HashMap<>();
        // When the cast feature is disabled nothing is posted and the answer carries "error" with
        // the string "400"; otherwise the answer is empty.
        if (KonsoleCast.getInstance().isCastFeatureEnabled()) {
            // Send message to main service (10: request cast devices)
            mPlayerHandler.sendEmptyMessage(10);
        } else {
            response.put("error", String.valueOf(400));
        }

        return response;
    }

    /**
     * An empty answer means the player service is bound, and an unbound service adds "error" with
     * the string "404"; the result describes only the moment of the call.
     */
    private Map<String, Object> isPlayerConnected(Map<String, Object> jsonMap) {
        // Answer to client
        Map<String, Object> response = new HashMap<>();
        if (!Player.getInstance().isServiceBound()) {
            response.put("error", String.valueOf(404));
        }

        return response;
    }

    /**
     * Reports the music stream volume as a fraction of its maximum. Example: level 7 of a maximum
     * of 15 gives about 0.467, so the usual range runs from 0.0 to 1.0.
     */
    private Map<String, Object> getVolume(Map<String, Object> params) {
        AudioManager audioManager = (AudioManager) mGeneralHandler.mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        double volume = ((double) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (double) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put(PLAYER_VOLUME_KEY_VOLUME, volume);
        return returnMap;
    }

    private Map<String, Object> setVolume(Map<String, Object> params) {
        // A missing volume key is answered as success without changing the stream volume.
        if (!params.containsKey(PLAYER_VOLUME_KEY_VOLUME)) {
            return getResponseSuccessful();
        }

        // The context comes from the inherited mGeneralHandler; a null AudioManager gives a
        // generic error before any conversion.
        final AudioManager audioManager = (AudioManager) mGeneralHandler.mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return getGenericErrorResponse();
        }

        final double volume = convertToDouble(params.get(PLAYER_VOLUME_KEY_VOLUME));
        // Scales the fraction back to a stream level, cutting off the decimals: 0.5 with a maximum
        // of 15 gives 7.5, stored as 7.
        final int newVolume = (int) (volume * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Math.min caps values above 1.0, so 1.4 times 15 = 21 becomes 15; flags 0 means no volume
        // UI is shown and no sound is played.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                Math.min(newVolume, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)),
                0);

        return getResponseSuccessful();
    }

    /**
     * Accepts a length and posts message 19; the answer is empty on success.
     */
    private Map<String, Object> setSleepTimer(Map<String, Object> params) {
        // Answer to client
        Map<String, Object> response = new HashMap<>();
        int length = convertToInteger(params.get(PLAYER_TIMER_KEY_LENGTH), -1);
        // Only lengths above 60 pass. 60 itself, anything smaller and a missing key, which
        // converts to the default -1, all give a generic error. Example: 61 posts the message and
        // 60 does not.
        if (length > 60) {
            // 19: set sleep timer
            Message msg = Message.obtain(mPlayerHandler);
            msg.what = 19;
            // The length travels in arg1 rather than in a Bundle.
            msg.arg1 = length;
            mPlayerHandler.sendMessage(msg);
        } else {
            return getGenericErrorResponse();
        }

        return response;
    }

    /**
     * Posts message 20 whether or not a timer is active, and always answers with an empty map.
     */
    private Map<String, Object> removeSleepTimer(Map<String, Object> params) {
        // Answer to client
        Map<String, Object> response = new HashMap<>();
        // 20: remove sleep timer
        mPlayerHandler.sendEmptyMessage(20);
        return response;
    }

    private Map<String, Object> getSleepTimer(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>();

        try {
            // Both TimerManager calls get the context from the inherited mGeneralHandler.
            if (TimerManager.getInstance().isPlayerTimerActive(mGeneralHandler.mContext)) {
                long timerTime = TimerManager.getInstance().getTimerFromSharedPrefs(mGeneralHandler.mContext);
                long now = System.currentTimeMillis();
                // Gives the remaining time in seconds as a double. An end time 125500 ms after now
                // gives 125.5, and Math.max keeps an end time that has already passed from going
                // below -1. This branch stores a Double, while the branch below stores the Integer
                // -1.
                result.put("sec", Math.max(-1, (timerTime - now) / 1000d));
            } else {
                result.put("sec", -1);
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return getGenericErrorResponse();
        }
    }

    /**
     * Copies the recognised keys from a client parameter map into a play Bundle, converting each
     * to the type the Bundle stores; keys not listed here are dropped. Nested maps for tracking,
     * ad and offboarding parameters are stored as JSON strings, not as nested Bundles.
     */
    private Bundle getBundleForPlayArgs(Map<String, Object> paramMap) {
        Bundle startParams = new Bundle();

        if (paramMap.containsKey(PlayerCommands.PLAYER_PLAY_URL)) {
            startParams.putString(PLAYER_PLAY_URL, convertToString(paramMap.get(PlayerCommands.PLAYER_PLAY_URL)));
        }

        if (paramMap.containsKey(PlayerCommands.PLAYER_PLAY_DOWNLOAD_ID)) {
            startParams.putString(PLAYER_PLAY_DOWNLOAD_ID, convertToString(paramMap.get(PlayerCommands.PLAYER_PLAY_DOWNLOAD_ID)));
        }

        long dttsPositionMillis;
        // The assignment inside the condition scales posDTTS by 1000 and keeps it only if the
        // result is positive; 0 or a negative value falls through to the plain position. Example:
        // posDTTS 12 stores 12000 under posDTTS and pos is ignored, while posDTTS 0 with pos 90
        // stores 90000 under pos.
        if (paramMap.containsKey(PlayerCommands.PLAYER_PLAY_POSITION_DTTS) && (dttsPositionMillis = convertToLong(paramMap.get(PLAYER_PLAY_POSITION_DTTS)) * 1000) > 0) {
            startParams.putLong(PLAYER_PLAY_POSITION_DTTS, dttsPositionMillis);
        } else if (paramMap.containsKey(PlayerCommands.PLAYER_PLAY_POSITION)) {
            // Scaled by 1000 with no sign check; because of the else-if, the two position keys
            // never both appear in one Bundle.
            startParams.putLong(PLAYER_PLAY_POSITION, (convertToLong(paramMap.get(PlayerCommands.PLAYER_PLAY_POSITION)) * 1000));
        }
        if (paramMap.containsKey(PLAYER_PLAY_META_TITLE)) {
            startParams.putString(PLAYER_PLAY_META_TITLE, convertToString(paramMap.get(PlayerCommands.PLAYER_PLAY_META_TITLE)));
        }
        if (paramMap.containsKey(PLAYER_PLAY_META_ARTIST)) {
            startParams.putString(PLAYER_PLAY_META_ARTIST, convertToString(paramMap.get(PlayerCommands.PLAYER_PLAY_META_ARTIST)));
        }
        if (paramMap.containsKey(PLAYER_PLAY_META_COVER)) {
            startParams.putString(PLAYER_PLAY_META_COVER, convertToString(paramMap.get(PlayerCommands.PLAYER_PLAY_META_COVER)));
        }
        // Only a map value is kept here and in the similar blocks below; a string or any other
        // type under the key is skipped without error.
        if (paramMap.containsKey(PLAYER_PLAY_QUANTYOO_PARAMS) &&
                paramMap.get(PLAYER_PLAY_QUANTYOO_PARAMS) instanceof Map) {
            startParams.putString(PLAYER_PLAY_QUANTYOO_PARAMS, JSONUtils.mapToJSON((Map<String, Object>) paramMap.get(PLAYER_PLAY_QUANTYOO_PARAMS)));
        }

        if (paramMap.containsKey(PLAYER_PLAY_MATOMO_PARAMS) &&
                paramMap.get(PLAYER_PLAY_MATOMO_PARAMS) instanceof Map) {
            startParams.putString(PLAYER_PLAY_MATOMO_PARAMS, JSONUtils.mapToJSON((Map<String, Object>) paramMap.get(PLAYER_PLAY_MATOMO_PARAMS)));
        }

        if (paramMap.containsKey(PLAYER_PLAY_BONUS_SYSTEM_PARAMS)) {
            startParams.putString(PLAYER_PLAY_BONUS_SYSTEM_PARAMS, JSONUtils.mapToJSON((Map<String, Object>) paramMap.get(PLAYER_PLAY_BONUS_SYSTEM_PARAMS)));
        }

        if (paramMap.containsKey(PLAYER_PLAY_QUANTUM_PARAMS) &&
                paramMap.get(PLAYER_PLAY_QUANTUM_PARAMS) instanceof Map) {
            startParams.putString(PLAYER_PLAY_QUANTUM_PARAMS, JSONUtils.mapToJSON((Map<String, Object>) paramMap.get(PLAYER_PLAY_QUANTUM_PARAMS)));
        }

        if (paramMap.containsKey(PLAYER_PLAY_ONEPLUSX_PARAMS) &&
                paramMap.get(PLAYER_PLAY_ONEPLUSX_PARAMS) instanceof Map) {
            startParams.putString(PLAYER_PLAY_ONEPLUSX_PARAMS, JSONUtils.mapToJSON((Map<String, Object>) paramMap.get(PLAYER_PLAY_ONEPLUSX_PARAMS)));
        }

        if (paramMap.containsKey(PLAYER_PLAY_RBB_OFFBOARDING) &&
                paramMap.get(PLAYER_PLAY_RBB_OFFBOARDING) instanceof Map) {
            startParams.putString(PLAYER_PLAY_RBB_OFFBOARDING, JSONUtils.mapToJSON((Map<String, Object>) paramMap.get(PLAYER_PLAY_RBB_OFFBOARDING)));
        }

        // The meta URL is kept only when isValidUrl accepts it; an invalid one is dropped without
        // failing the play request.
        if (paramMap.containsKey(PlayerCommands.PLAYER_PLAY_META_URL) && SubCommandInterface.isValidUrl(SubCommandInterface.convertToString(paramMap.get(PlayerCommands.PLAYER_PLAY_META_URL)))) {
            startParams.putString(PLAYER_PLAY_META_URL, SubCommandInterface.convertToString(paramMap.get(PlayerCommands.PLAYER_PLAY_META_URL)));
        }
        if (paramMap.containsKey(PlayerCommands.PLAYER_PLAY_TRACKING_TITLE)) {
            startParams.putString(PLAYER_PLAY_TRACKING_TITLE, SubCommandInterface.convertToString(paramMap.get(PlayerCommands.PLAYER_PLAY_TRACKING_TITLE)));
        }
        // Booleans here and below go through convertToBoolean, so the Bundle holds a real boolean
        // whatever form the client sent.
        if (paramMap.containsKey(PlayerCommands.PLAYER_REMEMBER_LAS_POS)) {
            startParams.putBoolean(PLAYER_REMEMBER_LAS_POS, SubCommandInterface.convertToBoolean(paramMap.get(PlayerCommands.PLAYER_REMEMBER_LAS_POS)));
        }
        if (paramMap.containsKey(PlayerCommands.PLAYER_PLAY_PLAYBACK_SPEED)) {
            startParams.putFloat(PLAYER_PLAY_PLAYBACK_SPEED, SubCommandInterface.convertToFloat(paramMap.get(PlayerCommands.PLAYER_PLAY_PLAYBACK_SPEED)));
        }
        if (paramMap.containsKey(PlayerCommands.PLAYER_REMEMBER_TIMEOUT)) {
            startParams.putInt(PLAYER_REMEMBER_TIMEOUT, SubCommandInterface.convertToInteger(paramMap.get(PlayerCommands.PLAYER_REMEMBER_TIMEOUT)));
        }
        if (paramMap.containsKey(PlayerCommands.PLAYER_PLAY_TRACKING_TAG)) {
            startParams.putString(PLAYER_PLAY_TRACKING_TAG, SubCommandInterface.convertToString(paramMap.get(PlayerCommands.PLAYER_PLAY_TRACKING_TAG)));
        }
        if (paramMap.containsKey(PlayerCommands.PLAYER_PLAY_TRACKING_IVW_CATEGORY)) {
            startParams.putString(PLAYER_PLAY_TRACKING_IVW_CATEGORY, SubCommandInterface.convertToString(paramMap.get(PlayerCommands.PLAYER_PLAY_TRACKING_IVW_CATEGORY)));
        }
        if (paramMap.containsKey(PlayerCommands.PLAYER_PLAY_IS_SEEKABLE)) {
            startParams.putBoolean(PLAYER_PLAY_IS_SEEKABLE, SubCommandInterface.convertToBoolean(paramMap.get(PlayerCommands.PLAYER_PLAY_IS_SEEKABLE)));
        }
        // withAdswizz is always written, defaulting to false, so every Bundle carries the flag
        // explicitly.
        if (paramMap.containsKey(PlayerCommands.PLAYER_PLAY_WITH_ADSWIZZ)) {
            startParams.putBoolean(PLAYER_PLAY_WITH_ADSWIZZ, SubCommandInterface.convertToBoolean(paramMap.get(PlayerCommands.PLAYER_PLAY_WITH_ADSWIZZ)));
        } else {
            startParams.putBoolean(PLAYER_PLAY_WITH_ADSWIZZ, false);
        }
        if (paramMap.containsKey(PlayerCommands.PLAYER_PLAY_ADSWIZZ_PARAMETER) &&
                paramMap.get(PlayerCommands.PLAYER_PLAY_ADSWIZZ_PARAMETER) instanceof Map) {
            startParams.putString(PLAYER_PLAY_ADSWIZZ_PARAMETER, JSONUtils.mapToJSON((Map<String, Object>) paramMap.get(PlayerCommands.PLAYER_PLAY_ADSWIZZ_PARAMETER)));
        }
        if (paramMap.containsKey(PlayerCommands.PLAYER_PLAY_MAX_BITRATE_PARAM)) {
            // Integer.MIN_VALUE is passed to convertToInteger as the default, the same value
            // setMaxBitrate uses.
            startParams.putInt(PLAYER_PLAY_MAX_BITRATE_PARAM, convertToInteger(paramMap.get(PlayerCommands.PLAYER_PLAY_MAX_BITRATE_PARAM), Integer.MIN_VALUE));
        }
        // Every Bundle built here is marked as audio with a fixed isVideo of false, including each
        // playlist item's Bundle.
        startParams.putBoolean("isVideo", false);

        return startParams;
    }

    /**
     * Starts playback when the client gives a valid URL, or a download ID with no URL. Otherwise
     * it falls back to resume if there is current media or a connected cast device, and answers
     * "error" with the string "400" if there is neither.
     */
    private Map<String, Object> play(Map<String, Object> params) {
        // Answer to client
        Map<String, Object> response = new HashMap<>();

        // Client must provide a valid URL or a download ID
        if ((StringUtils.isNotEmpty(convertToString(params.get(PLAYER_PLAY_URL))) && isValidUrl(convertToString(params.get(PLAYER_PLAY_URL)))) ||
                (StringUtils.isNotEmpty(convertToString(params.get(PLAYER_PLAY_DOWNLOAD_ID))) && StringUtils.isEmpty(convertToString(params.get(PLAYER_PLAY_URL))))) {
            // Example: url "not a url" together with a downloadID fails both halves of the
            // condition, because the second half needs the url to be empty, so the request goes to
            // the resume branch.
            response.put("action", "play");
            // Message-stuff for Player (1: play)
            Message msg = Message.obtain(mPlayerHandler);
            msg.what = 1;

            // The top-level parameters describe the item to start; any playlist is attached to
            // this same Bundle below.
            Bundle startParams = getBundleForPlayArgs(params);

            if (params.containsKey(PLAYER_PLAY_PLAYLIST) &&
                    params.get(PLAYER_PLAY_PLAYLIST) instanceof List) {
                List<Object> itemList = (List<Object>) params.get(PLAYER_PLAY_PLAYLIST);
                // Entries are expected to be maps. Each is converted the same way as in
                // addToPlaylist, but a url is not required for them here.
                if (itemList != null && itemList.size() >= 1) {
                    ArrayList<PlaylistMediaItem> playListItems = new ArrayList<PlaylistMediaItem>();
                    for (Object itemObject : itemList) {
                        Map<String, Object> item = (Map<String, Object>) itemObject;
                        Bundle itemBundle = getBundleForPlayArgs(item);
                        // Magic happens here: use Gson to chain Bundle => serialized PlaylistMediaItem
                        JSONObject jsonItem = Utils.bundleToJSON(itemBundle);
                        PlaylistMediaItem playlistMediaItem = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(jsonItem.toString(), PlaylistMediaItem.class);
                        playlistMediaItem.playBundle = itemBundle;
                        playListItems.add(playlistMediaItem);
                    }
                    // An empty or missing playlist leaves the key out of the Bundle rather than
                    // storing an empty list.
                    startParams.putSerializable(PLAYER_PLAY_PLAYLIST, playListItems);
                }
            }

            // Check for Adswizz
            Map<String, Object> adswizzParams = JSONUtils.JSONToMap(startParams.getString(PLAYER_PLAY_ADSWIZZ_PARAMETER));
            // The ad parameters are read back from the JSON string that getBundleForPlayArgs just
            // stored, so a non-map value sent by the client never reaches this check.
            if (adswizzParams != null && !adswizzParams.isEmpty()) {
                final String adswizzZoneIdPreStream = convertToString(adswizzParams.get(PlayerCommands.PLAYER_PLAY_ADSWIZZ_PARAMETER_PRESTREAM_ZONEID), "");
                final AdswizzInterface adswizz = Application.getInstance().getAdswizz();
                // Client-side insertion is flagged only when all four hold: the client set
                // withAdswizz, the ad interface is enabled, it supports client-side insertion, and
                // a non-empty prestream zone ID was given; otherwise the flag stays out of the
                // Bundle.
                if (startParams.getBoolean(PLAYER_PLAY_WITH_ADSWIZZ) && adswizz.isAdswizzEnabled() &&
                        adswizz.hasClientSideInsertion() && StringUtils.isNotEmpty(adswizzZoneIdPreStream)) {
                    startParams.putBoolean(PlayerCommands.PLAYER_HANDLE_ADSWIZZ_CLIENT_SIDE_INSERTION, true);
                }
            }

            // setData replaces any Bundle on the message, so everything the player needs must
            // already be in startParams at this point.
            msg.setData(startParams);

            // Send message to player service
            mPlayerHandler.sendMessage(msg);
        } else {
            // No URI has been provided! Seems to be a "resume"
            // This is also valid while a cast device is connected, even without current media
            boolean connectedToCast = KonsoleCast.getInstance().isCastDeviceConnected();
            // Either current media infos or a connected cast device is enough to treat the call as
            // a resume, and the answer then says "resume", not "play".
            if (Player.getInstance().getCurrentMediaInfos() != null || connectedToCast) {
                return resume(params);
            } else {
                response.put("error", String.valueOf(400));
                return response;
            }
        }

        return response;
    }

    /**
     * pause, stop, resume and seekToLive each echo their action name in the answer and post a bare
     * code; none of them can fail here.
     */
    private Map<String, Object> pause(Map<String, Object> params) {
        // Answer to client
        Map<String, Object> response = new HashMap<>();
        response.put("action", "pause");
        // Send message to player service (3: pause)
        mPlayerHandler.sendEmptyMessage(3);

        return response;
    }

    private Map<String, Object> stop(Map<String, Object> params) {
        // Answer to client
        Map<String, Object> response = new HashMap<>();
        response.put("action", "stop");
        // Send message to player service (2: stop)
        mPlayerHandler.sendEmptyMessage(2);

        return response;
    }

    /**
     * Also reached from play() when no URL or download ID qualifies, so a play request can answer
     * with the action "resume".
     */
    private Map<String, Object> resume(Map<String, Object> params) {
        // Answer to client
        Map<String, Object> response = new HashMap<>();
        response.put("action", "resume");
        // Send message to player service (4: resume)
        mPlayerHandler.sendEmptyMessage(4);

        return response;
    }

    /**
     * The seek forms are read in a fixed order. toDTTS returns at once and ignores the others;
     * otherwise toTime and relative are each copied into the Bundle when present. A call with none
     * of them still posts message 5 with an empty Bundle and answers without a position.
     */
    private Map<String, Object> seek(Map<String, Object> params) {
        // Answer to client
        Map<String, Object> response = new HashMap<>();
        response.put("action", "seek");
        // Message-stuff for Player (5: seek)
        Message msg = Message.obtain(mPlayerHandler);
        msg.what = 5;
        Bundle data = new Bundle();

        if (params.containsKey("toDTTS")) {
            // Scaled by 1000 like posDTTS in getBundleForPlayArgs; the answer cannot know the
            // resulting position and reports -1 instead.
            long dttsPositionMillis = convertToLong(params.get("toDTTS")) * 1000;
            data.putLong("toDTTS", dttsPositionMillis);
            response.put("position", -1L);
            response.put("message", "Unfortunately, the updated 'position' after seek can't be delivered immediately with this response");

            // Send message to player service
            msg.setData(data);
            mPlayerHandler.sendMessage(msg);

            return response;
        }

        if (params.containsKey("toTime")) {
            data.putInt("toTime", convertToInteger(params.get("toTime")));
            // Echoes toTime as read back from the Bundle, without conversion or bounds.
            response.put("position", data.get("toTime"));
        }

        if (params.containsKey("relative")) {
            data.putInt("relative", convertToInteger(params.get("relative")));
            // When both keys are given, this replaces the toTime position in the answer. Example:
            // a current position of 30 and relative -10 answer 20, with no clamping at 0 or at the
            // length.
            int relativePositionInSeconds = data.getInt("relative");
            int currentPositionInSeconds = (int) PlayerBroker.getInstance().getCurrentPositionInSeconds();
            response.put("position", currentPositionInSeconds + relativePositionInSeconds);
        }

        // Send message to player service
        msg.setData(data);
        mPlayerHandler.sendMessage(msg);

        return response;
    }

    private Map<String, Object> seekToLive(Map<String, Object> params) {
        // Answer to client
        Map<String, Object> response = new HashMap<>();
        response.put("action", "goLive");
        // Send message to player service (22: go live)
        mPlayerHandler.sendEmptyMessage(22);

        return response;
    }

    private Map<String, Object> getState(Map<String, Object> params) {
        Map<String, Object> response = new HashMap<>();

        // The broker's state comes first, so the tag put below overwrites any "tag" entry it may
        // already hold.
        response.putAll(PlayerBroker.getInstance().getState());

        ExoPlayerService.MediaInfos mediaInfos = Player.getInstance().getCurrentMediaInfos();
        // With no current media the tag is simply absent from the answer.
        if (mediaInfos != null) {
            response.put(PLAYER_PLAY_TRACKING_TAG, mediaInfos.getTag());
        }

        return response;
    }

    private Map<String, Object> getStatus(Map<String, Object> params) {
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.putAll(PlayerBroker.getInstance().getStatus());
        return returnMap;
    }

    private Map<String, Object> setPlaybackSpeed(Map<String, Object> params) {
        // Answer to client
        Map<String, Object> response = new HashMap<>();

        // A missing speed answers "error" with the string "400" and posts nothing.
        if (Player.getInstance() == null || !params.containsKey(PLAYER_PLAY_PLAYBACK_SPEED)) {
            response.put("error", String.valueOf(400));
            return response;
        }

        // 18: change playback speed
        Message message = Message.obtain(mPlayerHandler);
        message.what = 18;
        // The speed travels as a boxed Float in obj, not in a Bundle.
        message.obj = convertToFloat(params.get(PLAYER_PLAY_PLAYBACK_SPEED));
        mPlayerHandler.sendMessage(message);

        return response;
    }

    private Map<String, Object> getPlaybackSpeed(Map<String, Object> params) {
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.putAll(PlayerBroker.getInstance().getPlaybackSpeed());
        return returnMap;
    }

    private Map<String, Object> getRememberedState(Map<String, Object> params) {
        // Delegates directly, so a lookup that finds nothing answers with an empty map, not an
        // error.
        return getSingleRememberedState(params);
    }

    private Map<String, Object> getRememberedStateList(Map<String, Object> params) {
        Map<String, Object> response = new HashMap<>();

        // A missing key or a value that is not a list answers "error" with the string "400".
        if (!params.containsKey(PLAYER_KEY_REMEMBER_STATE_LIST) || !(params.get(PLAYER_KEY_REMEMBER_STATE_LIST) instanceof List)) {
            response.put("error", String.valueOf(400));
            return response;
        }

        // Elements are expected to be maps. Results keep the input order and unmatched queries
        // appear as empty maps, so index i of "data" answers query i.
        List<Map> paramList = (List<Map>) params.get(PLAYER_KEY_REMEMBER_STATE_LIST);
        if (paramList == null) {
            response.put("error", String.valueOf(400));
            return response;
        }

        List<Map<String, Object>> responseList = new ArrayList<>();
        for (Map item : paramList) {
            responseList.add(getSingleRememberedState(item));
        }
        response.put("data", responseList);

        return response;
    }

    /**
     * Finds a document key from the url or the download ID, loads that document from the local
     * store, and returns its entries unless its timeout has passed. Any case where no key or no
     * document is found returns an empty map.
     */
    private Map<String, Object> getSingleRememberedState(Map<String, Object> params) {
        Map<String, Object> returnMap = new HashMap<>();

        String url = convertToString(params.get("url"));
        String downloadId = convertToString(params.get("downloadID"));

        if (StringUtils.isNotEmpty(url) || StringUtils.isNotEmpty(downloadId)) {
            String key = null;
            if (StringUtils.isNotEmpty(url)) {
                // The key is the string Utils.convertUrlToMD5 produces for the URL; the same call
                // is used for the URL of a download below.
                key = Utils.convertUrlToMD5(url);
            }

            // A download ID takes precedence: when its local_downloads record has a url, that
            // URL's key replaces the one from the url parameter, and when the lookup finds nothing
            // the url key stays.
            if (StringUtils.isNotEmpty(downloadId)) {
                Map<String, Object> filter = new HashMap<>();
                // The filter gets the raw parameter value, not the converted string checked above.
                filter.put("k", params.get("downloadID"));
                filter.put("typ", "local_downloads");
                Map<String, Object> downloadResult = DocumentStoreManager.getLocalDataStore().queryData(filter);

                if (downloadResult != null && downloadResult.size() > 0) {
                    List<Map<String, Object>> data = (List<Map<String, Object>>) downloadResult.get("data");
                    if (data != null && data.size() > 0) {
                        // Only the first matching record is used.
                        String tmpUrl = convertToString(data.get(0).get("url"));
                        if (StringUtils.isNotEmpty(tmpUrl)) {
                            key = Utils.convertUrlToMD5(tmpUrl);
                        }
                    }
                }
            }

            if (!StringUtils.isEmpty(key)) {
                Map<String, Object> doc = DocumentStoreManager.getLocalDataStore().getDoc(key);
                if (doc != null && doc.size() > 0) {
                    // Documents without a timeout field never expire.
                    if (doc.containsKey("timeout")) {
                        int ts = convertToInteger(doc.get("ts"));
                        int timeout = convertToInteger(doc.get("timeout"));

                        // Compares in the units of Utils.getUnixTimestamp. Example: ts 1000,
                        // timeout 600 and a current timestamp of 1700 give 700 > 600, so the
                        // document is treated as stale and an empty map is returned; at 1600 the
                        // difference of 600 is not greater, and the document is returned.
                        if (Utils.getUnixTimestamp() - ts > timeout) {
                            return returnMap;
                        }
                    }

                    // The whole document is copied, including its ts and timeout fields.
                    returnMap.putAll(doc);
                }
            }
        }

        return returnMap;
    }

    private Map<String, Object> setMaxBitrate(Map<String, Object> params) {
        final Map<String, Object> response = new HashMap<>();
        // Only the presence of the key is checked. The value goes in arg1, converted with
        // Integer.MIN_VALUE as the default, and a missing key answers "error" with the string
        // "400".
        if (params.containsKey(PLAYER_PLAY_MAX_BITRATE_PARAM)) {
            // 23: set max bitrate
            Message message = Message.obtain(mPlayerHandler);
            message.what = 23;
            message.arg1 = convertToInteger(params.get(PlayerCommands.PLAYER_PLAY_MAX_BITRATE_PARAM), Integer.MIN_VALUE);
            mPlayerHandler.sendMessage(message);
        } else {
            response.put("error", String.valueOf(400));
        }
        return response;
    }

}
