/*
 * Draws one horizontal progress segment per story and fills the current one over time, so the
 * story can be marked finished when its segment is full. Two effects react to index and media
 * state. A lifecycle observer pauses the timer on stop and resumes it on start or resume. All
 * three share `progress`, `pausedProgress` and a single `progressJob`. Each of them cancels the
 * old job before launching a new one, so only one animation writes `progress` at a time.
 * `animateProgress` does the timing and calls `onStoryFinished` with the story id when it reaches
 * 1.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.components

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import de.dradefen.audiothek.radio.migration.stories.data.model.Story
import de.dradefen.audiothek.radio.migration.stories.domain.Debug
import de.dradefen.audiothek.radio.migration.stories.domain.StoryMediaState
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SegmentedProgressBar(
    modifier: Modifier = Modifier,
    currentIndex: Int,
    stories: List<Story>,
    durationProvider: (Int) -> Long = { 5000L }, // Fallback-Dauer
    onStoryFinished: (String) -> Unit = {},
    state: StoryMediaState?,
) {
    // Fraction from 0 to 1 shown by the current segment; the running animation updates it about
    // every 100 ms.
    var progress by remember { mutableFloatStateOf(0f) }
    // Fraction saved when the timer stops, used as the start point when the animation is
    // relaunched.
    var pausedProgress by remember { mutableFloatStateOf(0f) }

    // Wrapped so the lifecycle observer, created once per effect key, still reads the newest media
    // state.
    val currentState = rememberUpdatedState(state)
    val currentDuration = rememberUpdatedState(durationProvider(currentIndex))
    val scope = rememberCoroutineScope()
    // Kept in state so that both effects and the observer cancel and replace the same job.
    var progressJob by remember { mutableStateOf<Job?>(null) }
    val lifecycleOwner = LocalLifecycleOwner.current

    // Reset bei StoryIndex-Change
    LaunchedEffect(currentIndex) {
        // Zeroes both values on index change, so the next story starts at 0 instead of the
        // previous story's saved fraction.
        progressJob?.cancel()
        progress = 0f
        pausedProgress = 0f
    }

    // Restarts whenever the index, that index's duration or the media state changes; each run
    // first cancels the previous job.
    LaunchedEffect(currentIndex, durationProvider(currentIndex), currentState.value) {
        // An index outside the list, such as any index on an empty list, launches nothing.
        val storyId = stories.getOrNull(currentIndex)?.id ?: return@LaunchedEffect

        progressJob?.cancel()

        val duration = currentDuration.value

        when (val state = currentState.value) {
            is StoryMediaState.Active,
            StoryMediaState.Error,
            -> {
                // Error is handled like Active, so the timer still runs and the story still
                // finishes.
                progressJob = scope.launch {
                    // Resumes from the saved fraction; it is 0 right after an index change.
                    animateProgress(pausedProgress, duration, { progress = it }) {
                        onStoryFinished(storyId)
                    }
                }
            }

            is StoryMediaState.Loading,
            is StoryMediaState.Inactive,
            is StoryMediaState.Paused,
            is StoryMediaState.Prepared,
            -> {
                // Saves where the bar stood so a later Active state continues from there.
                pausedProgress = progress
                progressJob?.cancel()
            }

            is StoryMediaState.Replayed -> {
                // reset progress komplett
                pausedProgress = 0f
                // Replayed discards any saved fraction and runs the full duration from an empty
                // segment.
                progress = 0f
                progressJob = scope.launch {
                    animateProgress(0f, duration, { progress = it }) {
                        onStoryFinished(storyId)
                    }
                }
            }

            else -> Unit
        }

        Debug.log {
            "progress animation: duration=$duration, state=${currentState.value?.let { it::class.simpleName }} andProgress=$pausedProgress "
        }
    }

    // Lifecycle & Abbrechen
    val storyId = stories.getOrNull(currentIndex)?.id
    if (storyId != null) {
        // Registered only while a story exists, and re-registered when the owner, story id or
        // duration changes.
        DisposableEffect(lifecycleOwner, storyId, currentDuration.value) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    // Both events restart the animation from the saved point unless the media state
                    // holds it; cancelling first keeps a single job when START and RESUME arrive in a row.
                    Lifecycle.Event.ON_RESUME, Lifecycle.Event.ON_START -> {
                        val mediaState = currentState.value
                        // The same four states that hold the timer in the state effect also block
                        // a restart here.
                        if (mediaState !is StoryMediaState.Loading &&
                            mediaState !is StoryMediaState.Inactive &&
                            mediaState !is StoryMediaState.Paused &&
                            mediaState !is StoryMediaState.Prepared
                        ) {
                            progressJob?.cancel()
                            progressJob = scope.launch {
                                animateProgress(pausedProgress, currentDuration.value, { progress = it }) {
                                    onStoryFinished(storyId)
                                }
                            }
                        }
                    }

                    // Saves the fraction before cancelling, so the next start or resume continues
                    // where the bar stopped.
                    Lifecycle.Event.ON_STOP -> {
                        pausedProgress = progress
                        progressJob?.cancel()
                    }

                    else -> Unit
                }
            }

            lifecycleOwner.lifecycle.addObserver(observer)
            // Stops the timer and detaches the observer, so a disposed bar never finishes a story.
            onDispose {
                progressJob?.cancel()
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
    }

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Earlier segments are full, later ones empty, and only the current one is live; index 2
        // of 4 gives [1, 1, progress, 0].
        stories.forEachIndexed { index, _ ->
            val progressValue = when {
                index < currentIndex -> 1f
                index == currentIndex -> progress
                else -> 0f
            }

            // `weight(1f)` gives every segment the same width.
            LinearProgressIndicator(
                progress = { progressValue },
                modifier = Modifier
                    .weight(1f)
                    .height(StoryTheme.dimensions.size.progressBarHeight)
                    .padding(StoryTheme.dimensions.space.space50)
                    .clip(RoundedCornerShape(StoryTheme.dimensions.space.space100))
                    .zIndex(1f),
                color = StoryTheme.colors.progressBar,
                trackColor = StoryTheme.colors.onProgressBar,
                strokeCap = StrokeCap.Butt,
                gapSize = StoryTheme.dimensions.space.space0,
                drawStopIndicator = {},
            )
        }
    }
}

private suspend fun animateProgress(
    pausedProgress: Float,
    durationInMillis: Long,
    onProgressUpdated: (Float) -> Unit,
    onProgressCompleted: () -> Unit,
) {
    // Progress is computed from wall-clock time, not from a count of ticks, so a late `delay` does
    // not stretch the total time.
    val startTime = System.currentTimeMillis()
    val startProgress = pausedProgress

    var progress = pausedProgress

    while (progress < 1f) {
        val elapsed = System.currentTimeMillis() - startTime
        // The whole duration covers only the remaining part. Starting at 0.4 with 5000 ms, 2500 ms
        // elapsed gives 0.4 + 0.5 × 0.6 = 0.7, and 1 is reached at 5000 ms.
        progress = (startProgress + (elapsed / durationInMillis.toFloat()) * (1f - startProgress))
            .coerceIn(0f, 1f)
        onProgressUpdated(progress)

        // Leaves the loop without waiting once full.
        if (progress >= 1f) break
        // About ten updates per second; cancellation of the job takes effect here.
        delay(100)
    }

    // Sonderfall für Android 11
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R && progress >= 0.98f) {
        onProgressUpdated(1f)
        onProgressCompleted()
    } else {
        onProgressUpdated(1f)
        onProgressCompleted()
    }
}

@Preview(showBackground = false)
@Composable
fun PreviewSegmentedProgressBarn() {
    // With an empty list no story id exists, so no timer starts and the row draws no segments.
    SegmentedProgressBar(
        currentIndex = 3,
        stories = emptyList(),
        durationProvider = { 0 },
        onStoryFinished = { },
        state = StoryMediaState.Paused,
    )
}
