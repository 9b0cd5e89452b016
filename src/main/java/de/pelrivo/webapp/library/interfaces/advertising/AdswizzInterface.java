package de.pelrivo.webapp.library.interfaces.advertising;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

/**
 * Adswizz operations around stream playback: URL decoration, player start and stop, metadata,
 * companion layout and consent.
 */
public interface AdswizzInterface {

    String TAG = "KonsoleAdswizz";

    boolean hasClientSideAdResponseData();

    boolean hasClientSideInsertion();

    boolean hasServerSideInsertion();

    boolean isAdswizzEnabled();

    /**
     * Returns the stream URL to play, possibly changed for ad insertion; the empty implementation
     * returns it as is.
     */
    String decorateURL(String url);

    String getCurrentAdURL();

    void setUserConsent(Context context, boolean agree);

    void init(Context context);

    void onPlayerStarted(String used_url);

    void onPlayerStopped(String used_url);

    void adswizzOnMetadata(String key, String value);

    /**
     * Add companion ad layout view
     * @param adLayout
     */
    void addCompanionViewLayout(ViewGroup adLayout);

    /**
     * Request instream ad for given adspot
     * @param arguments
     * @param delayHandler
     * @param tag
     */
    void requestClientSideAdswizzAd(Bundle arguments, Handler delayHandler, String tag);

    /**
     * Called when user enters background
     */
    void onAppEnteredBackground();

    /**
     * Called when user enters foreground
     */
    void onAppEnteredForeground();

    /**
     * Listener identifier; the empty implementation returns an empty string.
     */
    String getListenerId();
}
