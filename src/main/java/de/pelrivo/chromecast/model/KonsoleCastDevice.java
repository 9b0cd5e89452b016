/*
 * Copies the identifying details of a Cast CastDevice into public fields.
 */
package de.pelrivo.chromecast.model;

import com.google.android.gms.cast.CastDevice;

public class KonsoleCastDevice {
    public String deviceId;
    public String deviceVersion;
    public String name;
    public String model;
    public boolean isOnLocalNetwork;

    public KonsoleCastDevice() {
    }

    public KonsoleCastDevice(CastDevice device) {
        // A null device gives an object with null strings and isOnLocalNetwork false, rather than
        // throwing.
        if (device == null) {
            return;
        }

        this.deviceId = device.getDeviceId();
        this.deviceVersion = device.getDeviceVersion();
        this.name = device.getFriendlyName();
        this.model = device.getModelName();
        this.isOnLocalNetwork = device.isOnLocalNetwork();
    }
}
