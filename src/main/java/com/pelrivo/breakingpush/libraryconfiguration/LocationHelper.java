/*
 * Returns the network provider's last cached location without asking for a fresh fix, so the
 * result may be null; the permission lint check is suppressed, so callers must already hold
 * location permission.
 */
package com.pelrivo.breakingpush.libraryconfiguration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {

        @SuppressLint("MissingPermission")
        public Location getLocation(Context context){
            LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
}
