/*
 * Shows a full-screen loading state: a tinted logo drawn at its own size in the center, with an
 * endless circular progress indicator layered over it at the same center. All colors and sizes
 * come from StoryTheme.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import de.dradefen.audiothek.radio.migration.stories.R
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme

@Composable
fun LoadingScreen(
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(StoryTheme.colors.background),
        contentAlignment = Alignment.Center,
    ) {

        // The size is appended to the caller's modifier, not to a fresh Modifier. Whatever the
        // caller passed to the screen therefore also applies to the logo.
        val spinnerModifier = modifier.size(StoryTheme.dimensions.size.spinnerIcon)
        // ContentScale.None draws the drawable at its intrinsic size inside the sized area. The
        // null description marks the logo as decorative for accessibility.
        Image(
            painter = painterResource(id = R.drawable.ic_ard_logo),
            contentDescription = null,
            modifier = spinnerModifier,
            contentScale = ContentScale.None,
            colorFilter = ColorFilter.tint(StoryTheme.colors.loadingSpinner),
        )

        // With no progress value, the indicator is indeterminate, and since it is drawn after the
        // logo it lies on top. The track's 0.5 alpha is multiplied by the layer's 0.75, so the
        // track shows at 0.375 against 0.75 for the arc.
        CircularProgressIndicator(
            modifier = Modifier
                .size(StoryTheme.dimensions.size.loadingSpinner)
                .alpha(0.75f),
            color = StoryTheme.colors.loadingSpinner,
            strokeWidth = StoryTheme.dimensions.space.space100,
            trackColor = StoryTheme.colors.loadingSpinner.copy(alpha = 0.5f),
        )

    }
}

@Preview(showBackground = false)
@Composable
fun PreviewLoadingSpinner() {
    LoadingScreen()
}
