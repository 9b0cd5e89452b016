/*
 * Fixed colors that the story theme builds its palette from: dark and light blues, plus partly
 * see-through white and black.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme

import androidx.compose.ui.graphics.Color

internal object ColorDefinitions {

    val darkBlue = Color(0xFF0C1754)
    val darkBlueSecondary = Color(0xFF172578)
    val lightBlue = Color(0xFF089DDB)
    val transparentWhite = Color(0xAAFAFAFA)
    val transparentBlack = Color(0xAA000000)
}
