package com.jalrevik.upnp.client;

import org.osgi.service.upnp.UPnPDevice;

/**
 * Listener for notifying when UPnP devices become available or unavailable.
 *
 */
public interface UPnPDeviceListener {

    /**
     * Called when a device is discovered
     * @param device The discovered device
     */
    void deviceDiscovered(UPnPDevice device);

    /**
     * Called when a device is lost, i.e it is no longer available
     * @param device The device that is no longer available
     */
    void deviceLost(UPnPDevice device);
}
