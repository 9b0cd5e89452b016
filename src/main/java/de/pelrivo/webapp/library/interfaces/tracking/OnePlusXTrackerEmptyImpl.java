/*
 * Meets the 1+X tracker contract without tracking anything: track and consent calls are ignored
 * and isEnabled is false. URL decoration hands the input back, so callers can call
 * decorateUrlWithTrackingParams unconditionally and still get a usable URL.
 */
package de.pelrivo.webapp.library.interfaces.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.pelrivo.webapp.library.player.Player;

/**
 * Implementation of {@link OnePlusXTracker} class.
 */
public class OnePlusXTrackerEmptyImpl implements OnePlusXTracker {

    @Override
    public void init(@NonNull final Context context) {

    }

    @Override
    public void clean() {
        // Nothing to do
    }

    @Override
    public boolean isEnabled() {
        // False whatever context init received, because init sets nothing up.
        return false;
    }

    @Override
    public void trackPlaybackStart(@NonNull Player.OnePlusTrackingData data) {
        // Nothing to do
    }

    @Override
    public void trackPlaybackStop() {
        // Nothing to do
    }

    @Override
    public void trackAppStart(@NonNull Context context) {
        // Nothing to do
    }

    @Override
    public void trackPageView(@NonNull Context context, @NonNull String title, @Nullable String additionalInfo) {
        // Nothing to do
    }

    @Override
    public void setUserConsent(@NonNull Context context, boolean userConsent) {
        // Nothing to do
    }

    @Override
    @NonNull
    public String decorateUrlWithTrackingParams(@NonNull final Context context, @NonNull final String url, @NonNull final String title) {
        // The same string comes back unchanged, ignoring context and title. The @NonNull return
        // therefore holds as long as callers honour the @NonNull url argument.
        return url;
    }

    @Override
    public void trackFormSubmission(@NonNull final String formId, @NonNull final String title,
                                    @NonNull final String action, @NonNull final String method,
                                    @Nullable final String additionalInfo) {
        // Nothing to do
    }
}
