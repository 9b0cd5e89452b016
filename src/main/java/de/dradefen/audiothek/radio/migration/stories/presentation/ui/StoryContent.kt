/*
 * Renders one story page as full-size media with an overlay drawn above it, and hides the page
 * once the selected, playing story's media has ended. Media state is read per story id from the
 * view model's flow and drives both the overlay and the hide timing. Selection is reported back
 * through setCurrentStoryId, and the overlay's button bounds are passed up through
 * setButtonBounds. Hiding is animated over 850 ms and is undone whenever the media state changes
 * away from Ended.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui

import android.os.Build
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import de.dradefen.audiothek.radio.migration.stories.R
import de.dradefen.audiothek.radio.migration.stories.data.model.Story
import de.dradefen.audiothek.radio.migration.stories.domain.StoryMediaState
import de.dradefen.audiothek.radio.migration.stories.presentation.StoryViewModel
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme
import kotlinx.coroutines.delay

@Composable
internal fun StoryContent(
    viewModel: StoryViewModel,
    story: Story,
    isSelected: Boolean,
    isPlaying: Boolean,
    index: Int,
) {
    // Drives both animations below; remember keeps it across recompositions of this page.
    var isHidden by remember { mutableStateOf(false) }
    val blurRadius by animateDpAsState(
        targetValue = if (isHidden) StoryTheme.dimensions.size.backgroundBlur else 0.dp,
        animationSpec = tween(850, 0, EaseIn),
        label = "Blur Animation"
    )
    val alpha by animateFloatAsState(
        targetValue = if (isHidden) 0f else 1f,
        animationSpec = tween(850, 0, EaseIn),
        label = "Alpha Animation"
    )
    // Blur is only supported from Android 12 on, older versions fade out instead
    val overlayModifier = Modifier.then(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // At 0 dp no blur modifier is added, so visible text is drawn unfiltered.
            if (blurRadius > 0.dp) Modifier.blur(blurRadius) else Modifier
        } else if (isHidden) {
            // Once isHidden turns false this branch is left at once, so the text returns at full
            // opacity without animating back.
            Modifier.alpha(alpha)
        } else {
            Modifier
        }
    )
    val storyMediaStates =
        viewModel.storyMediaStates.collectAsState().value
    val storyMediaState = storyMediaStates[story.id]
    // Maps the zero-based page index to a one-based key, e.g. index 2 gives fallback_3; index 5 or
    // more, or a negative index, has no key and falls back to fallback_1.
    val fallbackDrawable = mapOf(
        1 to R.drawable.fallback_1,
        2 to R.drawable.fallback_2,
        3 to R.drawable.fallback_3,
        4 to R.drawable.fallback_4,
        5 to R.drawable.fallback_5,
    )[index + 1] ?: R.drawable.fallback_1
    // Keyed on isSelected, so it reruns only when selection changes, and only the newly selected
    // page reports its id.
    LaunchedEffect(isSelected) {
        if (isSelected) {
            viewModel.setCurrentStoryId(story.id)
        }
    }
    // Keyed only on storyMediaState, so a change in isSelected or isPlaying alone does not rerun
    // it. If the state leaves Ended during the 550 ms delay, this run is cancelled and the new run
    // sets isHidden back to false.
    LaunchedEffect(storyMediaState) {
        // Only hide when:
        //  - isSelected
        //  - isPlaying
        //  - storyMediaState == Ended
        if (isSelected && isPlaying && storyMediaState == StoryMediaState.Ended) {
            delay(550)
            isHidden = true
        } else {
            isHidden = false
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // zIndex 10 here and 15 on the overlay keep the overlay drawn above the media.
        StoryMedia(
            modifier = Modifier
                .fillMaxSize()
                .blur(blurRadius)
                .zIndex(10f),
            story = story,
            errorImageRes = fallbackDrawable,
            viewModel = viewModel,
            isActive = isSelected,
        )
        StoryOverlay(
            modifier = Modifier
                .zIndex(15f),
            story = story,
            showActionButton = isSelected,
            isExpanded = isPlaying,
            mediaState = storyMediaState,
            setButtonBounds = { event ->
                viewModel.setButtonBounds(rect = event)
            },
            styledTextModifier = overlayModifier,
        )
    }
}
