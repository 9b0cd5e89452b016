/*
 * Describes one story variant: SDK bounds and target-app state, all held as strings, decide
 * whether its screens are shown.
 */
package de.dradefen.audiothek.radio.migration.stories.data.model

import androidx.annotation.Keep

@Keep
data class Config(
    val supportedMinVersion: String? = null,
    val supportedMaxVersion: String? = null,
    val showOnTargetAppUpdateState: String? = null,
    val storeKitAppId: String? = null,
    val screens: List<Screen>? = null
)
