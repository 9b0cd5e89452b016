/*
 * Contract for story sources: an immediate read of saved stories and a suspending remote fetch.
 */
package de.dradefen.audiothek.radio.migration.stories.data.repository

import android.content.Context
import de.dradefen.audiothek.radio.migration.stories.data.model.Story

interface StoryRepository {
  fun getLastSavedStories(context: Context): List<Story>?
  suspend fun getStories(context: Context, remoteUrl: String): List<Story>?
}
