package de.pelrivo.webapp.library.interfaces.rbb.offboarding;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Offboarding interface.
 */
public interface RbbOffboarding {

    /**
     * The implementation full qualified class name of the specific implementation
     */
    String IMPL_CLASS_NAME = "com.pelrivo.library.rbb.offboarding.RbbOffboardingImpl";

    /**
     * Opens a local stored offboarding story url inside the webViewActivity of WebviewHelper.
     */
    void openOffboardingStoryUrl(final Context context, final String url);

    /**
     * Increments the counter of stream publisher stream plays (skipped for offboarding streams).
     * @param id The id of the offboarding stream for which the stream publisher id should be fetched.
     */
    void incrementPublisherStationById(final Context context, @NonNull final String id);

    /**
     * Gets the stream publisher id.
     * @return String or default none empty string.
     */
    String getStreamPublisherId(final Context context);

    /**
     * Initialize the offboarding app data necessary to start tracking.
     */
    void initAppDiscovery(final Context context);
}
