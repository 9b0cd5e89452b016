/*
 * Draws a story's foreground layer: an optional action button that opens the story's link, stacked
 * above styled head and sub text. StoryOverlay takes the button's texts and icon from the story,
 * and falls back to string resources and a bundled icon when those fields are null. It passes the
 * expansion flag, media state and bounds callback through to ActionButton. A click calls
 * getAppIntent, which starts a view activity for the story's button link.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import coil.compose.rememberAsyncImagePainter
import de.dradefen.audiothek.radio.migration.stories.R
import de.dradefen.audiothek.radio.migration.stories.data.model.Story
import de.dradefen.audiothek.radio.migration.stories.domain.StoryMediaState
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.components.ActionButton
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.components.StyledText

@Composable
fun StoryOverlay(
    modifier: Modifier = Modifier,
    story: Story,
    showActionButton: Boolean,
    isExpanded: Boolean,
    mediaState: StoryMediaState?,
    setButtonBounds: (Rect) -> Unit,
    styledTextModifier: Modifier = Modifier
) {


    val context = LocalContext.current


    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {

        // The button needs both a link on the story and the caller's permission; otherwise only
        // the text is drawn.
        if(story.hasLink && showActionButton){
            val buttonTeaserText = story.buttonTeaserText ?: stringResource(R.string.playstore_button_teaser_default)
            val buttonText = story.buttonText ?: stringResource(R.string.playstore_button_text_default)
            // A null and an empty URL both select the bundled icon, so "" gives
            // ic_google_play_store rather than a failed remote load.
            val painter = when (story.buttonIconUrl.isNullOrEmpty()) {
                false -> rememberAsyncImagePainter(story.buttonIconUrl)
                true -> rememberAsyncImagePainter(R.drawable.ic_google_play_store)
            }
            val contentDescription = story.buttonContentDescription ?: stringResource(R.string.play_store_icon)
            // zIndex 20 keeps the button above the text, which sits at 15 in the same Box, so
            // overlapping touches reach the button.
            ActionButton(
                teaser = buttonTeaserText,
                buttonText = buttonText,
                buttonIcon = painter,
                iconContentDescription = contentDescription,
                shouldAutoExpand = isExpanded,
                mediaState = mediaState,
                setButtonBounds = { setButtonBounds(it) },
                onClick = {
                                getAppIntent(context, story.buttonLink)
                }, modifier = Modifier.zIndex(20f)
            )

        }


        StyledText(
            modifier = styledTextModifier
                .zIndex(15f),
            title = story.headText,
            subtitle = story.subText,
            titleColor = story.headTextColor,
            titleBackgroundColor = story.headTextBackgroundColor,
            subtitleColor = story.subTextColor,
            subtitleBackgroundColor = story.subTextBackgroundColor,
            alignment = story.textAlignment
        )
    }
}

/**
 * A null link yields an ACTION_VIEW intent with no data.
 */
fun getAppIntent(context: Context, targetLink: String?){
    try {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the context is not an
        // Activity.
        val intent = (
                Intent(Intent.ACTION_VIEW, targetLink?.let {Uri.parse(it)})
                ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        context.startActivity(intent)
    } catch (e: Exception){
        e.printStackTrace()
        e.message
    }
}
