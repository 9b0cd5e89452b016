/*
 * Shows one story's media, either a video player or an asynchronously loaded image, with a
 * fallback image after an error. Per-story media states and error flags come from the view model's
 * flows, keyed by story id. The composable writes state changes back in two ways. An effect moves
 * the state forward while the story is active and resets it when the story leaves. The image
 * loader's callbacks report loading, success and failure. A changing cache key forces a real
 * reload when an image that failed is retried.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import coil.request.ImageRequest
import de.dradefen.audiothek.radio.migration.stories.data.model.Story
import de.dradefen.audiothek.radio.migration.stories.domain.StoryMediaState
import de.dradefen.audiothek.radio.migration.stories.presentation.StoryViewModel
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.components.VideoPlayer
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme
import java.util.UUID

/**
 * isActive drives playback and the state changes. errorImageRes is the drawable shown behind the
 * media once the story's error flag is set.
 */
@Composable
fun StoryMedia(
    modifier: Modifier = Modifier,
    story: Story,
    @DrawableRes errorImageRes: Int,
    viewModel: StoryViewModel,
    isActive: Boolean,
) {
    val storyMediaStates = viewModel.storyMediaStates.collectAsState()
    // This is null when the map has no entry for the id, and then none of the effect's branches
    // apply.
    val storyState = storyMediaStates.value[story.id]

    val hadErrorRes = viewModel.storyMediaHadError.collectAsState()
    val hadError = hadErrorRes.value[story.id] == true

    // The effect restarts whenever isActive or storyState changes, so the state steps forward one
    // move per run. For an active story, Inactive becomes Prepared, which restarts the effect, and
    // that run turns Prepared into Active.
    LaunchedEffect(
        isActive,
        storyState
    ) {
        if (isActive) {
            if (storyState == StoryMediaState.Prepared) {
                viewModel.setStoryMediaState(story.id, StoryMediaState.Active)
            }
            if (storyState == StoryMediaState.Inactive) {
                viewModel.setStoryMediaState(story.id, StoryMediaState.Prepared)
            }
        }
        // A story that leaves while its error flag is set keeps its current state instead of going
        // back to Inactive.
        if (!isActive && (storyState == StoryMediaState.Active || storyState == StoryMediaState.Replayed)
            && !hadError
        ) {
            viewModel.setStoryMediaState(story.id, StoryMediaState.Inactive)
        }
    }
    // A fresh cache key bypasses the cached result when retrying after an error
    val imageKey = remember(storyState, hadError, isActive) {
        // For example, an active story in Prepared with hadError true gets a random key. Every
        // other case uses story.url, so normal loads reuse the cache.
        if (storyState == StoryMediaState.Prepared && hadError
            && isActive
        ) {
            UUID.randomUUID().toString()
        } else {
            story.url
        }
    }
    // The request always loads story.url; only the cache keys vary.
    val imageRequest = ImageRequest.Builder(LocalContext.current).data(story.url)
        .memoryCacheKey(imageKey)
        .diskCacheKey(imageKey)
        .crossfade(true)
        .build()
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // An error shows the fallback image. The video player stays off until the error flag is
        // cleared, while the image loader keeps running above the fallback so a retry can clear it.
        if (hadError) {
            Image(
                painterResource(errorImageRes), contentDescription = null,
                Modifier
                    .zIndex(0f)
                    .fillMaxSize(), contentScale = ContentScale.Crop
            )
        }
        // Image stories keep their loader running even after an error. Video stories with an error
        // show only the fallback image.
        if (!hadError || !story.isVideo) {
            if (story.isVideo) {
                VideoPlayer(
                    story = story,
                    viewModel = viewModel,
                    autoPlay = isActive,
                )
                // The spinner is drawn only while the stored state is Loading.
                if (storyState == StoryMediaState.Loading) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(StoryTheme.dimensions.size.loadingSpinner)
                            .alpha(0.75f),
                        color = StoryTheme.colors.loadingSpinner,
                        strokeWidth = StoryTheme.dimensions.space.space100,
                    )
                }
            } else {
                // On success the error flag is cleared before the state becomes Prepared, which
                // the effect then promotes to Active for the active story.
                AsyncImage(
                    model = imageRequest,
                    contentDescription = story.contentDescription,
                    modifier = Modifier
                        .fillMaxSize()
                        .zIndex(5f),
                    contentScale = ContentScale.Crop,
                    onLoading = {
                        viewModel.setStoryMediaState(story.id, StoryMediaState.Loading)
                    },
                    onSuccess = {
                        viewModel.clearStoryMediaError(story.id)
                        viewModel.setStoryMediaState(story.id, StoryMediaState.Prepared)
                    },
                    onError = {
                        viewModel.setStoryMediaState(story.id, StoryMediaState.Error)
                    }
                )
            }
        }
    }


}
