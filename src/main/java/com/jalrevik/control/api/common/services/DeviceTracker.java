/*
 * Declares device tracking: registering and removing DeviceListener callbacks, and looking up one
 * device by id or all devices of a type.
 */
package com.jalrevik.control.api.common.services;

import com.jalrevik.control.api.common.type.Device;
import com.jalrevik.control.api.common.type.DeviceListener;

import java.util.List;

import org.osgi.service.upnp.UPnPService;

public interface DeviceTracker {

    void addDeviceListener(DeviceListener deviceListener);

    void removeDeviceListener(DeviceListener deviceListener);

    Device getDevice(String deviceId);

    List<Device> getDevices(String deviceType);

    /**
     * Returns the UPnP service identified by both device id and service id.
     */
    UPnPService getDeviceService(String deviceId, String serviceId);
}
