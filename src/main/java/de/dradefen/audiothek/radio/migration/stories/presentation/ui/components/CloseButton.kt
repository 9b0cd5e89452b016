/*
 * Renders a white close icon, drawn 1.5 times larger, in an icon button that passes taps to the
 * caller's onClose lambda; the preview uses an empty handler.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

@Composable
fun CloseButton(
    modifier: Modifier = Modifier,
    onClose: () -> Unit,
) {
    IconButton(onClick = onClose, modifier = modifier) {
        // Scale alters only drawing, not measured size, so the button's layout and touch area stay
        // unchanged.
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            modifier = Modifier.scale(1.5f),
            tint = Color.White,
        )
    }
}

@Preview(showBackground = false)
@Composable
fun PreviewCloseButton() {
    CloseButton {}
}
