package com.pelrivo.media.library.service.abstraction;

import android.support.v4.media.session.MediaSessionCompat;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;

import defaults.PlayerDefaults;

import com.pelrivo.media.library.service.ExoPlayerService;

import java.util.List;

/**
 * Thin adapter that exposes an ExoPlayerService through the KonsolePlayer interface. Apart from
 * getVersion, getName and the no-argument play(), every method forwards to the same-purpose
 * service method with its arguments unchanged. Return values, side effects and edge cases (bad
 * indices, null lists, empty playlists) are therefore whatever the service does; this class adds
 * no checks of its own.
 */
public class KonsoleMediaPlayer implements KonsolePlayer {

    /**
     * Fixed at construction and never reassigned, so every call on this instance reaches the same
     * service. This holds even after setNewCustomPlayer or resetToDefaultPlayer.
     */
    private final ExoPlayerService service;

    /**
     * @param exoService the wrapped ExoPlayerService used as service instance
     */
    public KonsoleMediaPlayer(@NonNull ExoPlayerService exoService) {
        // Apart from the @NonNull annotation there is no null check here. A null argument is
        // stored as is and only fails on the first forwarded call.
        service = exoService;
    }

    /**
     * @return defined string version
     */
    @Override
    @OptIn(markerClass = UnstableApi.class)
    public String getVersion() {
        // A hard-coded literal, not read from build metadata. It must be updated by hand whenever
        // the library version changes.
        return "1.8.0";
    }

    /**
     * Constant identifier for this implementation. Custom KonsolePlayer implementations passed to
     * setNewCustomPlayer are expected to return their own name.
     */
    @Override
    public String getName() {
        return "KonsoleMediaPlayer";
    }

    /**
     * Forwards to preparePlayer; the service method name differs from the interface name.
     */
    @Override
    public void prepare() {
        service.preparePlayer();
    }

    /**
     * Unlike the other playback calls, this does not go to the service directly. It hands this
     * adapter to PlayerDefaults.play, so any default notification choice is made there, not here.
     */
    @Override
    public void play() {
        PlayerDefaults.play(this);
    }

    /**
     * The flag is passed through untouched; the service decides how showNotification affects
     * playback.
     */
    @Override
    public void play(boolean showNotification) {
        service.play(showNotification);
    }

    @Override
    public void pause() {
        service.pause();
    }

    /**
     * The meaning of the flag is defined by the service's pause(boolean); this adapter only
     * forwards it.
     */
    @Override
    public void pause(boolean flag) {
        service.pause(flag);
    }

    @Override
    public void resume() {
        service.resume();
    }

    /**
     * The overload without an argument forwards to the service's own stop(). It does not call
     * stop(false), so the two overloads may behave differently.
     */
    @Override
    public void stop() {
        service.stop();
    }

    @Override
    public void stop(boolean closePlayer) {
        service.stop(closePlayer);
    }

    /**
     * Returns the wrapped instance itself, so callers can reach service functionality that this
     * interface does not expose.
     */
    @NonNull
    @Override
    public ExoPlayerService getService() {
        return service;
    }

    /**
     * Forwards to getPlaylistCount; the count comes from the service's playlist, not from a local
     * copy.
     */
    @Override
    public int getPlaylistItemsCount() {
        return service.getPlaylistCount();
    }

    /**
     * Returns whatever list getPlaylistQueue returns. Whether it is a live view or a copy is
     * decided by the service.
     */
    @Override
    public List<ExoPlayerService.MediaInfos> getPlaylistItems() {
        return service.getPlaylistQueue();
    }

    /**
     * Index bounds are not checked here. An out-of-range index gets the service's behaviour.
     */
    @Override
    public ExoPlayerService.MediaInfos getPlaylistItemAt(int index) {
        return service.getPlaylistItemAt(index);
    }

    /**
     * Forwards to getCurrentPlaylistIndex; only the name differs.
     */
    @Override
    public int getCurrentPlaylistItemPosition() {
        return service.getCurrentPlaylistIndex();
    }

    /**
     * Both indices are forwarded unchecked, in from/to order. Swapping them moves a different
     * item.
     */
    @Override
    public void movePlaylistItem(int fromIndex, int toIndex) {
        service.movePlaylistItem(fromIndex, toIndex);
    }

    /**
     * adds a single item to the playlist queue
     * @param mediaInfos the media item to add
     */
    @Override
    public void addItemToPlaylist(ExoPlayerService.MediaInfos mediaInfos) {
        service.addToPlaylistQueue(mediaInfos);
    }

