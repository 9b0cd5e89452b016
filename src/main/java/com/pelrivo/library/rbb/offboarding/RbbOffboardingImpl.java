/*
 * Implements the RbbOffboarding interface by passing each call straight to the matching static
 * method of OffboardingManager, holding no state of its own.
 */
package com.pelrivo.library.rbb.offboarding;

import android.content.Context;

import androidx.annotation.NonNull;

import de.pelrivo.webapp.library.interfaces.rbb.offboarding.RbbOffboarding;

/**
 * Implementation of the offboarding methods called from outside this library.
 */
public class RbbOffboardingImpl implements RbbOffboarding {

    @Override
    public String getStreamPublisherId(Context context) {
        return OffboardingManager.getStreamPublisherId(context);
    }

    @Override
    public void incrementPublisherStationById(Context context, @NonNull String publisherId) {
        OffboardingManager.incrementPublisherStationById(context, publisherId);
    }

    @Override
    public void initAppDiscovery(Context context) {
        OffboardingManager.initAppDiscovery(context);
    }

    @Override
    public void openOffboardingStoryUrl(Context context, String url) {
        // The URL is handed to the story activity unchanged, with no checking at this layer.
        OffboardingManager.openStoryActivity(context, url);
    }
}
