/*
 * Builds one ExoPlayer per story that streams over HTTP through the shared ExoPlayerCache, and
 * turns player callbacks into StoryMediaState reports tagged with storyId. initPlayer must run
 * after ExoPlayerCache.initCache; the other methods do nothing while player is null. Once
 * onPlayerError sets hasError, every state report stops until playRewindVideo prepares the idle
 * player again. Only video stories pass their duration to updateStoryDuration.
 */
package de.dradefen.audiothek.radio.migration.stories.domain.player

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheKeyFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import de.dradefen.audiothek.radio.migration.stories.data.model.Story
import de.dradefen.audiothek.radio.migration.stories.domain.Debug
import de.dradefen.audiothek.radio.migration.stories.domain.StoryMediaState

class PlaybackHandler(
    private val context: Context,
    private val updateStoryDuration: (String, Long) -> Unit,
    private val reportState: (String, StoryMediaState) -> Unit,
    private val storyId: String,
) {
    var player: ExoPlayer? = null
    var hasError = false

    /**
     * Cache entries are keyed by the full URI string alone, so two requests for the same URL share
     * cached bytes whatever their other DataSpec fields are.
     */
    private fun toCacheKey(dataSpec: DataSpec): String {
        return dataSpec.uri.toString()
    }

    @OptIn(UnstableApi::class)
    fun initPlayer(story: Story): ExoPlayer {
        if (Debug.IS_DEBUG) {
            story.url
        }

        // Throws IllegalStateException if ExoPlayerCache.initCache has not run yet.
        val cache = ExoPlayerCache.getCache()

        val cacheKeyFactory = CacheKeyFactory { dataSpec ->
            toCacheKey(dataSpec)
        }

        // Reads try the cache first and fall back to HTTP, which may follow redirects between http
        // and https, and the fetched data is written into the cache.
        val cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(cache)
            .setCacheKeyFactory(cacheKeyFactory)
            .setUpstreamDataSourceFactory(
                DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true),
            )

        val player = ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(cacheDataSourceFactory))
            .build()
        val url = story.url
        player.setMediaItem(MediaItem.fromUri(url ?: ""))
        player.prepare()

        player.addListener(object : Player.Listener {
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                // After an error, every callback is ignored, so the idle or pause events that
                // follow do not overwrite the Error report.
                if (hasError) {
                    return
                }
                if (playWhenReady) {
                    reportState(storyId, StoryMediaState.Active)
                } else {
                    reportState(storyId, StoryMediaState.Inactive)
                }
            }

            override fun onPlaybackStateChanged(state: Int) {
                if (hasError) {
                    return
                }
                // Audio stories skip duration and buffering reports here and rely only on
                // onPlayWhenReadyChanged for Active and Inactive.
                if (story.isVideo.not()) {
                    return
                }
                if (state == Player.STATE_READY) {
                    // A negative duration, which Media3 gives while the length is unknown, is
                    // reported as 0.
                    val duration = player.duration.coerceAtLeast(0L)
                    updateStoryDuration(story.id, duration)
                }
                val playbackState = when (state) {
                    Player.STATE_BUFFERING -> StoryMediaState.Loading
                    Player.STATE_READY -> {
                        if (player.playWhenReady) {
                            StoryMediaState.Active
                        } else {
                            StoryMediaState.Paused
                        }
                    }
                    // An idle player reports the same as a ready one: for example, idle with
                    // playWhenReady true gives Active.
                    Player.STATE_IDLE -> {
                        if (player.playWhenReady) {
                            StoryMediaState.Active
                        } else {
                            StoryMediaState.Paused
                        }
                    }
                    Player.STATE_ENDED -> StoryMediaState.Ended
                    else -> StoryMediaState.Paused
                }
                reportState(storyId, playbackState)
            }

            override fun onPlayerError(error: PlaybackException) {
                hasError = true
                reportState(storyId, StoryMediaState.Error)
            }
        })

        player.playWhenReady = true
        this.player = player
        return player
    }

    fun pauseCurrentVideo() = player?.pause()

    fun pauseRewindVideo() {
        player?.seekTo(0)
        player?.playWhenReady = false
        player?.pause()
    }

    fun playRewindVideo() {
        player?.seekTo(0)
        // A failed or stopped player sits in STATE_IDLE and must be prepared again before it can
        // play, and clearing hasError lets reports resume.
        if (player?.playbackState == Player.STATE_IDLE) {
            hasError = false
            player?.prepare()
        }
        player?.playWhenReady = true
    }

    /**
     * Has no effect for audio stories, even when a player exists.
     */
    fun playVideo(story: Story) {
        if (story.isVideo) {
            player?.playWhenReady = true
        }
    }

    @OptIn(UnstableApi::class)
    fun releasePlayer() {
        // Nulling player after release makes the later calls no-ops until initPlayer runs again.
        player?.clearMediaItems()
        player?.release()
        player = null
    }
}
