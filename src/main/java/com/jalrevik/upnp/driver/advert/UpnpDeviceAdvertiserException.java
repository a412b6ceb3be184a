package com.jalrevik.upnp.driver.advert;

/**
 * <p> Advert of a UPnP device or service DeviceAdvert error exception </p>
 */
public class UpnpDeviceAdvertiserException extends Exception
{
    /**
     * Fixed for the serialized form of this exception.
     */
    private static final long serialVersionUID = 1L;

    public UpnpDeviceAdvertiserException(String msg)
    {
        super(msg);
    }
}
