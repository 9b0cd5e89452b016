/*
 * Satisfies the offboarding contract without effect: opening story URLs, counting publisher plays
 * and app-discovery setup are all no-ops.
 */
package de.pelrivo.webapp.library.interfaces.rbb.offboarding;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * {@link RbbOffboarding} interface empty implementation.
 */
public class RbbOffboardingEmptyImpl implements RbbOffboarding {

    @Override
    public void openOffboardingStoryUrl(final Context context, final String url) {
        // Not Implemented
    }

    @Override
    public void incrementPublisherStationById(final Context context, @NonNull final String id) {
        // Not Implemented
    }

    @Override
    public void initAppDiscovery(final Context context) {
        // Not Implemented
    }

    @Override
    public String getStreamPublisherId(final Context context) {
        // An empty string, never null, so callers can read it without a null check.
        return "";
    }

}
