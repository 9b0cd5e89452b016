/*
 * Holds eleven theme colors, each in its own Compose MutableState, so a composable that reads a
 * color through its getter is recomposed when that color later changes. The states and their
 * setters stay private. Outside code reads plain Color values and can change them only by passing
 * a whole palette to updateColorsFrom, which overwrites every color in place. copy instead builds
 * a separate palette with fresh states. Together they let a caller derive a variant with copy and
 * then apply it to an existing, shared instance with updateColorsFrom.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

/**
 * Holds the colors of the story theme
 */
internal class ColorPalette(
    primary: Color,
    onPrimary: Color,
    secondary: Color,
    onSecondary: Color,
    background: Color,
    button: Color,
    onButton: Color,
    progressBar: Color,
    onProgressBar: Color,
    loadingSpinner: Color,
    gradientColor: Color,
) {
    // private mutable states

    private val primaryState: MutableState<Color> = mutableStateOf(primary)
    private val onPrimaryState: MutableState<Color> = mutableStateOf(onPrimary)
    private val secondaryState: MutableState<Color> = mutableStateOf(secondary)
    private val onSecondaryState: MutableState<Color> = mutableStateOf(onSecondary)
    private val backgroundState: MutableState<Color> = mutableStateOf(background)
    private val buttonState: MutableState<Color> = mutableStateOf(button)
    private val onButtonState: MutableState<Color> = mutableStateOf(onButton)
    private val progressBarState: MutableState<Color> = mutableStateOf(progressBar)
    private val onProgressBarState: MutableState<Color> = mutableStateOf(onProgressBar)
    private val loadingSpinnerState: MutableState<Color> = mutableStateOf(loadingSpinner)
    private val gradientColorState: MutableState<Color> = mutableStateOf(gradientColor)

    // public read-only accessors to the mutable states

    val primary: Color
        get() = primaryState.value

    val onPrimary: Color
        get() = onPrimaryState.value

    val secondary: Color
        get() = secondaryState.value

    val onSecondary: Color
        get() = onSecondaryState.value

    val background: Color
        get() = backgroundState.value

    val button: Color
        get() = buttonState.value

    val onButton: Color
        get() = onButtonState.value

    val progressBar: Color
        get() = progressBarState.value

    val onProgressBar: Color
        get() = onProgressBarState.value

    val loadingSpinner: Color
        get() = loadingSpinnerState.value

    val gradientColor: Color
        get() = gradientColorState.value

    // private mutation setters

    private fun setPrimary(primary: Color) {
        // These setters are private, and within the class only updateColorsFrom calls them, so
        // every color change arrives as part of a full palette update rather than one color at a
        // time from outside.
        primaryState.value = primary
    }

    private fun setOnPrimary(onPrimary: Color) {
        onPrimaryState.value = onPrimary
    }

    private fun setSecondary(secondary: Color) {
        secondaryState.value = secondary
    }

    private fun setOnSecondary(onSecondary: Color) {
        onSecondaryState.value = onSecondary
    }

    private fun setBackground(background: Color) {
        backgroundState.value = background
    }

    private fun setButton(button: Color) {
        buttonState.value = button
    }

    private fun setOnButton(onButton: Color) {
        onButtonState.value = onButton
    }

    private fun setProgressBar(progressBar: Color) {
        progressBarState.value = progressBar
    }

    private fun setOnProgressBar(onProgressBar: Color) {
        onProgressBarState.value = onProgressBar
    }

    private fun setLoadingSpinner(loadingSpinner: Color) {
        loadingSpinnerState.value = loadingSpinner
    }

    private fun setGradientColor(gradientColor: Color) {
        gradientColorState.value = gradientColor
    }

    /**
     * Each default is this palette's current value, so copy(button = Color.Red) returns a palette
     * equal to this one except for button. The result gets its own new states, so later
     * updateColorsFrom calls on either palette leave the other unchanged. Making a copy does not
     * write to this palette's states, so it triggers no recomposition of its readers.
     */
    fun copy(
        primary: Color = this@ColorPalette.primary,
        onPrimary: Color = this@ColorPalette.onPrimary,
        secondary: Color = this@ColorPalette.secondary,
        onSecondary: Color = this@ColorPalette.onSecondary,
        background: Color = this@ColorPalette.background,
        button: Color = this@ColorPalette.button,
        onButton: Color = this@ColorPalette.onButton,
        progressBar: Color = this@ColorPalette.progressBar,
        onProgressBar: Color = this@ColorPalette.onProgressBar,
        loadingSpinner: Color = this@ColorPalette.loadingSpinner,
        gradientColor: Color = this@ColorPalette.gradientColor
    ): ColorPalette =
        ColorPalette(
            primary = primary,
            onPrimary = onPrimary,
            secondary = secondary,
            onSecondary = onSecondary,
            background = background,
            button = button,
            onButton = onButton,
            progressBar = progressBar,
            onProgressBar = onProgressBar,
            loadingSpinner = loadingSpinner,
            gradientColor = gradientColor
        )

    /**
     * Updates the colors of this palette from [other]
     */
    fun updateColorsFrom(other: ColorPalette) {
        // Sets all eleven colors one after another from other's current values, and only reads
        // other. The default mutableStateOf policy treats writing an equal value as no change, so
        // colors that already match other cause no recomposition.
        setPrimary(other.primary)
        setOnPrimary(other.onPrimary)
        setSecondary(other.secondary)
        setOnSecondary(other.onSecondary)
        setBackground(other.background)
        setButton(other.button)
        setOnButton(other.onButton)
        setProgressBar(other.progressBar)
        setOnProgressBar(other.onProgressBar)
        setLoadingSpinner(other.loadingSpinner)
        setGradientColor(other.gradientColor)
    }
}
