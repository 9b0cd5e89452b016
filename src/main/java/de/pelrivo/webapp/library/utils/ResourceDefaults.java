/*
 * Static fallback answers for resource and feature queries, each taking a ResourceHelper as its
 * first argument. Only hasOnBoardingPages reads from that helper. The other methods ignore it and
 * return fixed values: null for the snackbar, media URL, service class and onboarding page, false
 * for every feature switch, 0 for the placeholder, and plain key names for metadata. The podcast
 * methods supply a fresh general update checker and a fixed polling interval.
 */
package de.pelrivo.webapp.library.utils;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import de.pelrivo.webapp.library.podcasts.GeneralPodcastUpdateChecker;
import de.pelrivo.webapp.library.podcasts.PodcastUpdateChecker;
import de.pelrivo.webapp.library.views.onboarding.OnBoardingPage;

public abstract class ResourceDefaults {

    public static Snackbar createSnackbar(ResourceHelper resourceHelper, Context context, View view) {
        return null; }

    public static boolean isOnBoardingEnabled(ResourceHelper resourceHelper) {
        return false;
    }

    /**
     * Needs a non-null helper; a null or zero-length page array both give false.
     */
    public static boolean hasOnBoardingPages(ResourceHelper resourceHelper) {

        OnBoardingPage[] pages = resourceHelper.getOnBoardingPages();

        return pages != null && pages.length > 0;
    }

    public static String getMediaUrl(ResourceHelper resourceHelper, String contentId) {
        return null;
    }

    public static Class getServiceClass(ResourceHelper resourceHelper, String action) {
        return null;
    }

    public static int getPlaceholderResource(ResourceHelper resourceHelper) {
        return 0;
    }

    /**
     * Builds a new checker on every call, so callers get no shared instance.
     */
    public static PodcastUpdateChecker createPodcastUpdateChecker(ResourceHelper resourceHelper) { return new GeneralPodcastUpdateChecker(); }


    public static String getTitleKey(ResourceHelper resourceHelper) {
        return "title";
    }

    public static String getArtistKey(ResourceHelper resourceHelper) {
        return "artist";
    }

    public static String getCoverKey(ResourceHelper resourceHelper) {
        return "cover";
    }

    public static OnBoardingPage getOnBoardingPage(ResourceHelper resourceHelper, int pageNum) {
    return null;
    }

    public static ResourceHelper.SplashAnimationCycle getSplashAnimationCycle(ResourceHelper resourceHelper) {
        return ResourceHelper.SplashAnimationCycle.ONCE;
    }

    public static boolean isSplashEnabled(ResourceHelper resourceHelper) {
        return false;
    }

    public static boolean isOptionEnabled(ResourceHelper resourceHelper, String option) {
        return false;
    }

    public static long getPodcastUpdateInterval(ResourceHelper resourceHelper) {

        // 3 hours in milliseconds: 3 * 60 * 60 * 1000 = 10,800,000, which fits an int before
        // widening to long.
        return 3 * 60 * 60 * 1000;
    }
}
