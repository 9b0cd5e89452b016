package tracking;

import android.content.Context;

import de.pelrivo.webapp.library.interfaces.tracking.QuantumCastTracking;

// Default helper methods for QuantumCast tracking: no stream config, no event bundles, no events.
public abstract class QuantumCastTrackingHelper {

    // No stream config data is fetched by default.
    public static boolean needToFetchStreamConfigData(
            QuantumCastTracking quantumCastTracking
    ) {
        // The tracker argument is never read, so every instance, null included, gets false.
        return false;
    }

    // Does nothing by default.
    public static void onNetworkUnavailable(
            QuantumCastTracking quantumCastTracking
    ) {

    }

    // Does nothing by default.
    public static void onNetworkAvailable(
            QuantumCastTracking quantumCastTracking
    ) {

    }

    // No events are bundled by default.
    public static int getMaxEventBundleSize(
            QuantumCastTracking quantumCastTracking
    ) {
        // Zero for every tracker, because the argument is ignored.
        return 0;
    }

    // No time limit for event bundles by default.
    public static int getMaxEventTimeLimitInSecs(
            QuantumCastTracking quantumCastTracking
    ) {
        // Also zero whatever tracker is passed, like the bundle size.
        return 0;
    }

    // Does nothing by default.
    public static void onAndroidAutoOpened(
            QuantumCastTracking quantumCastTracking,
            Context context
    ) {

    }
}
