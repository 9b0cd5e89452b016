package de.pelrivo.webapp.library.interfaces.location;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Tracker related Geoposition interface.
 */
public interface GeoLocationInterface {

    /**
     * Request type value meaning a single location request rather than periodic updates.
     */
    String REQUEST_FOR_NON_PERIODIC = "non_periodic";
    /**
     * Location permission confirmation request.
     */
    int REQUEST_LOCATION_RESULT_CODE_REQUEST = 1;

    /**
     * Location permission request.
     */
    int REQUEST_LOCATION_PERMISSION_CODE_REQUEST = 1100;

    /**
     * Initialize the GeoLocation.
     */
    void init(final Context context);

    /**
     * Check if GPS is enabled on the device.
     * @return true if GPS enabled
     */
    boolean isLocationServicesEnabled();

    /**
     * @return the location permissions declared in the manifest
     */
    String[] getManifestLocationPermissions();

    /**
     * Get GeoLocation.
     * @param extras Bundle object which provides additional feature for later use.
     */
    void getPositionLatLng(final Activity activity, final GeoPosListeners geoPosListeners, final Bundle extras);
}
