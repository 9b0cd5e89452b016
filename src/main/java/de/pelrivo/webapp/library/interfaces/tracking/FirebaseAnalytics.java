package de.pelrivo.webapp.library.interfaces.tracking;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Firebase analytics.
 */
public interface FirebaseAnalytics {

    /**
     * The class name of the implementation.
     */
    String IMPL_CLASS_NAME = "de.pelrivo.analytics_firebase.FirebaseAnalyticsImpl";

    /**
     * Firebase tag.
     */
    String TAG = "FirebaseAnalytics";

    /**
     * Initialize the library.
     */
    void init(@NonNull final Context context);

    /**
     * Check if firebase is initialized successfully.
     * @return out init value.
     */
    boolean isEnabled();

    /**
     * Firebase clean function.
     */
    void clean();

    /**
     * Track an event.
     * @param eventName The name of the event to track.
     * @param params The name of the params if any.
     */
    void trackEvent(@NonNull final String eventName, @Nullable final Bundle params);

    /**
     * Track stream start event. User have listening to radio.
     */
    void onStreamStart(@NonNull final String pi);

    /**
     * Track stream stop event. User stop listening to radio.
     */
    void onStreamStop(@NonNull final String pi);

    /**
     * Track stream start event. Car case.
     */
    void onStreamStartCar(@NonNull final String pi);

    /**
     * Track stream stop event. Car case.
     */
    void onStreamStopCar(@NonNull final String pi);


    /**
     * Firebase analytics User consent management process.
     * User enabled firebase analytics.
     */
    void setFirebaseDoNotTrack(@NonNull final Context context, final boolean userConsent);
}
