/*
 * Supplies an error button's label from string resources, colored with the theme's primary color.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.dradefen.audiothek.radio.migration.stories.R
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme

object ErrorButtonTextContent {
    /**
     * As a RowScope extension it is callable only inside row content, such as a button's content
     * lambda.
     */
    @Composable
    fun RowScope.drawErrorText() {
        Text(
            text = stringResource(R.string.error_button_text),
            color = StoryTheme.colors.primary
        )
    }
}
