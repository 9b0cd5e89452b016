package de.dradefen.audiothek.radio.migration.discovery.data.app

import org.json.JSONObject

/**
 * One radio app taking part in the migration, as listed in the radio_apps.json asset.
 */
data class AppMigrationData(
    val appId: String,
    val name: String,
) {
    fun toJson(): String = JSONObject().put("appId", appId).put("name", name).toString()

    companion object {
        // Returns null instead of throwing when the text is not a JSON object or lacks appId or
        // name. Callers skip or ignore such entries.
        fun fromJson(jsonText: String): AppMigrationData? {
            return try {
                val jsonObject = JSONObject(jsonText)
                AppMigrationData(jsonObject.getString("appId"), jsonObject.getString("name"))
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
