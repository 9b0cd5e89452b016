package de.pelrivo.webapp.library.interfaces.tracking;

import android.content.Context;

/**
 * INFOnline Module interface list.
 */
public interface INFOnlineModuleInterface {

    /**
     * Tracks a view/pageview.
     * @param pageName          "The pageName"
     * @param trackPage         "The trackPage"
     */
    void infonlineTrackView(final String pageName, final String trackPage);

    // MEDIA PLAYER START
    /**
     * Start tracking for an audio or video session.
     * @param broadcastName     "The broadcastName"
     * @param consent           "The consent"
     */
    void infonlineStartTrackVideo(final String broadcastName, final String consent);
    /**
     * Audio counterpart of infonlineStartTrackVideo, taking the same broadcast name and consent
     * parameters.
     */
    void infonlineStartTrackAudio(final String broadcastName, final String consent);

    // MEDIA PLAYER STOP
    /**
     * Ends tracking for an audio/video session.
     */
    void infonlineStopTrackVideo();
    /**
     * Ends the audio session started by infonlineStartTrackAudio.
     */
    void infonlineStopTrackAudio();

    /**
     * Initialize the app.
     * Should not be used in an Android sdk.
     *
     * @param context           "The application context"
     */
    void initINFOnlineModule(final Context context);

    /**
     * Returns true if sdk is initialized.
     * @return True/False based on INFOnline initialized or not.
     */
    boolean isINFOnlineInitialized();

    /**
     * Function must be called at the onActivityStart() callback method of every Activity.
     * Should not be used in an Android sdk.
     */
    void infonlineOnActivityStart();

    /**
     * Function must be called at the onActivityStop() callback method of every Activity.
     * Should not be used in an Android sdk.
     */
    void infonlineOnActivityStop();
}
