package de.dradefen.audiothek.radio.migration.discovery.data

import android.content.pm.PackageManager
import java.text.Normalizer
import java.util.Locale

/**
 * True when a content provider with [authority] is installed and visible to this app.
 */
fun PackageManager.isProviderAvailable(authority: String): Boolean =
    resolveContentProvider(authority, 0) != null

/**
 * Comparable form of a station name: accents dropped, lower case, letters and digits only, so
 * "Radio B", "radiob" and "RÁDIO-B" compare equal.
 */
fun String.normalizeComparable(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD)
        .lowercase(Locale.ROOT)
        .filter { it.isLetterOrDigit() }
