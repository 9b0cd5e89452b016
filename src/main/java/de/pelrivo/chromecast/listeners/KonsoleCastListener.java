/*
 * Callback interface for users of a cast session. It receives the list of discovered devices,
 * connection lifecycle events for one device, and playback progress and state, reported as a
 * position and a duration.
 */
package de.pelrivo.chromecast.listeners;

import de.pelrivo.chromecast.model.DiscoveredDevice;
import de.pelrivo.chromecast.model.KonsoleCastDevice;

import java.util.List;

public interface KonsoleCastListener {
    public void availableCastDevices(List<DiscoveredDevice> deviceList);

    public void onCastDeviceConnected(KonsoleCastDevice dev);
    public void onCastDeviceDisconnected(KonsoleCastDevice dev, long pos);
    public void onCastDeviceConnectionError(KonsoleCastDevice dev);
    public void onCastDeviceDisconnecting(KonsoleCastDevice dev);
    public void onCastDeviceConnecting(KonsoleCastDevice dev);

    public void onStreamProgressUpdate(long pos, long duration);
    public void onPlayerStateChanged(int mediaStatus, int externalPlayerState, long pos, long duration);
}
