package de.dradefen.audiothek.radio.migration.stories.domain

/**
 * Media state of one story, as the player, the image loader and the touch handling report it.
 */
sealed class StoryMediaState {
    /**
     * Singletons, so states compare by identity, and a when over this sealed class can be
     * exhaustive.
     */
    object Active : StoryMediaState()
    object Inactive : StoryMediaState()
    object Paused : StoryMediaState()
    object Loading : StoryMediaState()
    object Ended : StoryMediaState()
    object Error : StoryMediaState()
    object Prepared : StoryMediaState()
    object Replayed : StoryMediaState()
}
