/*
 * Builds a full-screen error state: a box in the primary color holding a centered column with a
 * warning icon, a title and an explanatory text, plus a button layered over it. Every color, size,
 * spacing and text style comes from StoryTheme, and every string comes from resources, so this
 * code only arranges them. The caller's modifier reaches only the outer box, and the one callback
 * goes to the button.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import de.dradefen.audiothek.radio.migration.stories.R
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme

/**
 * Both parameters have defaults, so the screen can be shown with no arguments, as the preview
 * does. In that case a click does nothing.
 */
@Composable
fun ErrorScreen(
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // The column and the button box are siblings, and each is placed at the center. The button box
    // comes later, so it draws above the column where they overlap.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(StoryTheme.colors.primary),
        contentAlignment = Alignment.Center,
    ) {

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            Icon(
                imageVector = Icons.Filled.Warning,
                contentDescription = stringResource(id = R.string.error_icon_content_description),
                modifier = Modifier.size(StoryTheme.dimensions.size.errorIcon),
                tint = StoryTheme.colors.onPrimary
            )

            Spacer(Modifier.height(StoryTheme.dimensions.space.space400))

            Text(
                text = stringResource(id = R.string.error_title),
                modifier = Modifier.fillMaxWidth(),
                color = StoryTheme.colors.onPrimary,
                textAlign = TextAlign.Center,
                style = StoryTheme.typography.h1
            )

            // No color or alignment is set here, so both come from the error style or the
            // defaults, unlike the title above.
            Text(
                text = stringResource(id = R.string.error_screen_text),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = StoryTheme.dimensions.space.space400),
                style = StoryTheme.typography.error
            )
        }

        // fillMaxSize(0.5f) takes half the parent's width and height. Centered by the outer box,
        // it spans from 25% to 75% of the height. The bottom-aligned button therefore sits about
        // three quarters down, for example near 600 dp on an 800 dp tall screen, before its
        // padding.
        Box(
            modifier = Modifier.fillMaxSize(0.5f),
            contentAlignment = Alignment.BottomCenter
        ) {
            // The content runs drawErrorText with ErrorButtonTextContent as its receiver. The
            // first positional argument of buttonColors is the container color, so the button is
            // filled with onPrimary. The click lambda forwards to the callback.
            Button(
                content = { with(ErrorButtonTextContent) { drawErrorText() } },
                onClick = { onClick() },
                modifier = Modifier.padding(
                    vertical = StoryTheme.dimensions.space.space400,
                ),
                colors = ButtonDefaults.buttonColors(
                    StoryTheme.colors.onPrimary,

                )
            )
        }
    }
}

@Preview(showBackground = false)
@Composable
fun PreviewErrorScreen() {
    ErrorScreen()
}
