package de.pelrivo.webapp.library.podcasts;

import android.content.Context;

import java.util.List;

/**
 * General Podcast Update checker
 * an empty default class for App to implement
 */

public class GeneralPodcastUpdateChecker extends PodcastUpdateChecker {

    @Override
    public boolean isPodcastUpdateCheckerEnabled() {
        return false;
    }

    @Override
    public void checkForPodcastUpdates(Context context, List<String> removedIDs) {

    }
}
