package tracking;

import de.pelrivo.webapp.library.interfaces.tracking.MatomoTracker;
import de.pelrivo.webapp.library.interfaces.tracking.data.MatomoMediaEvent;

// Default media event handling for MatomoTracker: nothing is tracked.
public abstract class MatomoTrackerHelper {

    // Does nothing by default.
    public static void onMediaStartEvent(
            MatomoTracker matomoTracker,
            MatomoMediaEvent matomoMediaEvent
    ) {

    }

    // Does nothing by default.
    public static void onMediaStopEvent(
            MatomoTracker matomoTracker
    ) {

    }
}
