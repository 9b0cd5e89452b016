/*
 * Hosts the stories screen. It sets up the player cache, gets the StoryViewModel, starts loading
 * stories, and then passes the same view model to the Compose navigation. The extra that onCreate
 * reads is the one that openUrl writes, so starting the activity through openUrl loads stories
 * from that URL. Without the extra, the initial stories are loaded instead.
 */
package de.dradefen.audiothek.radio.migration.stories.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.annotation.OptIn
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.util.UnstableApi
import de.dradefen.audiothek.radio.migration.stories.domain.player.ExoPlayerCache
import de.dradefen.audiothek.radio.migration.stories.presentation.StoryViewModel
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.StoryNavigation
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme

/**
 * StoryActivity is the host activity of StoryApp.
 */
class StoryActivity : ComponentActivity() {
    @OptIn(UnstableApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize the player cache.
        ExoPlayerCache.initCache(this)

        // This instance is scoped to the activity, so the one handed to StoryNavigation below is
        // the one already loading.
        val storyViewModel = ViewModelProvider(this)[StoryViewModel::class.java]

        // Intent extra with the stories URL.
        val storiesUrl = intent.getStringExtra("de.dradefen.audiothek")

        // A missing or blank extra falls back to loadInitialStories. Any other text goes to
        // getStories unchanged.
        if (!storiesUrl.isNullOrBlank()) {
            storyViewModel.getStories(storiesUrl)
        } else {
            storyViewModel.loadInitialStories()
        }

        enableEdgeToEdge()
        // The UI is set only after loading has started.
        setContent {
            StoryTheme {
                StoryNavigation(storyViewModel)
            }
        }
    }

    companion object {
        /**
         * This holds the same key string that onCreate and openUrl write out as literals.
         */
        const val EXTRA_STORIES_URL = "de.dradefen.audiothek"

        fun openUrl(context: Context, storiesUrl: String) {
            val intent = Intent(context, StoryActivity::class.java)
            intent.putExtra("de.dradefen.audiothek", storiesUrl)
            context.startActivity(intent)
        }
    }
}
