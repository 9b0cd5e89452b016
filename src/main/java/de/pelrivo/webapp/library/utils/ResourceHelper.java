/*
 * Declares what a host app supplies to the library through one implementation: main and sync URLs,
 * the user agent, notification and splash resources, the podcast update checker, game activities,
 * onboarding pages, metadata keys and the reload snackbar. It also holds a flag that stops the
 * library from asking for notification permission on its own.
 */
package de.pelrivo.webapp.library.utils;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import de.pelrivo.webapp.library.podcasts.PodcastUpdateChecker;
import de.pelrivo.webapp.library.views.onboarding.OnBoardingPage;

public interface ResourceHelper {

    /**
     * Implementations may throw UnsupportedBuildFlavorException when no main URL fits the current
     * build.
     */
    String getMainURL() throws UnsupportedBuildFlavorException;

    String getCustomDownloadID(String serial);

    String getCustomUserAgent(Context context);

    String getImageSyncURL();

    String getDataSyncURL();

    long getBGSyncInterval();

    int getNotificationSmallIcon();

    int getNotificationLargeIcon();

    int getSplashAnimation();

    int getJWTKeyResource();

    SplashAnimationCycle getSplashAnimationCycle();

    PodcastUpdateChecker getAppPodcastUpdateChecker();

    /**
     * If this is set to true you are responsible for
     * calling {@link PermissionHelper#requestNotificationPermission(Activity)}
     * or {@link PermissionHelper#askAndRequestPermission(Activity, int, String...)} on your side.
     */
    boolean disableAutomaticNotificationPermissionRequest();

    boolean appHasGameWithId(String id);

    boolean dependOnSystemCommandDomIsReady();

    Class getGameActivityClass(String id);

    boolean hasOnBoardingPages();

    OnBoardingPage[] getOnBoardingPages();

    OnBoardingPage getOnBoardingPageAt(int index);

    String getMetadataTitleKey();

    String getMetadataArtistKey();

    String getMetadataCoverKey();

    Snackbar getReloadSnackbar(Context context, View view);

    /**
     * The values an implementation can return from getSplashAnimationCycle.
     */
    enum SplashAnimationCycle {
        ONCE,
        CYCLE_UNTIL_SYNC_END,
        CYCLE_UNTIL_SYNC_END_WITH_PROGRESS,
    }
}
