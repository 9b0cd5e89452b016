/*
 * Shows a full-screen story pager and turns raw touches into paging through one
 * StoryInteractionHandler. StoryNavigation collects the view model's stories, button bounds and
 * media states, and keeps a single handler tied to the pager and a coroutine scope. A touch that
 * lands inside a recorded button rectangle is passed on to the buttons. Every other touch goes to
 * dispatchTouch. When a story's progress completes, or the story on screen reports Ended,
 * onStoryEnded asks the handler for the next page. If the pager is then on the last index, it also
 * records Ended in the view model.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui

import android.view.MotionEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import de.dradefen.audiothek.radio.migration.stories.domain.StoryInteractionHandler
import de.dradefen.audiothek.radio.migration.stories.domain.StoryMediaState
import de.dradefen.audiothek.radio.migration.stories.presentation.StoryViewModel
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun StoryNavigation(viewModel: StoryViewModel) {
    val stories by viewModel.stories.collectAsState()
    // pageCount is a lambda that reads the latest stories list, so the page count follows that
    // list. An empty list yields zero pages.
    val pagerState = rememberPagerState(initialPage = 0, pageCount = { stories.size })
    val coroutineScope = rememberCoroutineScope()
    // This converts the screen width to pixels. For example, 360 dp at density 3 gives 1080 px.
    val screenWidthPx = LocalConfiguration.current.screenWidthDp * LocalDensity.current.density

    // remember has no keys, so the handler is built only once. It keeps the first scope, the first
    // pager state and the first width. For example, a 1080 px screen gives a longPressDelay of
    // 540, and later configuration changes do not recompute it.
    val interactionHandler = remember {
        StoryInteractionHandler(
            viewModel = viewModel,
            coroutineScope = coroutineScope,
            pagerState = pagerState,
            longPressDelay = (screenWidthPx / 2).toInt()
        )
    }

    val buttonBound by viewModel.buttonBounds.collectAsState()

    // These bounds are filled in by StoryScreen's callbacks. Until then they stay null, and
    // isTouchInside treats null as outside.
    var startBtnBound by remember { mutableStateOf<Rect?>(null) }
    var startEmptyBtnBound by remember { mutableStateOf<Rect?>(null) }

    val storyMediaStates by viewModel.storyMediaStates.collectAsState()

    // Re-runs whenever the media state map changes; only the story on screen marked Ended
    // advances, so a stale Ended entry of an earlier story does not skip a page.
    LaunchedEffect(storyMediaStates) {
        storyMediaStates.forEach { (storyId, state) ->
            if (state == StoryMediaState.Ended && storyId != null &&
                storyId == stories.getOrNull(pagerState.currentPage)?.id) onStoryEnded(
                storyId = storyId,
                pagerState = pagerState,
                interactionHandler = interactionHandler,
                coroutineScope = coroutineScope,
                stories = stories,
                viewModel = viewModel
            )
        }
    }



    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(StoryTheme.colors.background)
            // Touches on the buttons are left to the buttons; all others drive the story paging.
            .pointerInteropFilter { motionEvent ->
                val shouldHandle =
                    isTouchInside(buttonBound, motionEvent) || isTouchInside(
                        startBtnBound,
                        motionEvent
                    ) || (stories.isEmpty() && isTouchInside(startEmptyBtnBound, motionEvent))
                // Returning false leaves the event to the child composables. Otherwise
                // dispatchTouch decides whether the event is consumed.
                if (shouldHandle) false else dispatchTouch(motionEvent, interactionHandler)
            },
    ) { innerPadding ->
        StoryScreen(
            innerPadding = innerPadding,
            pagerState = pagerState,
            viewModel = viewModel,
            closeButtonBounds = { startBtnBound = it },
            errorButtonBounds = { startEmptyBtnBound = it },
            onProgressComplete = { storyId ->
                onStoryEnded(
                    storyId = storyId,
                    pagerState = pagerState,
                    interactionHandler = interactionHandler,
                    coroutineScope = coroutineScope,
                    stories = stories,
                    viewModel = viewModel
                )
            }
        )
    }
}

private fun onStoryEnded(
    storyId: String,
    pagerState: PagerState,
    interactionHandler: StoryInteractionHandler,
    coroutineScope: CoroutineScope,
    stories: List<*>,
    viewModel: StoryViewModel
) {
    // The page change runs in a launched coroutine, so the check below reads currentPage before
    // any switch this call starts.
    coroutineScope.launch {
        interactionHandler.nextPage()
    }
    // For example, with three stories on page 2, lastIndex is 2, so the story is marked Ended. On
    // page 1 only the page advance is requested.
    val isEnded = pagerState.currentPage == stories.lastIndex
    if (isEnded) viewModel.setStoryMediaState(storyId, StoryMediaState.Ended)
}

private fun dispatchTouch(
    motionEvent: MotionEvent,
    interactionHandler: StoryInteractionHandler,
): Boolean {
    // Only down, up and cancel are consumed. Move events and any other action value fall to false
    // and are not handled here.
    return when (motionEvent.action) {
        MotionEvent.ACTION_DOWN -> {
            interactionHandler.onActionDown(motionEvent)
            true
        }

        MotionEvent.ACTION_UP -> {
            interactionHandler.onActionUp(motionEvent)
            true
        }

        MotionEvent.ACTION_CANCEL -> {
            interactionHandler.onActionCancel()
            true
        }

        else -> false
    }
}

private fun isTouchInside(buttonBound: Rect?, motionEvent: MotionEvent): Boolean {
    // Both the button rectangle and the touch position are in this node's local coordinates, as
    // given by the event's x and y.
    return buttonBound?.contains(Offset(x = motionEvent.x, y = motionEvent.y)) ?: false
}
