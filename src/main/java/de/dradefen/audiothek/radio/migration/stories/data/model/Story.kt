/*
 * Holds the content and styling of a single story screen: texts with their colours, an optional
 * link button, video settings, accessibility text, alignment and a media URL.
 */
package de.dradefen.audiothek.radio.migration.stories.data.model

import androidx.compose.ui.Alignment

/**
 * Only id is required; every other field defaults to null, false or 0, so a minimal Story can be
 * built from an id alone.
 */
data class Story(
    val id: String,
    val headText: String? = null,
    val headTextColor: String? = null,
    val headTextBackgroundColor: String? = null,
    val subText: String? = null,
    val subTextColor: String? = null,
    val subTextBackgroundColor: String? = null,
    val hasLink: Boolean = false,
    val buttonText: String? = null,
    val buttonTeaserText: String? = null,
    val buttonContentDescription: String? = null,
    val buttonIconUrl: String? = null,
    val buttonLink: String? = null,
    val isVideo: Boolean = false,
    val duration: Long = 0L,
    val contentDescription: String? = null,
    val textAlignment: Alignment? = null,
    val url: String? = null,
)
