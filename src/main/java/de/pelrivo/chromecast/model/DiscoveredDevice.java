/*
 * Plain data holder for one media route, filled from a MediaRouter.RouteInfo so that route details
 * can be passed on without the router object. The no-argument constructor leaves every field at
 * its default.
 */
package de.pelrivo.chromecast.model;

import androidx.mediarouter.media.MediaRouter;

public class DiscoveredDevice {
    public String deviceId;
    public String deviceName;
    public int deviceType;

    public String iconUri;
    public boolean isConnected;
    public boolean isEnabled;

    public DiscoveredDevice() {
    }

    public DiscoveredDevice(MediaRouter.RouteInfo routeInfo) {
        deviceId = routeInfo.getId();
        deviceName = routeInfo.getName();
        deviceType = routeInfo.getDeviceType();
        // iconUri is null when the route has no icon; otherwise it holds the icon URI as a string.
        iconUri = routeInfo.getIconUri() != null ? routeInfo.getIconUri().toString() : null;
        // True only in the connected state, so a route that is still connecting counts as not
        // connected.
        isConnected = routeInfo.getConnectionState() == MediaRouter.RouteInfo.CONNECTION_STATE_CONNECTED;
        isEnabled = routeInfo.isEnabled();
    }
}
