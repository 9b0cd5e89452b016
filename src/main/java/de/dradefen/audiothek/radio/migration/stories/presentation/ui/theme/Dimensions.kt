/*
 * Groups the spacing scale and one default Sizes instance under a single theme entry.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme

internal object Dimensions {
    val space = SpaceDefinitions
    val size = Sizes()
}
