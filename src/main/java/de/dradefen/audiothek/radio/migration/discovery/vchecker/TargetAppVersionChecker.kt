/*
 * Looks up the version name of one fixed package on the device and compares it, part by part,
 * against a fixed unlock version. Both public checks call getInstalledAppVersion and then
 * isAtLeastTargetVersion. getTargetAppUpdateState splits the result into three states, while
 * hasTargetAppUpdate collapses it to one boolean.
 */
package de.dradefen.audiothek.radio.migration.discovery.vchecker

import android.content.Context
import android.content.pm.PackageManager

/**
 * Checks versions for the target app.
 *
 * This class can:
 * - read the installed app version name from PackageManager
 * - detect app states (not installed / old version / installed)
 *
 */
class TargetAppVersionChecker(private val context: Context) {
    private fun isAtLeastTargetVersion(installedVersion: String): Boolean {
        val installedParts = parseVersionParts(installedVersion)
        val targetParts = parseVersionParts(UNLOCK_TARGET_APP_VERSION)

        // Missing parts count as zero, so "4" equals "4.0.0". For "3.9.12", the first part gives 3
        // < 4, and the result is false.
        val len = maxOf(installedParts.size, targetParts.size)
        for (i in 0 until len) {
            val installedPart = installedParts.getOrElse(i) { 0 }
            val targetPart = targetParts.getOrElse(i) { 0 }
            if (installedPart != targetPart) return installedPart > targetPart
        }
        // Every part matched, so an exact match with the target counts as reaching it.
        return true
    }

    /**
     * Non-numeric parts become 0, so "4.1-beta" compares as [4, 0].
     */
    private fun parseVersionParts(v: String): List<Int> =
        v.split(".").map { it.toIntOrNull() ?: 0 }

    fun getInstalledAppVersion(): String? {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(
                TARGET_PACKAGE_APP,
                PackageManager.GET_META_DATA
            )
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * Determine UI-relevant state.
     */
    fun getTargetAppUpdateState(): TargetAppInstallState {
        val installedVersion = getInstalledAppVersion()
        return when {
            // A blank or null versionName is treated the same as a missing app.
            installedVersion.isNullOrBlank() -> TargetAppInstallState.NOT_INSTALLED
            isAtLeastTargetVersion(installedVersion) -> TargetAppInstallState.INSTALLED
            else -> TargetAppInstallState.OLD_VERSION
        }
    }

    /**
     * Convenience boolean for unlocking.
     */
    fun hasTargetAppUpdate(): Boolean {
        // A null version means false. A blank version also ends up false, because it parses to
        // [0].
        val installedVersion = getInstalledAppVersion() ?: return false
        return isAtLeastTargetVersion(installedVersion)
    }

    companion object {
        private const val TARGET_PACKAGE_APP = "de.dradefen.audiothek"
        private const val UNLOCK_TARGET_APP_VERSION = "4.0.0"
    }
}
