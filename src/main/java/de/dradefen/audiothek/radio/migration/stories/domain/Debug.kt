package de.dradefen.audiothek.radio.migration.stories.domain

import android.util.Log

/**
 * Debug switch of the stories; off in this build, so the guarded blocks and [log] do nothing.
 */
object Debug {
    const val IS_DEBUG = false

    /**
     * While IS_DEBUG is false the message lambda is never called.
     */
    fun log(message: () -> String) {
        if (IS_DEBUG) Log.d("Stories", message())
    }
}
