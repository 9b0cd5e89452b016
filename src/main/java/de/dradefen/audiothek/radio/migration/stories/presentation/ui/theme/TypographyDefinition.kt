/*
 * Holds the story screens' text styles in one data class whose constructor defaults form the
 * standard set, so copy can replace single styles; an instance reaches composables through
 * LocalTypography.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/**
 * h1 and h2 set no color, so their color comes from where they are applied; p and error are fixed
 * white and button black. p alone adds a black shadow offset 4 px right and down with a 4 px blur,
 * keeping white body text readable on light backgrounds too.
 */
data class TypographyDefinition(
    val h1: TextStyle = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.ExtraBold,
        lineHeight = 26.sp
    ),
    val h2: TextStyle = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.ExtraBold,
    ),
    val p: TextStyle = TextStyle(
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = .4.sp,
        shadow = Shadow(
            color = Color.Black,
            offset = Offset(4.0f, 4.0f),
            blurRadius = 4.0f
        ),
        textAlign = TextAlign.Center,
        lineHeight = 20.sp
    ),
    val error: TextStyle = TextStyle(
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = .4.sp,
        textAlign = TextAlign.Center,
        lineHeight = 24.sp
    ),
    val button: TextStyle = TextStyle(
        color = Color.Black,
        fontSize = 20.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Default,
        letterSpacing = 0.sp,
        textAlign = TextAlign.Center,
        lineHeight = 18.sp
    )
)
