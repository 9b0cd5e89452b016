package com.pelrivo.media.library.service.abstraction;

import android.support.v4.media.session.MediaSessionCompat;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;

import com.pelrivo.media.library.service.ExoPlayerService;

import java.util.List;

/**
 * Contract that the service's players implement. The default implementation is KonsoleMediaPlayer,
 * and setNewCustomPlayer accepts any other implementation in its place.
 */
public interface KonsolePlayer {
    /**
     * Fields of an interface are implicitly public static final, so this is a shared constant, not
     * per-instance state.
     */
    String TAG = "KonsolePlayer";
    String getVersion();

    /**
     * returns the specific name of the used konsole player
     *
     * @return the name of the used player
     */
    String getName();

    /**
     * prepare a player to get later played up
     */
    void prepare();

    /**
     * starts the playback
     */
    void play();

    /**
     * Variant of play() that lets the caller choose whether a notification is shown.
     */
    void play(boolean showNotification);

    /**
     * Pauses playback; compare with pause(boolean), which takes an extra flag.
     */
    void pause();

    /**
     * The flag's meaning is left to the implementation.
     */
    void pause(boolean flag);

    /**
     * Continues playback after a pause.
     */
    void resume();

    /**
     * Stops playback without an explicit decision about closing the player.
     */
    void stop();

    /**
     * When closePlayer is true, the implementation is asked to close the player as well as stop
     * playback.
     */
    void stop(boolean closePlayer);

    /**
     * @return the service object
     */
    @NonNull
    ExoPlayerService getService();

    /**
     * this method can be used by app if the is a need to e.g. check the current count of playlist items
     *
     * @return amount of playlist items
     */
    int getPlaylistItemsCount();

    /**
     * this method can be used by app if the is a need to e.g. get all current playlist items
     *
     * @return list of current playlist items
     */
    List<ExoPlayerService.MediaInfos> getPlaylistItems();

    /**
     * this method can be used by app if the is a need to e.g. get a specific media item of the
     * list passed by the index position
     *
     * @param currentIndex the request position of the playlist
     * @return the current request media info data (if available)
     */
    ExoPlayerService.MediaInfos getPlaylistItemAt(int currentIndex);

    /**
     * this method can be used by application to get the current playlist position
     *
     * @return current playlist position in list
     */
    int getCurrentPlaylistItemPosition();

    /**
     * moves an item of the current local playlist
     *
     * @param fromIndex the current index of the item
     * @param toIndex the new index of the item
     */
    void movePlaylistItem(int fromIndex, int toIndex);

    /**
     * this method can be used by app if the is a need to e.g. add more items to the current list
     *
     * @param mediaInfos add new items to current used list
     */
    void addItemToPlaylist(ExoPlayerService.MediaInfos mediaInfos);

    /**
     * this method can be used by app if the is a need to e.g. add more items to the current list
     *
     * @param position the insert position
     * @param mediaInfos add new items to current used list
     */
    void addItemToPlaylist(int position, ExoPlayerService.MediaInfos mediaInfos);

    /**
     * this method can be used by app if the is a need to e.g. add more items to the current list
     *
     * @param mediaInfos add new items to current used list
     */
    void addItemsToPlaylist(List<ExoPlayerService.MediaInfos> mediaInfos);

    /**
     * this method can be used by app if the is a need to e.g. add more items to the current list
     *
     * @param position the insert position
     * @param mediaInfos add new items to current used list
     */
    void addItemsToPlaylist(int position, List<ExoPlayerService.MediaInfos> mediaInfos);

    /**
     * returns the media infos matching the given string
     *
     * @param mediaInfos the string to look up
     */
    ExoPlayerService.MediaInfos getMediaInfos(String mediaInfos);

    /**
     * this method can be used by app if the is a need to e.g. remove an unnecessary item from the
     * current local playlist
     *
     * @param position remove only item with given index
     */
    void removePlaylistItem(int position);

    /**
     * this method can be used by app if the is a need to clear all items from the current playlist
     */
    void clearPlaylistQueue();

