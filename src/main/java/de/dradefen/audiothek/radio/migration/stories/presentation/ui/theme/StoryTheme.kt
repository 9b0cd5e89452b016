/*
 * Central access point of the story theme. It holds the default palette and exposes colors,
 * dimensions and typography as the current values of LocalColorPalette, LocalDimensions and
 * LocalTypography. A composable therefore gets whatever value the nearest enclosing provider set,
 * not a fixed object.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

internal object StoryTheme {
    val lightColorScheme =
        ColorPalette(
            primary = ColorDefinitions.darkBlue,
            onPrimary = Color.White,
            secondary = ColorDefinitions.darkBlueSecondary,
            onSecondary = ColorDefinitions.lightBlue,
            background = ColorDefinitions.darkBlue,
            button = Color.White,
            onButton = Color.Black,
            progressBar = Color.White,
            onProgressBar = ColorDefinitions.transparentWhite,
            loadingSpinner = Color.White,
            gradientColor = ColorDefinitions.transparentBlack,
        )

    /**
     * Both schemes are the same instance, so calling updateColorsFrom on one also changes the
     * other.
     */
    val darkColorScheme: ColorPalette = lightColorScheme

    val colors: ColorPalette
        @Composable
        @ReadOnlyComposable
        get() = LocalColorPalette.current

    val dimensions: Dimensions
        @Composable
        @ReadOnlyComposable
        get() = LocalDimensions.current

    val typography: TypographyDefinition
        @Composable
        @ReadOnlyComposable
        get() = LocalTypography.current
}
