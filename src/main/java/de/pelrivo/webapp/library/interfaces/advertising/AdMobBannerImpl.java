/*
 * Implements AdMobBanner with no effect, since every method body is empty and both support checks
 * report false.
 */
package de.pelrivo.webapp.library.interfaces.advertising;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

public class AdMobBannerImpl implements AdMobBanner {
    @Override
    public void init(Context context) {

    }

    @Override
    public boolean isAppSupportedAdMob() {
        // Reports no banner support, and the interstitial check below does the same.
        return false;
    }

    @Override
    public void showAdMob(Activity activity, Bundle arguments, ViewGroup adLayout) {

    }

    @Override
    public void loadInterstitial(Activity activity, String adId) {

    }

    @Override
    public boolean isAppSupportedInterstitial() {
        return false;
    }

    @Override
    public void hideAdMob(Bundle arguments) {

    }

    @Override
    public void hideAllAdMob() {

    }
}
