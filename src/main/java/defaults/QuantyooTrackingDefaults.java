package defaults;

import android.content.Context;

import de.pelrivo.webapp.library.interfaces.tracking.QuantyooTracking;

// Default helper methods for Quantyoo tracking.
public abstract class QuantyooTrackingDefaults {

    // Hands the url on unchanged: it becomes the stream url, so nothing is added by default.
    public static String decorateUrlWithIdentifiers(
            QuantyooTracking quantyooTracking,
            String url
    ) {
        // The same reference is returned, so a null url comes back as null.
        return url;
    }

    // Hands the url on unchanged, whatever keepExisting says.
    public static String decorateUrlWithIdentifiers(
            QuantyooTracking quantyooTracking,
            String url,
            boolean keepExisting
    ) {
        // Both overloads return the url unchanged, so the choice of overload does not change the
        // result.
        return url;
    }

    // Does nothing by default.
    public static void deleteQuantyooCredentials(
            QuantyooTracking quantyooTracking,
            Context context
    ) {

    }

    // The config is read from the base configuration document.
    public static String getQuantyooConfigDocId(
            QuantyooTracking quantyooTracking
    ) {
        // A fixed id, so every implementation that keeps this default reads the same document.
        return "baseCfg";
    }

    // Does nothing by default.
    public static void onBaseConfigDocUpdated(
            QuantyooTracking quantyooTracking
    ) {

    }

    // Does nothing by default.
    public static void onQuantyooLogin(
            QuantyooTracking quantyooTracking,
            Context context
    ) {

    }

    // Does nothing by default.
    public static void onQuantyooLogout(
            QuantyooTracking quantyooTracking,
            Context context
    ) {

    }

    // Does nothing by default.
    public static void onUserProfileFetched(
            QuantyooTracking quantyooTracking,
            String quantyooUserId
    ) {

    }

    // Does nothing by default.
    public static void updateCommonPayloadFields(
            QuantyooTracking quantyooTracking,
            Context context
    ) {

    }

    // Does nothing by default.
    public static void updateUserProfile(
            QuantyooTracking quantyooTracking,
            Context context
    ) {

    }
}
