/*
 * Keeps one process-wide instance that forwards every call to a single AppStoriesProvider, so all
 * callers share the same in-memory config. The provider, and its read of stored preferences, is
 * created only on first use.
 */
package de.dradefen.audiothek.radio.migration.stories.data.provider

import android.content.Context
import de.dradefen.audiothek.radio.migration.stories.data.model.AppConfig
import org.json.JSONObject

class AppStories private constructor(private val appContext: Context) {
  private val provider by lazy(LazyThreadSafetyMode.NONE) {
    AppStoriesProvider(appContext)
  }

  companion object {
    @Volatile private var instance: AppStories? = null

    fun get(context: Context): AppStories {
      return instance ?: synchronized(this) {
        // Checks again under the lock so that concurrent first calls create only one instance; it
        // keeps only the application context.
        instance ?: AppStories(context.applicationContext).also { instance = it }
      }
    }
  }

  // Expose methods from AppStoriesProvider
  fun getAppConfig(): AppConfig? = provider.getAppConfig()
  fun getConfig(): JSONObject = provider.getConfig()
  fun getConfigJsonString(): String = provider.getConfigJsonString()
  fun updateConfigJson(config: String) = provider.updateConfigJson(config)
}
