/*
 * Loads migration stories by fetching a remote JSON config off the main thread and handing it to
 * the shared AppStories store. Stories are then read from whatever config the store holds, so a
 * skipped or failed fetch falls back to the saved one. fetchConfig turns NetworkClient's callback
 * into a suspending call.
 */
package de.dradefen.audiothek.radio.migration.stories.data.repository

import android.content.Context
import de.dradefen.audiothek.radio.migration.stories.data.NetworkClient
import de.dradefen.audiothek.radio.migration.stories.data.model.Story
import de.dradefen.audiothek.radio.migration.stories.data.model.toStoryList
import de.dradefen.audiothek.radio.migration.stories.data.provider.AppStories
import de.dradefen.audiothek.radio.migration.stories.domain.Debug
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class AppStoriesRepository : StoryRepository {
  companion object

  private suspend fun fetchConfig(dataSource: AppStories, remoteUrl:String) {
    // Resumes exactly once from the callback; success is reported even when updateConfigJson
    // declined to store a response that had no stories.
    return suspendCancellableCoroutine { continuation ->
      val networkClient = NetworkClient()
      networkClient.fetchJsonFromUrl(remoteUrl) { result ->
        result.onSuccess { jsonResponse ->
          if (jsonResponse.isNotBlank()) {
            dataSource.updateConfigJson(jsonResponse)
            if (Debug.IS_DEBUG) {
            }
            continuation.resume(Unit)
          } else {
            // A blank body counts as an error, so getStories keeps the stored config.
            continuation.resumeWithException(Exception("Empty JSON response from $remoteUrl"))
          }
        }
        result.onFailure { error ->
          error.message
          continuation.resumeWithException(error)
        }
      }
      // No resume on cancellation: the callback's later single resume of a cancelled
      // continuation is ignored, a second one would throw.
    }
  }

  private fun isHttpUrl(url: String): Boolean {
    return try {
      URL(url).toURI()
      url.startsWith("http://") || url.startsWith("https://")
    } catch (e: Exception) {
      false
    }
  }

  override fun getLastSavedStories(context: Context): List<Story>? {
    return AppStories.get(context).getAppConfig()?.config?.toStoryList(context)
  }

  override suspend fun getStories(context: Context, remoteUrl: String): List<Story>?  = withContext(Dispatchers.IO) {
    val dataSource = AppStories.get(context)
    if (remoteUrl.isBlank() || !isHttpUrl(remoteUrl)) {
      if (Debug.IS_DEBUG) {
      }
      return@withContext getLastSavedStories(context)
    }
    try {
      fetchConfig(dataSource, remoteUrl)
    } catch (e: Exception) {
      e.message
    }
    // Reads after the fetch, so the result holds newly stored stories when the response had any.
    dataSource.getAppConfig()?.config?.toStoryList(context)
  }
}
