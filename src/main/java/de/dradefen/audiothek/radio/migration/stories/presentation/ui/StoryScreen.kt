/*
 * Draws the story viewer from the view model's story list, current story id and per-story media
 * states. A top bar with progress and a close button is layered over the content. Below it sits
 * either a full-screen error view or a horizontal pager of stories. The close and error button
 * bounds are reported to the caller through callbacks. Both the close button and the error view's
 * click finish the hosting activity.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.zIndex
import de.dradefen.audiothek.radio.migration.stories.domain.StoryMediaState
import de.dradefen.audiothek.radio.migration.stories.presentation.StoryViewModel
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.components.ErrorScreen
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.components.LoadingScreen
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme

@Composable
fun StoryScreen(
    innerPadding: PaddingValues,
    pagerState: PagerState,
    viewModel: StoryViewModel,
    closeButtonBounds: (Rect) -> Unit,
    errorButtonBounds: (Rect) -> Unit,
    onProgressComplete: (String) -> Unit,
) {
    val stories by viewModel.stories.collectAsState()
    val currentStoryId by viewModel.currentStoryId.collectAsState()
    val storyMediaStates by viewModel.storyMediaStates.collectAsState()
    // The cast assumes the composition is hosted in a ComponentActivity; both click handlers below
    // call finish on it.
    val activity = LocalActivity.current as ComponentActivity

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(StoryTheme.colors.background)
            .padding(innerPadding)
            .padding(StoryTheme.dimensions.space.space100),
        contentAlignment = Alignment.TopStart
    ) {
        // A missing map entry gives null, meaning the current story has no media state yet.
        val mediaState = storyMediaStates[currentStoryId]
        val isError = mediaState is StoryMediaState.Error
        val isLoading = mediaState is StoryMediaState.Loading
        // Null is treated like Loading, so a story with no entry (null) or a Loading entry shows
        // the loading overlay, while Error or any other state hides it.
        val containerVisible = mediaState == null || isLoading

        // The top bar fills the same box as the content, and zIndex 1 keeps it drawn above the
        // pager at zIndex 0.
        StoryTopBar(
            modifier = Modifier
                .matchParentSize()
                .zIndex(1f)
                .align(Alignment.TopCenter),
            stories = stories,
            pagerState = pagerState,
            viewModel = viewModel,
            storyMediaState = mediaState,
            onProgressComplete = onProgressComplete,
            onCloseButtonClick = { activity.finish() },
            setButtonCoords = closeButtonBounds
        )

        // The error view replaces the pager only when there are no stories at all; an error on a
        // story that exists still goes through the pager.
        if (stories.isEmpty() && isError) {
            // The bounds are reported in root coordinates and are sent again after each layout
            // pass.
            ErrorScreen(
                modifier = Modifier
                    .fillMaxSize()
                    .onGloballyPositioned { coordinates ->
                        errorButtonBounds(coordinates.boundsInRoot())
                    },
                onClick = { activity.finish() }
            )
        } else {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(0f)
                    .clip(RoundedCornerShape(StoryTheme.dimensions.space.space200))
            ) { story ->
                val currentStory = stories.getOrNull(story)
                // With an empty list, lastIndex is -1, so no page counts as last.
                val isLastStory = story == stories.lastIndex
                val isCurrentStory = story == pagerState.currentPage
                // The overlay depends on the current story's state, not this page's, so every
                // composed page shows it while the current story loads; zIndex 20 puts it above
                // the page content.
                if (containerVisible) LoadingScreen(modifier = Modifier
                    .fillMaxSize()
                    .zIndex(20f)
                )
                // getOrNull gives null when the pager has more pages than stories, and such a page
                // renders no content.
                currentStory?.let {
                    StoryContent(
                        viewModel = viewModel,
                        story = currentStory,
                        isSelected = isCurrentStory,
                        isPlaying = isLastStory,
                        index = story
                    )
                }
            }
        }
    }
}
