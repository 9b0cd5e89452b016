package de.dradefen.audiothek.radio.migration.discovery

import android.content.Context
import de.dradefen.audiothek.radio.migration.discovery.data.MigrationTransformer
import de.dradefen.audiothek.radio.migration.discovery.data.app.AppMigrationResolver
import de.dradefen.audiothek.radio.migration.discovery.data.app.AppMigrationStore
import de.dradefen.audiothek.radio.migration.discovery.data.counter.PublisherCounterStore

/**
 * Entry point for the radio migration discovery library.
 *
 * Collects migration data of other apps and publisher usage counters.
 */
class AppDiscovery private constructor(private val context: Context) {
    /**
     * NONE mode has no locking, so first access from two threads can build two stores.
     */
    private val migrationStore by lazy(LazyThreadSafetyMode.NONE) { AppMigrationStore(context) }
    private val publisherCounterStore by lazy(LazyThreadSafetyMode.NONE) { PublisherCounterStore(context) }

    companion object {
        @Volatile
        private var INSTANCE: AppDiscovery? = null

        /**
         * Retrieves a singleton instance of [AppDiscovery].
         *
         * @param context Used for [ContentResolver] access
         * @return singleton instance of [AppDiscovery]
         */
        fun get(context: Context): AppDiscovery {
            // Double-checked locking: the volatile read skips the lock once set; the second check
            // inside stops two threads creating separate instances.
            return INSTANCE ?: synchronized(this) {
                // The application context is kept so the singleton never holds an Activity alive.
                INSTANCE ?: AppDiscovery(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }

    /**
     * Sets the migration data of the app with id [appId].
     *
     * @param appId id of the app
     */
    fun initAppById(appId: String) {
        // A fresh resolver is made per call; whatever it returns for the id is handed to the store
        // unchanged.
        migrationStore.updateAppData(
            AppMigrationResolver(context).getAppById(appId)
        )
    }

    /**
     * Sets the migration data of the app with name [appName].
     *
     * @param appName name of the app
     */
    fun initAppByName(appName: String) {
        migrationStore.updateAppData(
            AppMigrationResolver(context).getAppByName(appName)
        )
    }

    /**
     *  Increase usage counter by publisher id.
     *
     * @param publisherId id of publisher retrieved in migration
     * @param by delta applied to the usage counter
     */
    fun incrementPublisherById(publisherId: String, by: Int = 1) {
        // Negative by lowers the counter; the default adds one.
        publisherCounterStore.incrementPublisherById(publisherId, by)
    }

    /**
     * Increase usage counter by station name.
     *
     * @param stationName station name retrieved in migration
     * @param by delta applied to the usage counter
     */
    fun incrementPublisherByStationName(stationName: String, by: Int = 1) {
        publisherCounterStore.incrementPublisherByStationName(stationName, by)
    }

    /**
     *  Converts the stored migration data and publisher counters to provider JSON.
     */
    fun transformToProviderJson(): String {
        // The JSON reflects the stores at call time; later updates need another call.
        return MigrationTransformer(
            migrationStore,
            publisherCounterStore
        ).toJson()
    }

    /**
     * Resets usage data.
     */
    fun resetPublisherCounter() {
        publisherCounterStore.reset()
    }

    /**
     * Sets the counter of [publisherId] to a fixed value.
     *
     * @param publisherId id of the publisher to override counter
     * @param to value overriding current counts
     */
    fun setFixCountPublisherBySId(publisherId: String, to: Int) {
        // Overrides the counter outright instead of adding, unlike the increment methods.
        publisherCounterStore.setFixCounterPublisherById(publisherId, to)
    }

    /**
     * Sets the counter of [stationName] to a fixed value.
     *
     * @param stationName name of the publisher to override counter
     * @param to value overriding current counts
     */
    fun setFixCountPublisherByStationName(stationName: String, to: Int) {
        publisherCounterStore.setFixCounterByStationName(stationName, to)
    }
}
