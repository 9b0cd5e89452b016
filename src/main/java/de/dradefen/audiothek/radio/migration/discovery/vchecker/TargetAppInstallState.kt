/*
 * Converts stored text back into an install state, ignoring case, and returns NOT_INSTALLED for
 * any unknown text.
 */
package de.dradefen.audiothek.radio.migration.discovery.vchecker

enum class TargetAppInstallState {
    INSTALLED,
    NOT_INSTALLED,
    OLD_VERSION;

    companion object {
        fun fromString(value: String): TargetAppInstallState =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
                ?: NOT_INSTALLED
    }
}
