/*
 * Reads the asset once, on the first lookup, and answers every lookup from that list by the first
 * exact match of id or name.
 */
package de.dradefen.audiothek.radio.migration.discovery.data.app

import android.content.Context
import org.json.JSONObject

/**
 * Looks up the radio apps taking part in the migration in the bundled radio_apps.json asset.
 */
class AppMigrationResolver(private val context: Context) {
    /**
     * Loaded at most once per instance; a failed read stays an empty list.
     */
    private val apps: List<AppMigrationData> by lazy { loadApps() }

    private fun loadApps(): List<AppMigrationData> {
        return try {
            val jsonString = context.assets.open("radio_apps.json").bufferedReader().use { it.readText() }
            // An entry missing appId or name makes fromJson return null and is dropped by
            // mapNotNull; a missing apps array empties the whole list.
            val array = JSONObject(jsonString).getJSONArray("apps")
            (0 until array.length()).mapNotNull { AppMigrationData.fromJson(array.getJSONObject(it).toString()) }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    fun getAppById(id: String): AppMigrationData? = apps.firstOrNull { it.appId == id }

    fun getAppByName(name: String): AppMigrationData? = apps.firstOrNull { it.name == name }

    fun queryAllApps(): List<AppMigrationData> = apps
}
