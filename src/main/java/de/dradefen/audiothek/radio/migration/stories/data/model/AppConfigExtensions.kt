/*
 * Turns a list of Config entries into the Story list for this device. It reads the device SDK
 * level and the target app's update state once, chooses a single config, and converts each of that
 * config's screens in order. The result is null when no config fits or the chosen one has null
 * screens. An empty screens list yields an empty list.
 */
package de.dradefen.audiothek.radio.migration.stories.data.model

import android.content.Context
import android.os.Build
import androidx.compose.ui.Alignment
import de.dradefen.audiothek.radio.migration.discovery.vchecker.TargetAppInstallState
import de.dradefen.audiothek.radio.migration.discovery.vchecker.TargetAppVersionChecker
import de.dradefen.audiothek.radio.migration.stories.domain.Debug

fun List<Config>.toStoryList(context: Context): List<Story>? {
    val targetAppChecker = TargetAppVersionChecker(context)
    val targetAppState = targetAppChecker.getTargetAppUpdateState()
    val deviceSdkVersion = Build.VERSION.SDK_INT

    var matchedConfig: Config? = null

    // Pick the first config whose SDK range and target app state fit this device
    for (conf in this) {
        val minMatch = conf.supportedMinVersion?.toIntOrNull() ?: 0
        // Missing or non-numeric bounds widen the range: min defaults to 0 and max to
        // Int.MAX_VALUE. Both ends are inclusive, so min "26" with no max matches SDK 26 and every
        // level above it.
        val maxMatch = conf.supportedMaxVersion?.toIntOrNull() ?: Int.MAX_VALUE
        val versionMatch = deviceSdkVersion in minMatch..maxMatch

        // A null or blank state puts no restriction on the target app's install state.
        val stateMatch = if (conf.showOnTargetAppUpdateState.isNullOrBlank()) {
            true
        } else {
            val confState = TargetAppInstallState.fromString(conf.showOnTargetAppUpdateState)
            confState == targetAppState
        }

        if (Debug.IS_DEBUG) {
            conf.supportedMinVersion
            conf.supportedMaxVersion
            conf.showOnTargetAppUpdateState
        }

        if (versionMatch && stateMatch) {
            matchedConfig = conf
            break
        }
    }

    val screens = matchedConfig?.screens ?: return null

    return screens.map { screen ->
        val isVideo = screen.videoUrl?.endsWith(".mp4") == true
        val mediaType = if (isVideo) screen.videoUrl else (screen.imageUrl ?: "")
        val hasAction = !screen.buttonLink.isNullOrBlank()

        // A null or unrecognised alignment value falls back to TopCenter.
        val alignment = when (screen.textAlignment) {
            "CENTER" -> Alignment.Center
            "BOTTOM" -> Alignment.BottomCenter
            else -> Alignment.TopCenter
        }

        // Images get a fixed 5000 ms display time; videos get 0.
        val durationMs = if (isVideo) 0L else 5000L

        Story(
            id = screen.id,
            headText = screen.headText,
            headTextColor = screen.headTextColor,
            headTextBackgroundColor = screen.headTextBackgroundColor,
            subText = screen.subText,
            subTextColor = screen.subTextColor,
            subTextBackgroundColor = screen.subTextBackgroundColor,
            hasLink = hasAction,
            buttonText = screen.buttonText,
            buttonTeaserText = screen.buttonTeaserText,
            buttonContentDescription = screen.buttonContentDescription,
            buttonIconUrl = screen.buttonIconUrl,
            buttonLink = screen.buttonLink,
            isVideo = isVideo,
            duration = durationMs,
            contentDescription = screen.contentDescription,
            textAlignment = alignment,
            url = mediaType
        )
    }
}
