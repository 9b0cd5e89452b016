/*
 * Keeps a PublisherCounterData in memory and stores it in private SharedPreferences as one JSON
 * string under a single key. The data is loaded once, at construction. After that, each changing
 * method updates the memory copy first and then saves the whole array. The station-name variants
 * first look up the publisher through PublisherResolver and do nothing when no station matches.
 */
package de.dradefen.audiothek.radio.migration.discovery.data.counter

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

class PublisherCounterStore(private val context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    /**
     * Stays empty when nothing is stored yet or the stored text cannot be loaded.
     */
    private var counterData: PublisherCounterData = PublisherCounterData()

    init {
        loadData()
    }

    private fun loadData() {
        // With no saved value, the empty default is kept.
        val counterDataJsonString = preferences.getString(COUNTER_KEY, null) ?: return
        try {
            val data = PublisherCounterData.fromJson(counterDataJsonString)
            // fromJson gives null for text it cannot parse, so the counts start empty in memory.
            // The stored string stays until the next save overwrites it.
            counterData = if (data != null) {
                data
            } else {
                PublisherCounterData()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveData() {
        val jsonArray = counterData.toJson()
        // apply() writes in the background, and every change writes the whole map again.
        preferences.edit().putString(COUNTER_KEY, jsonArray.toString()).apply()
    }

    fun incrementPublisherById(publisherId: String, by: Int = 1) {
        counterData.incrementPublisherCount(publisherId, by)
        saveData()
    }

    fun incrementPublisherByStationName(stationName: String, by: Int = 1) {
        // Each call builds a new resolver, which reads and parses publisher.json from the assets
        // again.
        val publisherResolver = PublisherResolver(context)
        val publisherData = publisherResolver.getPublisherForStationName(stationName)

        if (publisherData != null) {
            incrementPublisherById(publisherData.publisherId, by)
        }
    }

    fun reset() {
        counterData.reset()
        saveData()
    }

    fun setFixCounterByStationName(stationName: String, to: Int = 1) {
        val publisherResolver = PublisherResolver(context)
        val publisherData = publisherResolver.getPublisherForStationName(stationName)

        if (publisherData != null) {
            setFixCounterPublisherById(publisherData.publisherId, to)
        }
    }

    fun setFixCounterPublisherById(publisherId: String, to: Int = 1) {
        counterData.setFixCounter(publisherId, to)
        saveData()
    }

    /**
     * Built from the counts in memory, not read back from preferences.
     */
    fun toJson(): JSONArray {
        return counterData.toJson()
    }

    companion object {
        private const val PREF_NAME = "PublisherCounterPreferences"
        private const val COUNTER_KEY = "PublisherCounterPrefs"
    }
}
