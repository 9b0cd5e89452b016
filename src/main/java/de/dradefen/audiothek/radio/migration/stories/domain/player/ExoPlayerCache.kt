/*
 * Keeps one process-wide Media3 SimpleCache in the app cache folder that evicts least recently
 * used data beyond 100 MiB. initCache must run before getCache, which throws otherwise, and
 * clearCache releases it so that a later initCache builds a new one.
 */
package de.dradefen.audiothek.radio.migration.stories.domain.player

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

@UnstableApi
object ExoPlayerCache {
    private var cache: SimpleCache? = null

    fun initCache(context: Context) {
        // Repeat calls keep the existing instance, since Media3 allows only one SimpleCache per
        // folder.
        if (cache == null) {
            val cacheDir = File(context.cacheDir, "exo_cache")
            val evictor = LeastRecentlyUsedCacheEvictor(100L * 1024 * 1024) // 100 MB
            val databaseProvider = StandaloneDatabaseProvider(context)
            cache = SimpleCache(cacheDir, evictor, databaseProvider)
        }
    }

    fun getCache(): SimpleCache {
        return cache ?: throw IllegalStateException("Cache not initialized. Call initCache() first.")
    }

    fun clearCache() {
        cache?.release()
        cache = null
    }
}
