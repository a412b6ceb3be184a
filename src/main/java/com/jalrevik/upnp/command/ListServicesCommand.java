/*
 * Prints the type and id of each service of the device whose uuid is the first argument, under a
 * header naming the device by its friendly name. A missing argument, an unknown device and a null
 * service array each get their own console message. Exceptions are reported on standard error.
 */
package com.jalrevik.upnp.command;

import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPService;

public class ListServicesCommand extends GenericCommand
{
    public ListServicesCommand(String[] methodArguments)
    {
        super(methodArguments);
    }
    
    @Override
    public void execute()
    {
        try
        {
            if (getMethodArguments().length>0)
            {
                String uuid = getMethodArguments()[0];
                
                UPnPDevice device = getUPnPDriver().getUPnPDeviceTracker().getDevice(uuid);
                
                // When the tracker returns a null device, it is reported as a fetch error rather
                // than raised as an exception.
                if (device != null)
                {
                    // The cast expects friendlyName to be a String; a missing property gives null,
                    // which prints as "null".
                    String friendlyName =  (String)device.getDescriptions(null).get("UPnP.device.friendlyName");
                    System.out.println("services in " + friendlyName + " are:");
                    
                    UPnPService[] services = device.getServices();
                    
                    // Only a null array prints the no-services message; an empty array prints just
                    // the header.
                    if (services != null)
                    {
                        for (UPnPService service : services)
                        {
                            System.out.println("\t" + service.getType() + " (" + service.getId() + ")");
                        }
                    }
                    else
                    {
                        System.out.println("The " + friendlyName + " has got no services.");
                    }
                }
                else
                {
                    System.out.println("Error fetching device: " + uuid + ". Is it still alive?");
                }
            }
            else
            {
                System.out.println("You must supply the uuid for the device to fetch the services for.");
            }
        }
        catch (Exception e)
        {
            // Unlike the other outcomes, which go to standard output, errors go to standard error.
            System.err.println("Error listing services. Message was: " + e.getMessage());
        }
    }

    public String getHelpText()
    {
        return "\tlistServices <uuid> - list the services provided by the device";
    }
}
