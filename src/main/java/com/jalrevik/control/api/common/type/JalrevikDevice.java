package com.jalrevik.control.api.common.type;

/*
 * This interface defines some constants to support the JalrevikDevice APIs
 */
public interface JalrevikDevice {
    /**
     * UPnP device type string used to recognise the device.
     */
    String DEVICE_TYPE = "urn:com-jalrevik:device:Jalrevik:1";
    /**
     * Property key for the capability rating that getCapabilityRanking reports.
     */
    String CAPABILITY_RATING = "UPnP.device.X_CAPABILITY_RATING";
    String VERSION_PLATFORM = "UPnP.device.X_VERSION_PLATFORM";


    int getCapabilityRanking();
    
    String getUUID();

    String getVersionPlatform();
}
