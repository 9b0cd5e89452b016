/*
 * Holds an optional version string and an optional list of Config entries.
 */
package de.dradefen.audiothek.radio.migration.stories.data.model

import androidx.annotation.Keep

@Keep
data class AppConfig(
    val version: String? = null,
    val config: List<Config>? = null
)
