/*
 * Answers three live-stream notification questions, each hard-wired to false; the Context passed
 * to the constructor is accepted but not kept.
 */
package de.pelrivo.webapp.library.config;

import android.content.Context;

public class AppConfig {

    public AppConfig(final Context context) {
    }

    public boolean showNotificationFastFwdAndRewindActionsForSeekableLiveStreams() {
        return false;
    }

    public boolean showNotificationPauseForLiveStreams() {
        return false;
    }

    public boolean showStopIconForLiveStreamsWithPauseAction() {
        return false;
    }

}
