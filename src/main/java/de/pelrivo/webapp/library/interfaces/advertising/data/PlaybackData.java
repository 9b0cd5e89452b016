/*
 * Bundles the current play item, an optional playlist and the Adswizz configuration into one
 * immutable value.
 */
package de.pelrivo.webapp.library.interfaces.advertising.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrivo.media.library.service.ExoPlayerService;

import de.pelrivo.webapp.library.player.Player;

import java.util.List;

public class PlaybackData {

    @NonNull
    public final ExoPlayerService.MediaInfos playItem;

    /**
     * This is the only nullable field, so readers must handle a missing playlist.
     */
    @Nullable
    public final List<ExoPlayerService.MediaInfos> playlistMediaItems;

    @NonNull
    public final Player.AdswizzConfig adswizzConfig;

    public PlaybackData(@NonNull ExoPlayerService.MediaInfos playItem, @Nullable List<ExoPlayerService.MediaInfos> playlistMediaItems, @NonNull Player.AdswizzConfig adswizzConfig) {
        this.playItem = playItem;
        this.playlistMediaItems = playlistMediaItems;
        this.adswizzConfig = adswizzConfig;
    }
}
