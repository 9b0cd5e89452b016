package app.location;

import de.pelrivo.webapp.library.interfaces.location.GeoLocationInterface;

// Default helper methods for geo location interfaces.
public abstract class GeoLocationHelper {

    // Reports location as unavailable.
    public static boolean isLocationAvailable(GeoLocationInterface geoLocation) {
        // Always false, whatever interface instance is passed.
        return false;
    }

    // Returns no runtime permissions.
    public static String[] getRequiredPermissions(GeoLocationInterface geoLocation) {
        // Returns a fresh empty array rather than null, so callers can iterate without checking.
        return new String[]{};
    }
}
