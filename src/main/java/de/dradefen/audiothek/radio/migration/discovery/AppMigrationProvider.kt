/*
 * Answers every query, whatever its URI, projection, selection or sort order, with a new one-row
 * cursor holding the current discovery JSON. Writes change nothing: insert returns null, and
 * delete and update return 0, so the data changes only through this app's own stores.
 */
package de.dradefen.audiothek.radio.migration.discovery

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

/**
 * Read-only provider at ard.radio.migration.<applicationId> that other radio apps query (see
 * RadioAppAnalyzer): one row, column "json" = [AppDiscovery.transformToProviderJson].
 */
class AppMigrationProvider : ContentProvider() {
    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?,
    ): Cursor {
        // The JSON is fetched again on each query rather than kept in the provider, so each caller
        // gets what the stores hold at that moment.
        val json = AppDiscovery.get(context!!).transformToProviderJson()
        return MatrixCursor(arrayOf("json")).apply { addRow(arrayOf(json)) }
    }

    override fun getType(uri: Uri): String = "application/json"

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?,
    ): Int = 0
}
