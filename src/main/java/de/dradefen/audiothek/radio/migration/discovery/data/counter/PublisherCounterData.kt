/*
 * Keeps one count per publisher id and converts the counts to and from a JSON array of objects
 * with "id" and "count" fields. Methods read, add to, overwrite or clear the counts in place.
 * fromJson rebuilds an instance from the array that toJson writes.
 */
package de.dradefen.audiothek.radio.migration.discovery.data.counter

import org.json.JSONArray
import org.json.JSONObject

data class PublisherCounterData(
    private val publisherCounts: MutableMap<String, Int> = LinkedHashMap<String, Int>(),
) {
    fun getPublisherCount(publisherId: String): Int {
        // An id that has never been counted reads as 0, not null.
        return publisherCounts[publisherId] ?: 0
    }

    fun incrementPublisherCount(publisherId: String, by: Int) {
        // A missing id starts from 0, so incrementing "a" by 2 on an empty map stores 2. The value
        // of by may be zero or negative.
        val current = publisherCounts[publisherId] ?: 0
        publisherCounts[publisherId] = current + by
    }

    fun reset() {
        publisherCounts.clear()
    }

    fun setFixCounter(
        publisherId: String,
        to: Int,
    ) {
        // Replaces any earlier count instead of adding to it.
        publisherCounts[publisherId] = to
    }

    fun toJson(): JSONArray {
        val array = JSONArray()

        publisherCounts.forEach { (id, count) ->
            val obj = JSONObject().apply {
                put("id", id)
                put("count", count)
            }
            array.put(obj)
        }

        return array
    }

    companion object {
        /**
         * Returns null instead of throwing when the text is not a JSON array or an entry lacks a
         * usable id or count, so one bad entry discards every entry. For a repeated id, the later
         * entry wins.
         */
        fun fromJson(jsonText: String): PublisherCounterData? {
            return try {
                val map = LinkedHashMap<String, Int>()

                // Parsen des JSON-Strings als JSONArray
                val array = JSONArray(jsonText)

                // Iterieren über das JSON-Array
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)

                    val id = obj.getString("id")
                    val count = obj.getInt("count")

                    // Einträge in die Map einfügen
                    map[id] = count
                }

                // Rückgabe der PublisherCounterData mit der gefüllten Map
                PublisherCounterData(map)
            } catch (e: Exception) {
                // Fehlerbehandlung, falls ein Problem beim Parsen auftritt
                e.printStackTrace()
                null
            }
        }
    }
}
