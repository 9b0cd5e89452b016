package de.dradefen.audiothek.radio.migration.stories.domain

import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.compose.foundation.pager.PagerState
import de.dradefen.audiothek.radio.migration.stories.presentation.StoryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Touch handling of the story pager: a tap left of [longPressDelay] (half the screen width in px,
 * as StoryNavigation passes it) goes to the previous story, any other tap to the next one; holding
 * longer than the system long-press timeout pauses the story until the finger is lifted.
 */
class StoryInteractionHandler(
    private val viewModel: StoryViewModel,
    private val coroutineScope: CoroutineScope,
    private val pagerState: PagerState,
    private val longPressDelay: Int,
) {
    /**
     * The pending long-press pause. Every down, up and cancel cancels it, so at most one is
     * waiting.
     */
    private var longPressJob: Job? = null
    private var isPaused = false

    /**
     * null when the list has no entry for the current page; callers then do nothing.
     */
    private fun currentStory() = viewModel.stories.value.getOrNull(pagerState.currentPage)

    suspend fun nextPage() {
        // The last story stays; the caller marks it Ended.
        if (pagerState.currentPage < pagerState.pageCount - 1) {
            pagerState.animateScrollToPage(pagerState.currentPage + 1)
        }
    }

    private suspend fun previousPage() {
        if (pagerState.currentPage > 0) {
            pagerState.animateScrollToPage(pagerState.currentPage - 1)
        }
    }

    /**
     * Pauses only if the finger stays down for the whole long-press timeout; an earlier up or
     * cancel stops the job before the pause.
     */
    fun onActionDown(e: MotionEvent) {
        longPressJob?.cancel()
        longPressJob = coroutineScope.launch {
            delay(ViewConfiguration.getLongPressTimeout().toLong())
            val story = currentStory() ?: return@launch
            isPaused = true
            viewModel.pauseCurrentVideo(story)
            viewModel.setStoryMediaState(story.id, StoryMediaState.Paused)
        }
    }

    /**
     * After a long press, lifting the finger only resumes and never also turns the page.
     */
    fun onActionUp(e: MotionEvent) {
        longPressJob?.cancel()
        if (isPaused) {
            resume()
        } else {
            coroutineScope.launch {
                // Example: with longPressDelay 540 on a 1080 px wide screen, a tap at x 300 goes
                // back and one at x 800 goes forward.
                if (e.x < longPressDelay) previousPage() else nextPage()
            }
        }
    }

    fun onActionCancel() {
        longPressJob?.cancel()
        if (isPaused) resume()
    }

    /**
     * isPaused is cleared even when there is no current story, so the next tap navigates again.
     */
    private fun resume() {
        isPaused = false
        val story = currentStory() ?: return
        viewModel.playVideo(story)
        viewModel.setStoryMediaState(story.id, StoryMediaState.Active)
    }
}