    /**
     * adds a single item to the playlist queue at the given position
     * @param position the insert position
     * @param mediaInfos new media content info object
     */
    @Override
    public void addItemToPlaylist(int position, ExoPlayerService.MediaInfos mediaInfos) {
        service.addToPlaylistQueue(position, mediaInfos);
    }

    /**
     * adds a list of items to the playlist queue
     * @param mediaInfos the media items to add
     */
    @Override
    public void addItemsToPlaylist(List<ExoPlayerService.MediaInfos> mediaInfos) {
        service.addToPlaylistQueue(mediaInfos);
    }

    /**
     * adds a list of items to the playlist queue at the given position
     * @param position the insert position
     * @param mediaInfos the media items to add
     */
    @Override
    public void addItemsToPlaylist(int position, List<ExoPlayerService.MediaInfos> mediaInfos) {
        service.addToPlaylistQueue(position, mediaInfos);
    }

    /**
     * this method can be used by app if the is a need to e.g. remove an unnecessary item from the
     * current local playlist
     *
     * @param position remove only item with given index
     */
    @Override
    public void removePlaylistItem(int position) {
        service.removeFromPlaylist(position);
    }

    /**
     * this method can be used by app if the is a need to clear all items from the current playlist
     */
    @Override
    public void clearPlaylistQueue() {
        service.clearPlaylistQueue();
    }

    /**
     * this method can be used by app if the is a need to e.g. set a new list of media items in one go.
     *
     * @param mediaInfos the content to be set in the playlist
     */
    @Override
    public void setCurrentMediaInfos(List<ExoPlayerService.MediaInfos> mediaInfos) {
        service.setCurrentMediaInfos(mediaInfos);
    }

    /**
     * sets the current media infos together with a list of items
     *
     * for additional information see: {@link ExoPlayerService.MediaInfos}
     *
     * @param mediaInfos the media content
     * @param mediaInfosList list of items to play
     */
    @Override
    public void setCurrentMediaInfos(ExoPlayerService.MediaInfos mediaInfos, List<ExoPlayerService.MediaInfos> mediaInfosList) {
        service.setCurrentMediaInfos(mediaInfos, mediaInfosList);
    }

    /**
     * this method can be used by app if the is a need to e.g. check a specific
     * playlist item availability in the latest, offered playlist
     *
     * @param index the index position to check
     *
     * @return a true/false value if this item can be executed
     */
    @Override
    public boolean isPlaylistItemAvailable(int index) {
        return service.isStartPlaylistItemPossible(index);
    }

    /**
     * this method can be used by app if the is a need to e.g. start a specific
     * playlist item form the current playlist
     *
     * @param index the index position
     */
    @Override
    public void startPlaylistItemAt(int index) {
        service.startSpecificPlaylistItem(index);
    }

    /**
     * this method can be used by app if the is a need to e.g. start the next possible
     * playlist item form the current playlist
     */
    @Override
    public void playNext() {
        service.playNext();
    }

    /**
     * this method can be used by app if the is a need to e.g. start the previous possible
     * playlist item form the current playlist
     */
    @Override
    public void playPrevious() {
        service.playPrevious();
    }

    /**
     * this method can be used by application to check if a next possible element is available.
     * @return true if the next playlist element is available
     */
    @Override
    public boolean hasNext() {
        return service.hasNext();
    }

    /**
     * this method can be used by application to check if a previous possible element is available.
     * @return true if the previous playlist element is available
     */
    @Override
    public boolean hasPrevious() {
        return service.hasPrevious();
    }

    /**
     * returns the current played media file item
     *
     * @return the wrapped current playing media file item
     */
    @Override
    public ExoPlayerService.MediaInfos getCurrentPlaylistItem() {
        return service.getCurrentPlaylistItem();
    }

    /**
     * returns the current media file item list
     *
     * @return the wrapped current media file item list
     */
    @Override
    public List<ExoPlayerService.MediaInfos> getCurrentMediaInfosList() {
        return service.getCurrentMediaInfosList();
    }

    /**
     * jump to a specific stream location
     *
     * @param forward the desired + or - seek direction
     * @param seconds the desired time to jump back or forth
     */
    @Override
    public void seek(boolean forward, int seconds) {
        service.seek(forward, seconds);
    }

    /**
     * Replaces the single timeline listener held by the service. Pass a listener here rather than
     * calling the service directly, so custom players keep the same path.
     */
    @Override
    public void setPlayerTimelineListener(ExoPlayerService.PlayerTimelineListener playerTimelineListener) {
        service.setPlayerTimelineListener(playerTimelineListener);
    }

    /**
     * Takes no argument, so it clears whichever timeline listener is currently set.
     */
    @Override
    public void removePlayerTimelineListener() {
        service.removePlayerTimelineListener();
    }

