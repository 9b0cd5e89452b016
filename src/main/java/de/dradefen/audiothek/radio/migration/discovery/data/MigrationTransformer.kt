package de.dradefen.audiothek.radio.migration.discovery.data

import de.dradefen.audiothek.radio.migration.discovery.data.app.AppMigrationStore
import de.dradefen.audiothek.radio.migration.discovery.data.counter.PublisherCounterStore
import org.json.JSONObject

/**
 * Builds the JSON the migration provider hands to other apps: this app's migration data plus the
 * publisher counters under "selectionIds".
 */
class MigrationTransformer(
    private val migrationStore: AppMigrationStore,
    private val publisherCounterStore: PublisherCounterStore,
) {
    fun toJson(): String {
        // With no stored or readable app data, the result holds only selectionIds.
        val json = migrationStore.getAppData()?.let { JSONObject(it.toJson()) } ?: JSONObject()
        // put replaces any selectionIds key coming from the app data.
        json.put("selectionIds", publisherCounterStore.toJson())
        return json.toString()
    }
}
