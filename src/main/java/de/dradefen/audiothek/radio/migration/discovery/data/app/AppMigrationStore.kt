/*
 * Stores one AppMigrationData as its JSON text under a single preferences key; reading parses it
 * back, so stored text that no longer parses reads as null.
 */
package de.dradefen.audiothek.radio.migration.discovery.data.app

import android.content.Context

/**
 * Keeps this app's migration data in SharedPreferences; null removes it.
 */
class AppMigrationStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun updateAppData(data: AppMigrationData?) {
        if (data == null) {
            // apply writes to disk in the background, but later reads through the same preferences
            // see the change at once.
            preferences.edit().remove(APP_DATA_KEY).apply()
        } else {
            preferences.edit().putString(APP_DATA_KEY, data.toJson()).apply()
        }
    }

    fun getAppData(): AppMigrationData? =
        preferences.getString(APP_DATA_KEY, null)?.let { AppMigrationData.fromJson(it) }

    companion object {
        private const val PREF_NAME = "AppMigrationPreferences"
        private const val APP_DATA_KEY = "AppMigrationData"
    }
}
