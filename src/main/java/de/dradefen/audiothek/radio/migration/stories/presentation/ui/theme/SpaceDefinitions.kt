/*
 * Spacing scale in dp, where a larger suffix means more space. For example, space100 is 4.dp and
 * space200 is 8.dp, but space1000 jumps to 48.dp.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme

import androidx.compose.ui.unit.dp

internal object SpaceDefinitions {
    val space0 = 0.dp
    val space50 = 2.dp
    val space100 = 4.dp
    val space200 = 8.dp
    val space300 = 12.dp
    val space400 = 16.dp
    val space500 = 20.dp
    val space600 = 24.dp
    val space700 = 28.dp
    val space800 = 32.dp
    val space900 = 36.dp
    val space1000 = 48.dp
}
