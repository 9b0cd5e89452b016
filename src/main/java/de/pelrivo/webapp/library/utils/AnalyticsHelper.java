/*
 * Stores the user's tracking opt-out as a boolean setting and pushes it to the analytics trackers.
 * getGlobalDoNotTrack reads it back as three states, so a never-made choice can be told apart from
 * an explicit one. setDoNotTrack writes the setting first, then starts AT Internet if needed and
 * forwards the flag to each tracker.
 */
package de.pelrivo.webapp.library.utils;

import android.content.Context;

import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.interfaces.tracking.ATInternetModuleInterface;

public class AnalyticsHelper {

    public enum TrackingState {
        NOT_SET,
        DO_NOT_TRACK,
        DO_TRACK
    }

    private static final String SHARED_PREF_DO_NOT_TRACK = "do_not_track";

    /**
     * NOT_SET only when the key is absent; a stored false gives DO_TRACK, not NOT_SET.
     */
    public static TrackingState getGlobalDoNotTrack(Context context) {
        if (!SettingsHelper.contains(context, SHARED_PREF_DO_NOT_TRACK)) {
            return TrackingState.NOT_SET;
        } else if (SettingsHelper.getBoolean(context, SHARED_PREF_DO_NOT_TRACK)) {
            return TrackingState.DO_NOT_TRACK;
        } else {
            return TrackingState.DO_TRACK;
        }
    }

    public static void setDoNotTrack(boolean setDoNotTrack, Application application, Context context) {
        // Set global value
        SettingsHelper.set(application.getApplicationContext(), SHARED_PREF_DO_NOT_TRACK, setDoNotTrack);

        // Push value to System
        if (application instanceof ATInternetModuleInterface) {
            if (!((ATInternetModuleInterface)Application.getInstance()).isATInternetInitialized()) {
                ((ATInternetModuleInterface)Application.getInstance()).initATInternetModule();
            }
            ((ATInternetModuleInterface)Application.getInstance()).setDoNotTrack(context, setDoNotTrack);

        }
        Application.getInstance().getFirebaseTracker().setFirebaseDoNotTrack(context, setDoNotTrack);
        // Matomo and QuantumCast take consent rather than an opt-out, so the flag is inverted:
        // setDoNotTrack true sends false to both.
        Application.getInstance().getMatomoTracker().onTrackStatus(application.getApplicationContext(), !setDoNotTrack);
        Application.getInstance().getQuantumCastTracker().setUserConsent(application.getApplicationContext(), !setDoNotTrack);

    }

}
