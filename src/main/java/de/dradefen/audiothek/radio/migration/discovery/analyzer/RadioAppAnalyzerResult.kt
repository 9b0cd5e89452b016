/*
 * Pairs a publisher id with its count summed across scanned apps.
 */
package de.dradefen.audiothek.radio.migration.discovery.analyzer

data class RadioAppAnalyzerResult(
    val publisherId: String,
    val count: Int
)