    /**
     * this method can be used by app if the is a need to e.g. set a new list of media items in one go.
     *
     * @param mediaInfos the content to be set in the playlist
     */
    void setCurrentMediaInfos(List<ExoPlayerService.MediaInfos> mediaInfos);

    /**
     * sets the current media infos together with a list of items
     *
     * for additional information see: {@link ExoPlayerService.MediaInfos}
     *
     * @param mediaInfos the media content
     * @param mediaInfosList list of items to play
     */
    void setCurrentMediaInfos(ExoPlayerService.MediaInfos mediaInfos, List<ExoPlayerService.MediaInfos> mediaInfosList);

    /**
     * this method can be used by app if the is a need to e.g. check a specific
     * playlist item availability in the latest, offered playlist
     *
     * @param index the index position to check
     *
     * @return a true/false value if this item can be executed
     */
    boolean isPlaylistItemAvailable(int index);

    /**
     * this method can be used by app if the is a need to e.g. start a specific
     * playlist item form the current playlist
     *
     * @param index the index position
     */
    void startPlaylistItemAt(int index);

    /**
     * this method can be used by app if the is a need to e.g. start the next possible
     * playlist item form the current playlist
     */
    void playNext();

    /**
     * this method can be used by app if the is a need to e.g. start the previous possible
     * playlist item form the current playlist
     */
    void playPrevious();

    /**
     * this method can be used by application to check if a next possible element is available.
     * @return true if the next playlist element is available
     */
    boolean hasNext();

    /**
     * this method can be used by application to check if a previous possible element is available.
     * @return true if the previous playlist element is available
     */
    boolean hasPrevious();

    /**
     * returns the current played media file item
     *
     * @return the wrapped current playing media file item
     */
    ExoPlayerService.MediaInfos getCurrentPlaylistItem();

    /**
     * returns the current media file item list
     *
     * @return the wrapped current media file item list
     */
    List<ExoPlayerService.MediaInfos> getCurrentMediaInfosList();

    /**
     * jump to a specific stream location
     *
     * @param forward the desired + or - seek direction
     * @param seconds the desired time to jump back or forth
     */
    void seek(boolean forward, int seconds);

    /**
     * this method can be used by application if a return back to the live is required by the app
     */
    void goLive();

    /**
     * sets a player timeline listener
     *
     * @param playerTimelineListener the desired player timeline listener
     */
    void setPlayerTimelineListener(ExoPlayerService.PlayerTimelineListener playerTimelineListener);

    /**
     * removes the set player timeline listener
     */
    void removePlayerTimelineListener();

    /**
     * sets the analytics listener
     *
     * @param analyticsListener the desired analytics listener
     */
    void setAnalyticsListener(ExoPlayerService.PlayerAnalyticsListener analyticsListener);

    /**
     * removes the analytics listener
     */
    void removeAnalyticsListener();

    /**
     * removes a player video listener callback
     */
    void unregisterVideoListener(ExoPlayerService.ExoVideoPlayerListener playerView);

    /**
     * registers a video listener at the service.
     *
     * @param videoListener the desired video listener object
     */
    void registerVideoListener(ExoPlayerService.ExoVideoPlayerListener videoListener);

    /**
     * registers a player listener at the service.
     *
     * @param listener the desired player listener object
     */
    void registerListener(ExoPlayerService.ExoPlayerListener listener);

    /**
     * removes a player callback
     */
    void unregisterListener(ExoPlayerService.ExoPlayerListener playerListener);

    /**
     * returns the current used live data from stream
     *
     * @return the current used live data from stream
     */
    ExoPlayerService.LiveStreamData getCurrentLiveStreamData();

    /**
     * returns the set timeline listener
     *
     * @return the timeline listener reference
     */
    ExoPlayerService.PlayerTimelineListener getPlayerTimelineListener();

    /**
     * Resets the played player to its origin.
     */
    void resetToDefaultPlayer();

    /**
     * sets a new custom player,
     * can use this method when using own implementation of konsole player interface.
     *
     * @param player the custom player
     */
    void setNewCustomPlayer(KonsolePlayer player);

