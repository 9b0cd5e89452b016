/*
 * Answers the geolocation contract without ever fetching a position: init does nothing and no
 * manifest permissions are reported.
 */
package de.pelrivo.webapp.library.interfaces.location;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.location.GeoLocationHelper;

public class GeoLocationEmptyImpl implements GeoLocationInterface {

    @Override
    public void init(final Context context) {
    }

    @Override
    public boolean isLocationServicesEnabled() {
        // The availability answer comes from GeoLocationHelper, which is handed this instance.
        return GeoLocationHelper.isLocationAvailable(this);
    }

    @Override
    public String[] getManifestLocationPermissions() {
        return new String[0];
    }

    /**
     * Neither listener callback is invoked here.
     */
    @Override
    public void getPositionLatLng(final Activity activity, final GeoPosListeners geoPosListeners, final Bundle extras) {
        // Not Implemented
    }

}
