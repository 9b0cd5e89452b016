package de.dradefen.audiothek.radio.migration.discovery.data.counter

import android.content.Context
import de.dradefen.audiothek.radio.migration.discovery.data.normalizeComparable
import org.json.JSONObject

/**
 * Matches station names to publishers from the bundled publisher.json asset.
 */
class PublisherResolver(private val context: Context) {
    private val publishers = mutableListOf<PublisherData>()

    init {
        loadPublishers()
    }

    private fun loadPublishers() {
        // Versuch, die Datei aus den Assets zu öffnen
        val jsonString = try {
            context.assets.open("publisher.json").bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            // Fehler beim Laden der Datei behandeln
            e.printStackTrace()
            // A missing or unreadable asset leaves the list empty, so every lookup returns null.
            return
        }

        // JSON-String in ein JSONObject umwandeln
        try {
            val jsonObject = JSONObject(jsonString)

            // Die JSON-Daten enthalten ein Array "stations"
            val stationsArray = jsonObject.getJSONArray("stations")

            // Iterieren durch das Array und die Daten mit fromJson deserialisieren
            val size = stationsArray.length()
            for (i in 0 until size) {
                val stationJsonObject = stationsArray.getJSONObject(i)
                // A malformed station entry is skipped; the rest are still loaded.
                val publisherData = PublisherData.fromJson(stationJsonObject.toString())

                // Hinzufügen nur, wenn das Deserialisieren (fromJson) erfolgreich war
                if (publisherData != null) {
                    publishers.add(publisherData)
                }
            }
        } catch (e: Exception) {
            // An error partway through keeps the entries already added.
            e.printStackTrace()
        }
    }

    fun getPublisherForStationName(stationName: String): PublisherData? {
        // Both sides are normalized before comparing; if several entries match, the first in file
        // order wins.
        return publishers.firstOrNull { it.name.normalizeComparable() == stationName.normalizeComparable() }
    }

    companion object
}
