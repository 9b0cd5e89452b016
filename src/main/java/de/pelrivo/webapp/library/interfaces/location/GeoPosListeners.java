package de.pelrivo.webapp.library.interfaces.location;

/**
 * Exactly one of these two callbacks reports the outcome of getPositionLatLng.
 */
public interface GeoPosListeners {
    /**
     * Result object in case we found a location which is accurate.
     * @implNote Sadly it is not possible to define a minimum accuracy while calling {@link GeoLocationInterface#getPositionLatLng} except a specified
     * amount of seconds we should wait for a location.
     * @param latitude The location latitude as provided by getLatitude()
     * @param longitude The location longitude as provided by getLongitude()
     * @param accuracy The location accuracy as provided by getAccuracy()
     */
    void geoPosLatLng(final double latitude, final double longitude, final double accuracy);

    /**
     * Error object if locations are requested of which no or no valid location are available.
     * @implNote Sadly it is not possible to define a minimum accuracy while calling {@link GeoLocationInterface#getPositionLatLng} except a specified
     * amount of seconds we should wait for a location.
     * @param code The requested error type,standard error is with code as 1
     * @param error according error in string format
     */
    void geoPosLatLngError(final int code, final String error);
}
