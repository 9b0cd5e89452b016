/*
 * Implements AdswizzInterface as a no-op: its queries report no ad data, no client- or server-side
 * insertion and a disabled state, URLs pass through unchanged, and most callbacks do nothing. Only
 * the background and foreground hooks act, handing this object to AdswizzInterfaceHelper to
 * release or set up ads.
 */
package de.pelrivo.webapp.library.interfaces.advertising;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import app.advertising.adswizz.AdswizzInterfaceHelper;

public class AdswizzEmptyImpl implements AdswizzInterface {

    @Override
    public String getListenerId() {
        return "";
    }

    @Override
    public boolean hasClientSideAdResponseData() {
        return false;
    }

    @Override
    public boolean hasClientSideInsertion() {
        return false;
    }

    @Override
    public boolean hasServerSideInsertion() {
        return false;
    }

    @Override
    public boolean isAdswizzEnabled() {
        return false;
    }

    @Override
    public String decorateURL(String url) {
        // Returns the argument unchanged.
        return url;
    }

    @Override
    public String getCurrentAdURL() {
        // Returns null, unlike decorateURL, so callers have to handle there being no ad URL.
        return null;
    }

    @Override
    public void setUserConsent(Context context, boolean agree) {

    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void onPlayerStarted(String used_url) {

    }

    @Override
    public void onPlayerStopped(String used_url) {

    }

    @Override
    public void adswizzOnMetadata(String key, String value) {
        // do nothing
    }

    @Override
    public void addCompanionViewLayout(ViewGroup adLayout) {
        //do nothing
    }

    @Override
    public void requestClientSideAdswizzAd(Bundle arguments, Handler handler, String tag) {

    }

    @Override
    public void onAppEnteredBackground() {
        // Even this empty implementation is passed to the helper when the app moves to the
        // background.
        AdswizzInterfaceHelper.releaseAds(this);
    }

    @Override
    public void onAppEnteredForeground() {
        // The foreground hook mirrors the background one, passing this object to the helper for
        // setup.
        AdswizzInterfaceHelper.initAds(this);
    }
}
