/*
 * scanForAppData fills a per-app map with the JSON text each listed app's content provider
 * returns. The other methods read only that map, so they reflect the latest scan and see nothing
 * before one runs. getResultJsonEntries parses the stored strings, getReadableString pretty-prints
 * them, and getMostListenedPublisherIds sums selection counts across apps.
 */
package de.dradefen.audiothek.radio.migration.discovery.analyzer

import android.content.Context
import android.net.Uri
import android.util.ArrayMap
import de.dradefen.audiothek.radio.migration.discovery.data.app.AppMigrationResolver
import de.dradefen.audiothek.radio.migration.discovery.data.isProviderAvailable
import org.json.JSONObject

/**
 * Analyzes if any app complies with the radio migration api.
 *
 * The class accesses installed application and is therefore bound to all restrictions applicable for such access.
 */
class RadioAppAnalyzer(private val context: Context) {

    /**
     * Maps appId to raw JSON text; scanForAppData returns this same instance, so a later scan
     * changes what callers hold.
     */
    private val appDataById = ArrayMap<String, String>()

    companion object {
        private fun buildContentUri(appId: String): String {
            return "content://ard.radio.migration.$appId/json"
        }
    }

    private fun queryAppJson(appId: String): String? {
        val uriString = buildContentUri(appId)
        return try {
            val uri = Uri.parse(uriString)
            // Without an authority no provider can be named, so null is returned without querying.
            val authority = uri.authority ?: return null

            if (!context.packageManager.isProviderAvailable(authority)) {
                return null
            }

            val cursor = context.contentResolver.query(uri, null, null, null, null) ?: return null
            cursor.use {
                val jsonColumnIndex = it.getColumnIndex("json")
                // Only the first row is read; an empty cursor or missing json column gives null.
                if (it.moveToFirst() && jsonColumnIndex != -1) {
                    it.getString(jsonColumnIndex)
                } else {
                    null
                }
            }
        } catch (_: Exception) {
            // Any failure, such as a throwing provider, counts as no data for that app.
            null
        }
    }

    fun getResultJsonEntries(): List<JSONObject> = appDataById.values.map { JSONObject(it) }

    fun scanForAppData(): ArrayMap<String, String> {
        // Clearing first drops apps that no longer answer; apps returning null are left out.
        appDataById.clear()
        AppMigrationResolver(context).queryAllApps()
            .forEach {
                val entry = queryAppJson(it.appId)
                if (entry != null)  appDataById[it.appId] = entry
            }
        return appDataById
    }

    fun getReadableString(): String {
        return getResultJsonEntries().fold("") { result, json -> result + json.toString(4) + "\n\n"}
    }

    fun getMostListenedPublisherIds(): List<RadioAppAnalyzerResult> {
        val combinedSelectionById = mutableMapOf<String, Int>()
        val appEntries = getResultJsonEntries()

        appEntries.flatMap { entry ->
            val selectionArray = entry.getJSONArray("selectionIds")
            (0 until selectionArray.length()).map { selectionArray.getJSONObject(it) }
        }.forEach {
            val id = it.getString("id")
            val count = it.getInt("count")

            // One id's counts add up across apps, e.g. 3 and 5 give 8.
            combinedSelectionById[id] = (combinedSelectionById[id] ?: 0) + count
        }

       // Highest total first.
       return combinedSelectionById.toList()
            .sortedByDescending { it.second }
            .map { RadioAppAnalyzerResult(it.first, it.second) }
    }
}
