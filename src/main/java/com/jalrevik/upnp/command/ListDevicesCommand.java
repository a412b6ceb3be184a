/*
 * Prints one line per device known to the device tracker, showing its friendly name and UDN. An
 * optional first argument restricts the listing to one device type; without it, the tracker is
 * asked with a null type.
 */
package com.jalrevik.upnp.command;

import java.util.List;

import org.osgi.service.upnp.UPnPDevice;

public class ListDevicesCommand extends GenericCommand
{
    public ListDevicesCommand(String[] methodArguments)
    {
        super(methodArguments);
    }
    
    @Override
    public void execute()
    {
        String type = null;
        
        if (getMethodArguments().length>0)
        {
            type = getMethodArguments()[0];
        }
        
        List<UPnPDevice> devices = getUPnPDriver().getUPnPDeviceTracker().getDevices(type);

        // A null list and an empty list both lead to the "No devices" message.
        if (devices != null && devices.size() > 0)
        {
            for (UPnPDevice device : devices)
            {
                // The descriptions are fetched once per property, and a missing property prints as
                // "null".
                System.out.println(device.getDescriptions(null).get("UPnP.device.friendlyName") + " -> " + device.getDescriptions(null).get("UPnP.device.UDN"));
            }
        }
        else
        {
            System.out.println("No devices " + (type!=null?"of type " + type + " found":"found"));
        }
    }
    
    public String getHelpText()
    {
        return "\tlistDevices - list all UPnP devices\n\tlistDevices <deviceType> - list all the devices of a particular type e.g. urn:schemas-upnp-org:device:MediaServer";
    }
}
