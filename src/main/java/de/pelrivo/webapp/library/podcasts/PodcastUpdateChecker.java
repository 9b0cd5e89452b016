/*
 * Abstract base for podcast update checks: subclasses report whether checking is enabled and
 * implement the two-argument check. The one-argument form calls that check with a null list of
 * removed IDs. Both download counts are 3 unless a subclass overrides their getters.
 */
package de.pelrivo.webapp.library.podcasts;

import android.content.Context;

import java.util.List;

/**
 * Base class for mobile apps to handle podcast updates and
 * implement custom business logic on top
 */

public abstract class PodcastUpdateChecker {

    protected final String TAG = PodcastUpdateChecker.class.getSimpleName();

    protected final int DOWNLOAD_NEW_EPISODES_CNT = 3;
    protected final int DOWNLOAD_UNLISTEN_EPISODES_CNT = 3;

    public abstract boolean isPodcastUpdateCheckerEnabled();

    public void checkForPodcastUpdates(Context context) {
        checkForPodcastUpdates(context, null);
    }

    public abstract void checkForPodcastUpdates(Context context, List<String> removedIDs);

    public int getDownloadNewEpisodesCount() {
        return DOWNLOAD_NEW_EPISODES_CNT;
    }

    public int getDownloadUnlistenEpisodesCount() {
        return DOWNLOAD_UNLISTEN_EPISODES_CNT;
    }
}
