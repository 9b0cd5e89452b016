/*
 * Draws the header of a story pager: a segmented progress bar that tracks the pager's current
 * page, with a close button laid over it at the trailing edge. The bar gets each story's length
 * from a duration callback, which also pushes the media state of video stories into the view
 * model. It reports a finished story back through onProgressComplete. The close button's bounds in
 * root coordinates are passed upward through setButtonCoords each time it is positioned.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import de.dradefen.audiothek.radio.migration.stories.data.model.Story
import de.dradefen.audiothek.radio.migration.stories.domain.StoryMediaState
import de.dradefen.audiothek.radio.migration.stories.presentation.StoryViewModel
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.components.CloseButton
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.components.SegmentedProgressBar
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme

@Composable
fun StoryTopBar(
    modifier: Modifier = Modifier,
    stories: List<Story>,
    pagerState: PagerState,
    viewModel: StoryViewModel,
    storyMediaState: StoryMediaState?,
    onProgressComplete: (String) -> Unit,
    onCloseButtonClick: () -> Unit,
    setButtonCoords: (Rect) -> Unit
) {

    // Box stacks its children, so the close-button row is drawn on top of the progress bar rather
    // than below it.
    Box(modifier = modifier) {
        // The duration callback has a side effect: each call for a video story writes Loading or
        // Active to the view model. Non-video stories and unknown durations fall back to 5000 ms.
        // For example, a video with duration 0 is marked Loading and gets 5000, while one with
        // 12000 is marked Active and gets 12000.
        SegmentedProgressBar(
            modifier = Modifier
                .fillMaxWidth()
                .padding(StoryTheme.dimensions.space.space200),
            currentIndex = pagerState.currentPage,
            stories = stories,
            durationProvider = { index ->
                val story = stories.getOrNull(index)
                val duration = story?.duration ?: 0L

                if (story?.isVideo == true) {
                    // If the duration is 0, the media is probably still loading so set it to Loading state
                    // Else set it to Active
                    if (duration <= 0L) {
                        viewModel.setStoryMediaState(story.id, StoryMediaState.Loading)
                    } else {
                        viewModel.setStoryMediaState(story.id, StoryMediaState.Active)
                    }


                }

                if (duration > 0L) duration else 5000L
            },
            onStoryFinished = { onProgressComplete(it) },
            state = storyMediaState
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(StoryTheme.dimensions.space.space400),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // onGloballyPositioned runs after layout whenever the button's global position may
            // have changed, so the reported Rect keeps following the button.
            CloseButton(
                modifier = Modifier.onGloballyPositioned { layoutCoordinates ->
                    setButtonCoords(layoutCoordinates.boundsInRoot())
                },
                onClose = { onCloseButtonClick() }
            )
        }
    }
}
