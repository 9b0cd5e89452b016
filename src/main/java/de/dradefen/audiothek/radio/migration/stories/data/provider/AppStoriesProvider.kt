package de.dradefen.audiothek.radio.migration.stories.data.provider

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.dradefen.audiothek.radio.migration.stories.data.model.AppConfig
import de.dradefen.audiothek.radio.migration.stories.data.model.Story
import de.dradefen.audiothek.radio.migration.stories.data.model.toStoryList
import de.dradefen.audiothek.radio.migration.stories.domain.Debug
import java.lang.reflect.Type
import org.json.JSONObject

class AppStoriesProvider(
  private val context: Context,
)
{
  /**
   * Config lives as a JSON string under key "data" in this private preferences file.
   */
  private val preferences  = context.getSharedPreferences("APP_MIGRATION_STORIES", Context.MODE_PRIVATE)

  private var config: JSONObject? = null

  init {
    loadConfig()
  }

  companion object {
    fun getAppConfigByJson(jsonInput: String): AppConfig? {
      // TypeToken keeps the generic type for Gson at runtime.
      val appConfigType: Type = object : TypeToken<AppConfig>() {}.type
      val gson = Gson()
      var appConfig: AppConfig? = null
      try {
        // Malformed JSON is swallowed here and yields null instead of throwing.
        appConfig = gson.fromJson(jsonInput, appConfigType)
      } catch (e: Exception) {
        if (Debug.IS_DEBUG) {
          e.message
        }
      }
      return appConfig
    }
  }

  /**
   * Reads the stored configuration from [SharedPreferences].
   * Returns `null` when nothing is stored.
   */
  private fun readStoredConfig(): JSONObject? {
    return if (preferences.contains("data")) {
      // A stored string that is not valid JSON makes JSONObject throw, which propagates out of
      // init.
      preferences.getString("data", null)?.let(::JSONObject)
    } else {
      null
    }
  }

  private fun loadConfig() {
    config = readStoredConfig()
  }

  private fun saveConfig() {
    // Nothing is written while no config is held, so an empty config never overwrites stored data.
    config?.let {
      with(preferences.edit()) {
        putString("data", it.toString())
        // apply() persists asynchronously; the in-memory config is already current for readers.
        apply()
      }
    }
  }

  fun getAppConfig(): AppConfig? {
    return getAppConfigByJson(getConfigJsonString())
  }

  fun getConfig(): JSONObject {
    // Never null: callers get an empty object, which serializes to "{}" and parses to an AppConfig
    // without stories.
    return config ?: JSONObject()
  }

  fun getConfigJsonString(): String {
    return getConfig().toString()
  }

  /**
   * Updates the stored configuration with a new JSON string.
   *
   * Ensures that the new configuration is a valid [AppConfig] with at least one [Story].
   * If valid, it replaces the existing config in [SharedPreferences].
   * Otherwise, if the current config holds no stories, it reloads the stored config.
   *
   * @param jsonString The JSON string representing the new configuration.
   */
  fun updateConfigJson(jsonString: String) {
    // Only JSON that parses and yields a non-empty story list replaces the current config.
    val tempAppConfig = getAppConfigByJson(jsonString)
    tempAppConfig?.config?.toStoryList(context)?.let { stories ->
      if (stories.isNotEmpty()) {
        config = JSONObject(jsonString)
        saveConfig()
        return
      }
    }
    // A rejected update keeps the current config; when it holds no stories, the stored copy is
    // reread.
    getAppConfig()?.config?.toStoryList(context)?.let { stories ->
      if (stories.isEmpty()) {
        loadConfig()
      }
    }
  }

}