    /**
     * this method can be used to retrieve the current playback state.
     *
     * @return the current playback state
     */
    int getPlaybackState();

    /**
     * returns the previous playback state and previous playWhenReady boolean value
     *
     * @return the previous playback state, playWhenReady
     */
    Pair<Integer, Boolean> getPreviousPlaybackState();

    /**
     * get the current play when ready state
     *
     * @return the current play when ready state
     */
    boolean getPlayWhenReady();

    /**
     * True only while media is actually playing, as reported by the implementation.
     */
    boolean isPlaying();

    /**
     * starts the player foreground service
     */
    void startForegroundService();

    /**
     * @param playbackSpeed set the playback speed as multiple (1f == x1)
     *
     * @return true if set correctly
     */
    boolean setPlaybackSpeed(float playbackSpeed);

    /**
     * @param playbackPitch set the playback pitch as multiple (1f == x1)
     *
     * @return true if set correctly
     */
    boolean setPlaybackPitch(float playbackPitch);

    /**
     * adds a player listener to receive player events
     *
     * @param listener the listener to register
     */
    void addPlayerListener(Player.Listener listener);

    /**
     * removes a player listener from the player events
     *
     * @param listener the listener to remove
     */
    void removePlayerListener(Player.Listener listener);

    /**
     * @return the current media session token
     */
    MediaSessionCompat.Token getMediaSessionToken();

    /**
     * sets the max bitrate for the current stream
     *
     * @param maxBitrate the max bitrate to be set
     */
    void setMaxBitrate(int maxBitrate);

    /**
     * get current used media info content/data
     * @return the wrapped data content, null if non available
     */
    @Nullable
    ExoPlayerService.MediaInfos getCurrentMediaInfos();

    /**
     * sets the current media info content.
     *
     * for additional information see: {@link ExoPlayerService.MediaInfos}
     *
     * @param mediaInfo the media content
     */
    void setCurrentMediaInfos(ExoPlayerService.MediaInfos mediaInfo);

    /**
     * set the volume of the player
     *
     * @param volume the desired volume
     */
    void setVolume(float volume);

    /**
     * @return the buffered duration
     */
    long getBufferedDuration();

    /**
     * get current service player playback parameter
     *
     * @return the (exoplayer) parameter
     */
    PlaybackParameters getPlaybackParameters();

    /**
     * Absolute position up to which media is buffered. Compare with getBufferedDuration.
     */
    long getBufferedPosition();

    /**
     * @return true if the player is loading
     */
    boolean isLoading();

    /**
     * Buffering state, reported separately from isLoading.
     */
    boolean isBuffering();

    /**
     * get the current player volume
     *
     * @return the current volume
     */
    float getVolume();

    /**
     * Offset relative to the live position; only meaningful when isLiveStream is true.
     */
    long getCurrentLiveOffset();

    /**
     * Live position in media time; the unix-time form is getDefaultLivePositionUnixTimeMs.
     */
    long getDefaultLivePosition();

    /**
     * @return the current position as unix timestamp in milliseconds
     */
    long getCurrentPositionInUnixTimeMs();

    /**
     * @return if the wrapped player can seek
     */
    boolean canSeek();

    /**
     * @return the current stream time as unix timestamp in milliseconds
     */
    long getCurrentStreamUnixTimeMs();

    /**
     * @return the default live position as unix timestamp in milliseconds
     */
    long getDefaultLivePositionUnixTimeMs();

    /**
     * Gates the live-specific getters and goLive.
     */
    boolean isLiveStream();

    /**
     * the current playback position.
     *
     * @return The current playback position.
     */
    long getCurrentPosition();

    /**
     * Returns the duration of the current content.
     *
     * @return The duration of the current content.
     */
    long getDuration();

    /**
     * @return the pair of stream and position unix timestamps in milliseconds
     */
    Pair<Long, Long> getCurrentStreamAndPositionUnixTimeMs();

    /**
     * Seeks by wall-clock unix milliseconds rather than by media position; check canSeek first.
     */
    void seekToUnixTimeStampMs(long unixTimeStampMs);
}
