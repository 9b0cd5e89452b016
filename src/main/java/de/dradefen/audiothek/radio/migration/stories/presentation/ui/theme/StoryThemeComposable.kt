/*
 * Supplies the story screens' dimensions, color palette and typography through three static
 * composition locals. StoryTheme picks the light or dark palette, keeps one remembered palette
 * object refreshed from that choice, tints edge-to-edge system bars with its background and then
 * provides all three values to its content.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme

import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView

internal val LocalDimensions: ProvidableCompositionLocal<Dimensions> = staticCompositionLocalOf {
        Dimensions
    }

/**
 * Readers outside a StoryTheme get the light scheme whatever the system setting.
 */
internal val LocalColorPalette: ProvidableCompositionLocal<ColorPalette> = staticCompositionLocalOf {
    StoryTheme.lightColorScheme
}

val LocalTypography: ProvidableCompositionLocal<TypographyDefinition> = staticCompositionLocalOf {
    TypographyDefinition()
}
@Composable
internal fun StoryTheme(
    dimensions: Dimensions = de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme.dimensions,
    definition: TypographyDefinition = de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme.typography,
    lightPalette: ColorPalette = de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme.colors,
    darkPalette: ColorPalette = de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme.darkColorScheme,
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val view = LocalView.current
    // The cast throws a ClassCastException unless the view's context is itself a
    // ComponentActivity, so this theme must be hosted directly in one.
    val context = view.context as ComponentActivity

    val colorPalette = remember { if (darkTheme) darkPalette else lightPalette }

    // Keep one remembered copy and update its colors from the selected palette.
    val palette = remember { colorPalette.copy() }.apply { updateColorsFrom(colorPalette) }

    // SystemBarStyle takes an ARGB int, and both bars use the dark style, so their icons stay
    // light in either theme.
    val color = palette.background.toArgb()

    // Keyed on darkTheme, so the bars are restyled only when that flag changes; the empty
    // onDispose leaves the styles in place after this theme leaves composition.
    DisposableEffect(darkTheme) {
        context.enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(color),
            navigationBarStyle = SystemBarStyle.dark(color),
        )

        onDispose {}
    }

    CompositionLocalProvider(
        LocalColorPalette provides palette,
        LocalDimensions provides dimensions,
        LocalTypography provides definition,
    ) {
        content()
    }
}
