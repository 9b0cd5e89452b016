/*
 * Declares banner and interstitial ad operations: setup with a context, support checks, showing
 * and hiding banners inside a layout, and loading an interstitial by ad id.
 */
package de.pelrivo.webapp.library.interfaces.advertising;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

public interface AdMobBanner {

    void init(Context context);

    boolean isAppSupportedAdMob();

    void showAdMob(Activity activity, Bundle arguments, ViewGroup adLayout);

    void loadInterstitial(Activity activity, String adId);

    boolean isAppSupportedInterstitial();

    void hideAdMob(Bundle arguments);

    void hideAllAdMob();
}
