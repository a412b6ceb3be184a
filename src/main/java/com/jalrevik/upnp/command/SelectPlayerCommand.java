/*
 * Finds the AVTransport service of the device with the given uuid, wraps it through the driver,
 * and stores it as the shared player. The play, stop and setPlayerUrl commands use that stored
 * player.
 */
package com.jalrevik.upnp.command;

import com.jalrevik.upnp.client.AVTransport;

import org.osgi.service.upnp.UPnPService;

public class SelectPlayerCommand extends GenericCommand
{
    public SelectPlayerCommand(String[] methodArguments)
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
                // The service id is fixed, so a device without an AVTransport service gets the
                // failure message below.
                UPnPService service = getUPnPDriver().getUPnPDeviceTracker().getDeviceService("urn:upnp-org:serviceId:AVTransport", uuid);
                if (service != null)
                {
                    AVTransport avTransport = getUPnPDriver().getAVTransport(service);
                    // The player is stored only after getAVTransport returns, and it replaces any
                    // player that was selected before.
                    setAvTransport(avTransport);
                    System.out.println("AV Transport " + uuid + " selected.");
                }
                else
                {
                    System.out.println("Attempted to select " + uuid + " but it does not exist or is not a valid player. Please try again.");
                }
            }
            else
            {
                System.out.println("You must supply the player's uuid");
            }
        }
        catch (Exception e)
        {
            System.err.println("Error selecting player. Message was: " + e.getMessage());
        }
    }

    public String getHelpText()
    {
        return "\tselectPlayer <uuid> - select the AVTransport to use for playing media";
    }
}
