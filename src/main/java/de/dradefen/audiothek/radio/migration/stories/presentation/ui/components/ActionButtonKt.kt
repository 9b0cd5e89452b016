/*
 * Draws a full-screen overlay holding an optional teaser and a call-to-action button. The button
 * rises from the bottom to the vertical center over a darkening gradient, but only after the story
 * media has ended and auto-expansion is allowed. A LaunchedEffect keyed on those two inputs writes
 * a single remembered expanded flag. Two animations derived from that flag move the content's
 * vertical bias and fade in the gradient color. Whenever the button is positioned, its
 * root-relative bounds go back to the caller through a callback.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.toSize
import de.dradefen.audiothek.radio.migration.stories.R
import de.dradefen.audiothek.radio.migration.stories.domain.StoryMediaState
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme
import kotlinx.coroutines.delay

@Composable
fun ActionButton(
    teaser: String?,
    buttonText: String,
    buttonIcon: Painter,
    iconContentDescription: String,
    shouldAutoExpand: Boolean,
    mediaState: StoryMediaState?,
    setButtonBounds: (Rect) -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Starts collapsed, survives recomposition, and is written only by the effect below.
    val buttonExpanded = remember { mutableStateOf(false) }
    // Converts the screen height from dp to pixels; for example, 800 dp at density 2.75 gives 2200
    // px. The gradient spans the full screen height whatever the box's own measured size.
    val screenHeight = (LocalConfiguration.current.screenHeightDp * LocalDensity.current.density).toInt()

    // A bias of 1 pins the content to the bottom and 0 centers it vertically; the change runs over
    // 1000 ms with ease-out.
    val verticalBias: Float by animateFloatAsState(
        targetValue = if (buttonExpanded.value) 0f else 1f,
        animationSpec = tween(1000, easing = EaseOut),
        label = "Alignment Vertical Bias Animation"
    )

    // Over the same 1000 ms with ease-in, fades the gradient's lower stop from transparent to the
    // theme color, so the backdrop darkens as the button rises.
    val backgroundGradientColor by animateColorAsState(
        targetValue = if (buttonExpanded.value) {
            StoryTheme.colors.gradientColor
        } else {
            Color.Transparent
        },
        animationSpec = tween(
            durationMillis = 1000,
            easing = EaseIn
        ),
        label = "Background Gradient Animation"
    )

    // Restarts whenever either key changes, and a restart cancels any pending delay. So if the
    // media leaves Ended within 500 ms, the button never expands.
    LaunchedEffect(key1 = shouldAutoExpand, key2 = mediaState) {
        // A null state, any state other than Ended, or disabled auto-expansion collapses the
        // button at once, without waiting.
        if (!shouldAutoExpand || mediaState != StoryMediaState.Ended) {
            buttonExpanded.value = false
        } else {
            // Expansion begins half a second after the media ends, so both animations start at
            // that point.
            delay(500)
            buttonExpanded.value = true
        }
    }

    // The brush runs from transparent at y = 0 to the animated color at the screen's pixel height.
    // Content alignment follows the animated bias.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.Transparent,
                        backgroundGradientColor
                    ),
                    startY = 0f,
                    endY = screenHeight.toFloat()
                )
            ),
        contentAlignment = BiasAlignment(0f, verticalBias),
    ) {
        // The bottom padding keeps the teaser and button off the screen edge while the bias is 1.
        Column(
            modifier = Modifier.padding(bottom = StoryTheme.dimensions.space.space500),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Nothing is drawn for a null teaser, but an empty string still takes up a text row.
            if (teaser != null) {
                Text(
                    text = teaser,
                    modifier = Modifier.padding(
                        start = StoryTheme.dimensions.space.space900,
                        end = StoryTheme.dimensions.space.space900,
                    ),
                    color = Color.White,
                    style = StoryTheme.typography.p,
                )
            }
            // The position callback sits after the outer padding, so the reported bounds cover the
            // button's shadowed area without that padding.
            val buttonModifier = Modifier
                .padding(all = StoryTheme.dimensions.space.space400)
                .shadow(
                    elevation = StoryTheme.dimensions.space.space200,
                    shape = RoundedCornerShape(StoryTheme.dimensions.size.cornerRadius),
                )
                .onGloballyPositioned { layoutCoordinates ->
                    val position = layoutCoordinates.positionInRoot()
                    val size = layoutCoordinates.size.toSize()
                    // Builds the rectangle in root pixel coordinates from the top-left corner plus
                    // the size. For example, position (40, 1500) with size 300×56 gives Rect(40,
                    // 1500, 340, 1556).
                    setButtonBounds(
                        Rect(
                            position.x,
                            position.y,
                            position.x + size.width,
                            position.y + size.height
                        )
                    )
                }
            // The shadow and the button use the same rounded shape, so the shadow's outline
            // follows the button's corners.
            Button(
                onClick = onClick,
                modifier = buttonModifier,
                shape = RoundedCornerShape(StoryTheme.dimensions.size.cornerRadius),
                colors = ButtonDefaults.buttonColors(containerColor = StoryTheme.colors.button),
            ) {
                // Lays out the icon, a fixed gap and the label from left to right, vertically
                // centered.
                Row(
                    modifier = modifier.padding(vertical = StoryTheme.dimensions.space.space200),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = buttonIcon,
                        contentDescription = iconContentDescription,
                        modifier = Modifier.size(StoryTheme.dimensions.size.iconSize),
                    )
                    Spacer(Modifier.width(StoryTheme.dimensions.space.space400))
                    Text(
                        text = buttonText,
                        color = StoryTheme.colors.onButton,
                        style = StoryTheme.typography.button,
                    )
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewActionableButton_PlayStore() {
    // The preview starts in Ended with auto-expansion on, so it expands after 500 ms. Its
    // callbacks do nothing.
    ActionButton(
        teaser = stringResource(R.string.playstore_button_teaser_default),
        buttonText = stringResource(R.string.playstore_button_text_default),
        buttonIcon = painterResource(R.drawable.ic_google_play_store),
        iconContentDescription = stringResource(R.string.play_store_icon),
        shouldAutoExpand = true,
        mediaState = StoryMediaState.Ended,
        setButtonBounds = {},
        onClick = {}
    )
}
