package com.pelrivo.android.rbb.radio.radiob.utils;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.pelrivo.android.rbb.radio.radiob.onboarding.OnboardingLayoutPage;

import de.pelrivo.radiob.BuildConfig;
import de.pelrivo.radiob.R;
import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.podcasts.PodcastUpdateChecker;
import de.pelrivo.webapp.library.utils.ResourceDefaults;
import de.pelrivo.webapp.library.utils.UnsupportedBuildFlavorException;
import de.pelrivo.webapp.library.views.onboarding.OnBoardingPage;

/**
 * The app's settings for the library. URLs and keys are resources (res/values/settings.xml);
 * everything else is the library's default from ResourceDefaults.
 */
public class ResourceHelper implements de.pelrivo.webapp.library.utils.ResourceHelper
{
	private static final String FLAVOR_MOBILE = "mobile";

	// the app's onboarding pages: its layouts onboarding_layout_1..4
	private final OnBoardingPage[] onBoardingPages = {OnboardingLayoutPage.create(1), OnboardingLayoutPage.create(2),
			OnboardingLayoutPage.create(3), OnboardingLayoutPage.create(4)};

	public ResourceHelper()
	{
	}

	/**
	 * The entry page of the web app, served from the synced data store.
	 */
	@Override
	public String getMainURL() throws UnsupportedBuildFlavorException
	{
		// Only the mobile flavor has a main URL; any other flavor throws, with the flavor's name.
		if (FLAVOR_MOBILE.equals(BuildConfig.FLAVOR)) {
			return getString(R.string.main_url);
		}
		throw new UnsupportedBuildFlavorException(BuildConfig.FLAVOR);
	}

	/**
	 * No custom id: downloads are stored under their "k" key.
	 */
	@Override
	public String getCustomDownloadID(String serial)
	{
		return null;
	}

	/**
	 * No custom user agent: the player keeps its own.
	 */
	@Override
	public String getCustomUserAgent(Context context)
	{
		return null;
	}

	@Override
	public String getImageSyncURL()
	{
		return getString(R.string.image_sync_url);
	}

	@Override
	public String getDataSyncURL()
	{
		return getString(R.string.data_sync_url);
	}

	/**
	 * 0 leaves the background sync at the library's default interval.
	 */
	@Override
	public long getBGSyncInterval()
	{
		return 0;
	}

	@Override
	public int getNotificationSmallIcon()
	{
		return R.drawable.ic_notification_small;
	}

	@Override
	public int getNotificationLargeIcon()
	{
		return R.drawable.ic_notification_large;
	}

	/**
	 * 0: no splash animation.
	 */
	@Override
	public int getSplashAnimation()
	{
		return 0;
	}

	@Override
	public int getJWTKeyResource()
	{
		// This is the resource id of the key, not its text.
		return R.string.jwt_key;
	}

	@Override
	public SplashAnimationCycle getSplashAnimationCycle()
	{
		return ResourceDefaults.getSplashAnimationCycle(this);
	}

	@Override
	public PodcastUpdateChecker getAppPodcastUpdateChecker()
	{
		return ResourceDefaults.createPodcastUpdateChecker(this);
	}

	@Override
	public boolean disableAutomaticNotificationPermissionRequest()
	{
		return false;
	}

	/**
	 * The app has no games.
	 */
	@Override
	public boolean appHasGameWithId(String id)
	{
		return false;
	}

	@Override
	public boolean dependOnSystemCommandDomIsReady()
	{
		return false;
	}

	@Override
	public Class getGameActivityClass(String id)
	{
		// Null here matches appHasGameWithId, which is always false.
		return null;
	}

	@Override
	public boolean hasOnBoardingPages()
	{
		// The library's default decides this from this helper; there is no check here on
		// onBoardingPages.
		return ResourceDefaults.hasOnBoardingPages(this);
	}

	@Override
	public OnBoardingPage[] getOnBoardingPages()
	{
		return onBoardingPages;
	}

	@Override
	public OnBoardingPage getOnBoardingPageAt(int index)
	{
		return ResourceDefaults.getOnBoardingPage(this, index);
	}

	@Override
	public String getMetadataTitleKey()
	{
		return ResourceDefaults.getTitleKey(this);
	}

	@Override
	public String getMetadataArtistKey()
	{
		return ResourceDefaults.getArtistKey(this);
	}

	@Override
	public String getMetadataCoverKey()
	{
		return ResourceDefaults.getCoverKey(this);
	}

	@Override
	public Snackbar getReloadSnackbar(Context context, View view)
	{
		return ResourceDefaults.createSnackbar(this, context, view);
	}

	/**
	 * URLs and keys resolve through the Application instance, so none of the getters needs a
	 * Context.
	 */
	private static String getString(int resId)
	{
		return Application.getInstance().getString(resId);
	}
}
