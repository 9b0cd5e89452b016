/*
 * Pairs a station name with its publisher id and converts the pair to and from a JSON object with
 * "name" and "publisherId" fields.
 */
package de.dradefen.audiothek.radio.migration.discovery.data.counter

import org.json.JSONException
import org.json.JSONObject

data class PublisherData(
    val name: String,
    val publisherId: String,
) {
    @Throws(JSONException::class)
    fun toJson(): String {
        val jsonObject = JSONObject()
        jsonObject.put("name", name)
        jsonObject.put("publisherId", publisherId)
        return jsonObject.toString()
    }

    companion object {
        /**
         * Returns null instead of throwing when the text is not a JSON object or either field is
         * missing. PublisherResolver leaves such entries out.
         */
        fun fromJson(jsonText: String): PublisherData? {
            return try {
                val jsonObject = JSONObject(jsonText)
                val name = jsonObject.getString("name")
                val publisherId = jsonObject.getString("publisherId")
                PublisherData(name = name, publisherId = publisherId)
            } catch (e: Exception) {
                // Fehlerbehandlung, falls ein Problem beim Parsen auftritt
                e.printStackTrace()
                null
            }
        }
    }
}