    /**
     * Like the timeline listener, the service holds one analytics listener, and this call replaces
     * it.
     */
    @Override
    public void setAnalyticsListener(ExoPlayerService.PlayerAnalyticsListener analyticsListener) {
        service.setAnalyticsListener(analyticsListener);
    }

    /**
     * Clears the current analytics listener without needing a reference to it.
     */
    @Override
    public void removeAnalyticsListener() {
        service.removeAnalyticsListener();
    }

    /**
     * registers a video listener at the service.
     *
     * @param videoListener the desired video listener object
     */
    @Override
    public void registerVideoListener(ExoPlayerService.ExoVideoPlayerListener videoListener) {
        service.registerVideoListener(videoListener);
    }

    /**
     * Unlike the set methods for timeline and analytics, this is register/unregister. It takes the
     * listener instance, so the same reference must later be passed to unregisterListener.
     */
    @Override
    public void registerListener(ExoPlayerService.ExoPlayerListener playerListener) {
        service.registerListener(playerListener);
    }

    /**
     * removes a player video listener callback
     */
    @Override
    public void unregisterVideoListener(ExoPlayerService.ExoVideoPlayerListener playerView) {
        service.unregisterVideoListener(playerView);
    }

    /**
     * removes a player callback
     */
    @Override
    public void unregisterListener(ExoPlayerService.ExoPlayerListener playerListener) {
        service.unregisterListener(playerListener);
    }

    /**
     * Returns the service's live data object as is. The service decides whether non-live content
     * yields null.
     */
    @Override
    public ExoPlayerService.LiveStreamData getCurrentLiveStreamData() {
        return service.getCurrentLiveStreamData();
    }

    /**
     * Returns the listener last set through setPlayerTimelineListener, as held by the service.
     */
    @Override
    public ExoPlayerService.PlayerTimelineListener getPlayerTimelineListener() {
        return service.getPlayerTimelineListener();
    }

    /**
     * Resets the played player to its origin.
     */
    @Override
    public void resetToDefaultPlayer() {
        service.resetToDefaultPlayer();
    }

    /**
     * sets a new custom player,
     * can use this method when using own implementation of konsole player interface.
     *
     * @param player the custom player
     */
    @Override
    public void setNewCustomPlayer(@NonNull KonsolePlayer player) {
        service.setNewCustomPlayer(player);
    }

    /**
     * returns the media infos matching the given string
     *
     * @param mediaInfos the string to look up
     */
    @Override
    public ExoPlayerService.MediaInfos getMediaInfos(String mediaInfos) {
        return service.getMediaInfos(mediaInfos);
    }

    /**
     * @return the current media session token
     */
    @Override
    public MediaSessionCompat.Token getMediaSessionToken() {
        return service.getMediaSessionToken();
    }

    /**
     * adds a player listener to receive player events
     *
     * @param listener the listener to register
     */
    @Override
    public void addPlayerListener(Player.Listener listener) {
        service.addPlayerListener(listener);
    }

    /**
     * removes a player listener from the player events
     *
     * @param listener the listener to remove
     */
    @Override
    public void removePlayerListener(Player.Listener listener) {
        service.removePlayerListener(listener);
    }

    /**
     * get current used media info content/data
     * @return the wrapped data content, null if non available
     */
    @Nullable
    @Override
    public ExoPlayerService.MediaInfos getCurrentMediaInfos() {
        return service.getCurrentMediaInfos();
    }

    /**
     * sets the current media info content.
     *
     * @param mediaInfo the content information to be used
     */
    @Override
    public void setCurrentMediaInfos(ExoPlayerService.MediaInfos mediaInfo) {
        service.setCurrentMediaInfos(mediaInfo);
    }

    /**
     * An int playback state as reported by the service, without translation.
     */
    @Override
    public int getPlaybackState() {
        return service.getPlaybackState();
    }

    /**
     * returns the previous playback state and previous playWhenReady boolean value
     *
     * @return the previous playback state, playWhenReady set state
     */
    @Override
    public Pair<Integer, Boolean> getPreviousPlaybackState() {
        return service.getPreviousPlaybackState();
    }

    /**
     * Reports the service's playWhenReady flag. This can be true while isPlaying is false, for
     * example during buffering.
     */
    @Override
    public boolean getPlayWhenReady() {
        return service.getPlayWhenReady();
    }

    /**
     * Forwarded without combining it with getPlayWhenReady or getPlaybackState.
     */
    @Override
    public boolean isPlaying() {
        return service.isPlaying();
    }

