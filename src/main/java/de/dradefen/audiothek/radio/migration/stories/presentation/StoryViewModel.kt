/*
 * Holds the story list, the media state and error flag of each story, the visible story id and a
 * button rectangle as state flows that the UI collects. Stories are first read from the
 * repository's last saved copy at construction and are replaced by getStories, which fetches on
 * the IO dispatcher. Each video story gets one PlaybackHandler, created lazily by getPlayer and
 * kept in a map keyed by story id. The play and pause calls only reach a handler that getPlayer
 * has already created. Handlers report durations and playback states back through callbacks, and
 * players are released one at a time or all together when the view model is cleared.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation

import android.app.Application
import android.content.Context

import androidx.annotation.OptIn
import androidx.compose.ui.geometry.Rect
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.util.UnstableApi

import de.dradefen.audiothek.radio.migration.stories.data.model.Story
import de.dradefen.audiothek.radio.migration.stories.data.repository.AppStoriesRepository
import de.dradefen.audiothek.radio.migration.stories.domain.Debug
import de.dradefen.audiothek.radio.migration.stories.domain.StoryMediaState
import de.dradefen.audiothek.radio.migration.stories.domain.player.ExoPlayerCache
import de.dradefen.audiothek.radio.migration.stories.domain.player.PlaybackHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class StoryViewModel(application: Application) : AndroidViewModel(application) {
    private val appContext: Context = application.applicationContext

    private val storiesRepository: AppStoriesRepository = AppStoriesRepository()

    private val mutableStories = MutableStateFlow<List<Story>>(emptyList())
    private val storiesState = mutableStories.asStateFlow()

    private val players = mutableMapOf<String, PlaybackHandler>()

    /**
     * Keys are nullable because getStories records an error under the current story id, which is
     * null until setCurrentStoryId is called.
     */
    private val mutableMediaStates = MutableStateFlow<Map<String?, StoryMediaState>>(emptyMap())
    private val mediaStatesFlow = mutableMediaStates.asStateFlow()

    // Stories whose media reported an error
    private val mutableMediaErrors = MutableStateFlow<Map<String?, Boolean>>(emptyMap())
    private val mediaErrorsFlow = mutableMediaErrors

    private val mutableCurrentStoryId = MutableStateFlow<String?>(null)
    private val currentStoryIdFlow = mutableCurrentStoryId.asStateFlow()

    private val mutableButtonBounds = MutableStateFlow<Rect?>(null)
    private val buttonBoundsFlow = mutableButtonBounds.asStateFlow()

    private var playingStoryId: String? = null
    /**
     * Stores playback progress as a fraction of the story's duration, and setProgress clamps it to
     * the range 0 to 1.
     */
    private val progressByStoryId = mutableMapOf<String, Float>()
    private fun getProgress(id: String): Float = progressByStoryId[id] ?: 0f
    private fun setProgress(id: String, value: Float) {
        progressByStoryId[id] = value.coerceIn(0f, 1f)
    }

    init {
        mutableStories.value = storiesRepository.getLastSavedStories(appContext) ?: emptyList()
    }

    private fun printDebugState(storyId: String?) {
        """
        ──────────────────────────────────────────────────
        Current Story : $storyId
        ${mutableMediaStates.value.entries.joinToString(separator = "\n") { "${it.key} -> ${it.value::class.simpleName}" }}
        ──────────────────────────────────────────────────
        """.trimIndent()
    }

    private fun updateDuration(id: String, newDuration: Long) {
        mutableStories.value = mutableStories.value.map { story ->
            if (story.id == id) {
                // A missing or non-positive stored duration counts as 5000 ms. This keeps the
                // rescaling below from dividing by an unknown length.
                val old = story.duration?.takeIf { it > 0 } ?: 5_000L
                val updated = story.copy(duration = newDuration)
                // Rescaling keeps the elapsed time fixed. For example, progress 0.5 with an old
                // duration of 5000 ms and a new one of 10000 ms becomes 0.25, which is still 2500
                // ms into the story. Equal durations and a non-positive new duration leave the
                // progress unchanged.
                if (newDuration > 0 && old > 0 && newDuration != old) {
                    val oldProgress = getProgress(id)
                    val newProgress = (oldProgress * old) / newDuration
                    // rescale the progress to the new duration
                    setProgress(id, newProgress)
                }
                updated
            } else story
        }
    }

    val stories: StateFlow<List<Story>> = storiesState
    val storyMediaStates: StateFlow<Map<String?, StoryMediaState>> = mediaStatesFlow
    val storyMediaHadError: StateFlow<Map<String?, Boolean>> = mediaErrorsFlow
    val currentStoryId: StateFlow<String?> = currentStoryIdFlow
    val buttonBounds: StateFlow<Rect?> = buttonBoundsFlow

    fun loadInitialStories() {
        storiesRepository.getLastSavedStories(appContext)
    }

    fun isVisibleStory(storyId: String): Boolean {
        return mutableCurrentStoryId.value == storyId
    }

    // region Player lifecycle helpers
    fun getPlayer(story: Story): PlaybackHandler? {
        // Image stories never get a handler, so callers receive null for them.
        if (!story.isVideo) {
            return null
        }
        // getOrPut makes repeated calls return the existing handler, so initPlayer runs only once
        // per story id until that entry is released.
        return players.getOrPut(story.id) {
            PlaybackHandler(
                appContext,
                updateStoryDuration = { id, duration -> updateDuration(id, duration) },
                reportState = { id, playbackState ->
                    if (isVisibleStory(id)) {
                        setStoryMediaState(id, playbackState)
                    }
                },
                storyId = story.id,
            ).apply {
                initPlayer(story)
            }
        }
    }

    fun playVideo(story: Story) {
        // A story that is not a video drops any handler still stored under its id.
        if (!story.isVideo) {
            releasePlayerForStory(story.id)
            return
        }

        players[story.id]?.playVideo(story)
        playingStoryId = story.id
    }

    fun pauseCurrentVideo(story: Story) {
        if (!story.isVideo) return
        players[story.id]?.pauseCurrentVideo()
    }

    fun playRewindVideo(story: Story) {
        if (!story.isVideo) return

        players[story.id]?.playRewindVideo()
    }

    fun pauseRewindVideo(story: Story) {
        if (!story.isVideo) return
        players[story.id]?.pauseRewindVideo()
    }

    override fun onCleared() {
        super.onCleared()
        releasePlayers()
    }

    fun releasePlayerForStory(storyId: String) {
        // A failed release is ignored, and the map entry is removed either way, so a later
        // getPlayer builds a fresh handler.
        players[storyId]?.also { player ->
            try {
                player.releasePlayer()
            } catch (_: IllegalStateException) {
            }
        }
        players.remove(storyId)
    }

    @OptIn(UnstableApi::class)
    fun releasePlayers() {
        players.values.forEach { it.releasePlayer() }
        // The players share one cache, released once they all are.
        ExoPlayerCache.clearCache()
    }

    /**
     * Each call replaces only this story's entry in the map and leaves the entries of other
     * stories as they are.
     */
    fun setStoryMediaState(storyId: String?, state: StoryMediaState) {
        // 1) Update the media state atomically
        mutableMediaStates.update { it + (storyId to state) }

        // 2) Track the error flag
        if (state == StoryMediaState.Error) {
            // Once set, the error flag stays in place through any state other than Prepared or
            // Active, or until clearStoryMediaError removes it.
            mutableMediaErrors.update { it + (storyId to true) }
        }

        if (state == StoryMediaState.Prepared || state == StoryMediaState.Active) {
            // A story that reaches Prepared or Active has recovered, so its error flag is cleared.
            mutableMediaErrors.update { current -> current - storyId }
        }

        if (Debug.IS_DEBUG) {
            printDebugState(storyId)
        }
    }

    fun getStoryMediaState(storyId: String): StoryMediaState? {
        return mutableMediaStates.value[storyId]
    }

    fun clearStoryMediaError(storyId: String) {
        mutableMediaErrors.update { it - storyId }
    }

    fun setCurrentStoryId(storyId: String) {
        mutableCurrentStoryId.value = storyId
    }

    fun setButtonBounds(rect: Rect) {
        mutableButtonBounds.value = rect
    }

    /**
     * The fetch runs on the IO dispatcher, and a successful result replaces the whole list.
     */
    fun getStories(remoteUrl: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val stories = storiesRepository.getStories(appContext, remoteUrl)
            if (stories != null) {
                mutableStories.value = stories
            } else {
                // A null result leaves the old list in place and marks the current story's media
                // as failed instead.
                setStoryMediaState(mutableCurrentStoryId.value, StoryMediaState.Error)
            }
        }
    }

// endregion
}
