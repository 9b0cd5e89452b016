package de.pelrivo.webapp.library.interfaces.tracking;

import android.content.Context;

import java.util.HashMap;

/**
 * ATInternet Module interface list.
 */
public interface ATInternetModuleInterface {

    /**
     * Init ATInternet library.
     */
    void initATInternetModule();

    /**
     * Returns true if sdk is initialized.
     * @return True/False based on ATInternet initialized or not.
     */
    boolean isATInternetInitialized();

    /**
     * Called to start tracking audio media.
     * @param mediaName Name of the current media.
     * @param position Expected position of the media play.
     */
    void atinternetStartTrackAudio(final String mediaName, final Integer position);

    /**
     * Called to stop tracking audio media.
     */
    void atinternetStopTrackAudio();

    /**
     * Called to start tracking video media.
     * @param mediaName Name of the current media.
     * @param position Expected position of the media play.
     */
    void atinternetStartTrackVideo(final String mediaName, final Integer position);

    /**
     * Called to stop tracking video media.
     */
    void atinternetStopTrackVideo();

    /**
     * Track general view.
     * @param pageName Current screen name.
     * @param chapter1 Name of the first level folder.
     * @param chapter2 Name of the second level folder.
     * @param chapter3 Name of the third level folder.
     * @param properties Custom properties of the screen event.
     */
    void atinternetTrackView(final String pageName, final String chapter1, final String chapter2,
                             final String chapter3, final HashMap<Integer, String> properties);

    /**
     * Set GDPR user consent.
     * @param appContext Application context.
     * @param userConsent True value enables consent feature/False disables.
     */
    void setDoNotTrack(final Context appContext, final boolean userConsent);

    /**
     * Returns true if Gdpr is enabled.
     * @param appContext Application context.
     * @return True/False based GDPR enabled or not.
     */
    boolean getDoNotTrack(final Context appContext);
}