    /**
     * Forwards to startPlayerForegroundService; only the name differs.
     */
    @Override
    public void startForegroundService() {
        service.startPlayerForegroundService();
    }

    /**
     * @param playbackSpeed set the playback speed as multiple (1f == x1)
     *
     * @return true if set correctly
     */
    @Override
    public boolean setPlaybackSpeed(float playbackSpeed) {
        return service.setPlaybackSpeed(playbackSpeed);
    }

    /**
     * @param playbackPitch set the playback pitch as multiple (1f == x1)
     *
     * @return true if set correctly
     */
    @Override
    public boolean setPlaybackPitch(float playbackPitch) {
        return service.setPlaybackPitch(playbackPitch);
    }

    /**
     * sets the max bitrate for the current stream
     *
     * @param maxBitrate the max bitrate to be set
     */
    @Override
    public void setMaxBitrate(int maxBitrate) {
        service.setMaxBitrateForCurrentStream(maxBitrate);
    }

    /**
     * this method can be used by application if a return back to the live is required by the app
     */
    @Override
    public void goLive() {
        service.goLive();
    }

    /**
     * set the volume of the player
     *
     * @param volume the desired volume
     */
    @Override
    public void setVolume(float volume) {
        service.setVolume(volume);
    }

    /**
     * get current service player playback parameter
     *
     * @return the (exoplayer) parameter
     */
    @Override
    public PlaybackParameters getPlaybackParameters() {
        return service.getPlaybackParameters();
    }

    /**
     * @return true if the player is loading
     */
    @Override
    public boolean isLoading() {
        return service.isLoading();
    }

    /**
     * get the current player volume
     *
     * @return the current volume
     */
    @Override
    public float getVolume() {
        return service.getVolume();
    }

    /**
     * Position up to which the service has buffered, as reported by the service.
     */
    @Override
    public long getBufferedPosition() {
        return service.getBufferedPosition();
    }

    /**
     * Live detection is left to the service. The live-offset and unix-time getters below are only
     * meaningful when this returns true.
     */
    @Override
    public boolean isLiveStream() {
        return service.isLiveStream();
    }

    /**
     * Forwarded unchanged; units and sign are those of the service.
     */
    @Override
    public long getCurrentLiveOffset() {
        return service.getCurrentLiveOffset();
    }

    /**
     * Forwarded unchanged. goLive uses the service's own notion of the live position.
     */
    @Override
    public long getDefaultLivePosition() {
        return service.getDefaultLivePosition();
    }

    /**
     * Unix-time variant of the position. The pair getter below returns this together with the
     * stream time in one call.
     */
    @Override
    public long getCurrentPositionInUnixTimeMs() {
        return service.getCurrentPositionInUnixTimeMs();
    }

    /**
     * Stream time as a unix timestamp, read separately from the position time. Two separate calls
     * may observe different instants.
     */
    @Override
    public long getCurrentStreamUnixTimeMs() {
        return service.getCurrentStreamUnixTimeMs();
    }

    /**
     * Live edge expressed as a unix timestamp in milliseconds, forwarded unchanged.
     */
    @Override
    public long getDefaultLivePositionUnixTimeMs() {
        return service.getDefaultLivePositionUnixTimeMs();
    }

    /**
     * Buffering state from the service, independent of isLoading.
     */
    @Override
    public boolean isBuffering() {
        return service.isBuffering();
    }

    /**
     * @return if the wrapped player can seek
     */
    @Override
    public boolean canSeek() {
        return service.canSeek();
    }

    /**
     * The timestamp is in unix milliseconds, not a media position. It is passed without checking
     * it against canSeek.
     */
    @Override
    public void seekToUnixTimeStampMs(long unixTimeStampMs) {
        service.seekToUnixTimeStampMs(unixTimeStampMs);
    }

    /**
     * Amount buffered ahead, as distinct from getBufferedPosition, which is an absolute position.
     */
    @Override
    public long getBufferedDuration() {
        return service.getBufferedDuration();
    }

    /**
     * Media position as reported by the service. For the wall-clock form, use
     * getCurrentPositionInUnixTimeMs.
     */
    @Override
    public long getCurrentPosition() {
        return service.getCurrentPosition();
    }

    /**
     * @return the pair of stream and position unix timestamps in milliseconds
     */
    @Override
    public Pair<Long, Long> getCurrentStreamAndPositionUnixTimeMs() {
        return service.getCurrentStreamAndPositionUnixTimeMs();
    }

    /**
     * Duration as reported by the service, passed through without handling an unknown or live
     * duration.
     */
    @Override
    public long getDuration() {
        return service.getDuration();
    }
}
