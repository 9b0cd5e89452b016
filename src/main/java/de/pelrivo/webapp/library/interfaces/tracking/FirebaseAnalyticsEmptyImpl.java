package de.pelrivo.webapp.library.interfaces.tracking;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Empty implementation of {@link FirebaseAnalytics}.
 * Used in optional case when Firebase is disabled in project.
 */
public class FirebaseAnalyticsEmptyImpl implements FirebaseAnalytics{

    /**
     * No initialisation is done, so isEnabled keeps returning false.
     */
    @Override
    public void init(@NonNull final Context context) {

    }

    /**
     * Events are dropped silently, and params may be null.
     */
    @Override
    public void trackEvent(@NonNull String eventName, @Nullable Bundle params) {

    }

    @Override
    public void onStreamStart(@NonNull final String stationId) {

    }

    @Override
    public void onStreamStop(@NonNull final String stationId) {

    }

    @Override
    public void onStreamStartCar(@NonNull final String stationId) {
        // FIXME Implement analytics track stream start Car.
    }

    @Override
    public void onStreamStopCar(@NonNull final String stationId) {
        // FIXME Implement analytics track stream stop Car.
    }

    @Override
    public boolean isEnabled() {
        // Always false, so callers can skip Firebase tracking paths.
        return false;
    }

    @Override
    public void clean() {
    }

    /**
     * The consent flag is ignored and nothing is stored.
     */
    @Override
    public void setFirebaseDoNotTrack(@NonNull final Context context, final boolean userConsent) {
    }
}
