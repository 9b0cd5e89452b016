/*
 * Shows a story's video in a full-size PlayerView inside Compose, using a player handler that the
 * view model supplies once for this story. Playback starts when autoPlay becomes true. A lifecycle
 * observer restarts or pauses playback as the host starts, resumes or stops, and records each
 * change as the story's media state. Leaving composition removes the observer and calls
 * pauseRewindVideo. If the view model returns no handler, nothing is drawn.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.components

import android.view.View
import androidx.annotation.OptIn
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import de.dradefen.audiothek.radio.migration.stories.R
import de.dradefen.audiothek.radio.migration.stories.data.model.Story
import de.dradefen.audiothek.radio.migration.stories.domain.StoryMediaState
import de.dradefen.audiothek.radio.migration.stories.presentation.StoryViewModel
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme

@OptIn(UnstableApi::class)
@Composable
fun VideoPlayer(story: Story, viewModel: StoryViewModel, autoPlay: Boolean) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer is created once per lifecycle owner, so it reads autoPlay through this state to
    // see the latest value rather than the one captured at registration.
    val currentAutoPlay = rememberUpdatedState(autoPlay)
    // The handler is fetched only on first composition, and a later change of story does not fetch
    // a new one.
    val handler = remember {
        viewModel.getPlayer(story)
    }
    val background = StoryTheme.colors.background

    // Keyed on autoPlay, so this reruns each time the flag changes, but only a change to true
    // starts playback.
    LaunchedEffect(autoPlay) {
        if (autoPlay) {
            viewModel.playVideo(story)
        }
    }

    DisposableEffect(lifecycleOwner) {
        val lifecycleObserver: LifecycleEventObserver = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    if (currentAutoPlay.value) {
                        viewModel.playVideo(story)
                        viewModel.setStoryMediaState(story.id, StoryMediaState.Active)
                    }
                }

                Lifecycle.Event.ON_RESUME -> {
                    // ON_RESUME skips playback for a story marked Inactive, while ON_START makes
                    // no such check.
                    if (viewModel.getStoryMediaState(story.id) != StoryMediaState.Inactive) {
                        if (currentAutoPlay.value) {
                            viewModel.playVideo(story)
                            viewModel.setStoryMediaState(story.id, StoryMediaState.Active)
                        }
                    }
                }

                // Pausing here ignores autoPlay, and the story is marked Paused either way.
                Lifecycle.Event.ON_STOP -> {
                    viewModel.pauseCurrentVideo(story)
                    viewModel.setStoryMediaState(story.id, StoryMediaState.Paused)
                }

                else -> {}
            }
        }
        val lifecycle = lifecycleOwner.lifecycle
        lifecycle.addObserver(lifecycleObserver)

        // Removing the observer keeps lifecycle events from reaching this story's player after the
        // composable leaves.
        onDispose {
            lifecycle.removeObserver(lifecycleObserver)
            viewModel.pauseRewindVideo(story)
        }
    }

    if (handler != null) {
        Box(
            Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            AndroidView(
                factory = { context ->
                    (View.inflate(
                        context,
                        R.layout.view_video_player,
                        null
                    ) as PlayerView).apply {
                        // The factory runs only when the view is created, so later recompositions
                        // do not update these settings.
                        player = handler.player
                        keepScreenOn = true
                        useController = false
                        contentDescription = story.contentDescription
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                        // The shutter colour comes from the theme background read during
                        // composition.
                        setShutterBackgroundColor(background.toArgb())
                    }
                },
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(1f)
            )
        }
    }
}
