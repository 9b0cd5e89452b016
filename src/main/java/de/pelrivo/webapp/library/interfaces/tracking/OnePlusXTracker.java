package de.pelrivo.webapp.library.interfaces.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.pelrivo.webapp.library.player.Player;

/**
 * OPLX {@link Player.OnePlusTrackingData} related interface handling.
 */
public interface OnePlusXTracker {

    /**
     * Implementation class for 1+X tracking, given as a fully qualified name so it can be looked
     * up and loaded by name.
     */
    String IMPL_CLASS_NAME = "com.pelrivo.library.analytics.oneplusx.impl.OnePlusXTrackerImpl";
    /**
     * Log tag. The trailing space lets the message follow it directly.
     */
    String OPX_TAG = "OPX-Track ";

    /**
     * Initialize the {@link Player.OnePlusTrackingData}.
     */
    void init(@NonNull Context context);

    /**
     * Clean all the data related.
     */
    void clean();

    /**
     * Check if {@link Player.OnePlusTrackingData} is initialized successfully.
     * @return out init value
     */
    boolean isEnabled();

    /**
     * Track {@link Player.OnePlusTrackingData} with given parameters.
     * @param data {@link Player.OnePlusTrackingData} object which contains all the event data.
     */
    void trackPlaybackStart(@NonNull Player.OnePlusTrackingData data);

    /**
     * When the player playback is completed or stopped.
     */
    void trackPlaybackStop();

    /**
     * Initialize the 1+X analytics
     */
    void trackAppStart(@NonNull Context context);

    /**
     * When the app is changed to foreground or is reopened.
     */
    void trackPageView(@NonNull Context context, @NonNull String title, @Nullable String additionalInfo);

    /**
     * 1+X consent set
     */
    void setUserConsent(@NonNull Context context, boolean userConsent);

    /**
     * Adds 1+X tracking parameters to a specific url.
     */
    @NonNull
    String decorateUrlWithTrackingParams(@NonNull final Context context, @NonNull final String url, @NonNull final String title);

    /**
     * 1+X Form submission
     */
    void trackFormSubmission(@NonNull final String formId, @NonNull final String title,
                             @NonNull final String action, @NonNull final String method,
                             @Nullable final String additionalInfo);

}
