/*
 * Finds the ContentDirectory service of the device whose uuid is the first argument. It wraps that
 * service through the driver and stores it as the shared content directory that the search command
 * requires.
 */
package com.jalrevik.upnp.command;

import com.jalrevik.upnp.client.ContentDirectory;

import org.osgi.service.upnp.UPnPService;

public class SelectCDCommand extends GenericCommand
{
    public SelectCDCommand(String[] methodArguments)
    {
        super(methodArguments);
    }

    @Override
    public void execute()
    {
        try
        {
            if (getMethodArguments().length > 0)
            {
                String uuid = getMethodArguments()[0];
                // The service id is fixed, so a device without this id gets no service and the
                // failure message below.
                UPnPService service = getUPnPDriver().getUPnPDeviceTracker().getDeviceService(
                        "urn:upnp-org:serviceId:ContentDirectory", uuid);
                if (service != null)
                {
                    ContentDirectory cdir = getUPnPDriver().getContentDirectory(service);
                    // This replaces any content directory that was selected before.
                    setContentDirectory(cdir);
                    System.out.println("Content directory " + uuid + " selected.");
                }
                else
                {
                    System.out
                            .println("Attempted to select "
                                    + uuid
                                    + " but it does not exist or is not a valid content directory. Please try again.");
                }
            }
            else
            {
                System.out.println("You must supply the content directory's uuid");
            }
        }
        catch (Exception e)
        {
            // setContentDirectory runs only after the lookup and the wrapping both succeed, so a
            // failure here keeps the previous selection.
            System.err.println("Error selecting content directory. Message was: " + e.getMessage());
        }
    }

    public String getHelpText()
    {
        return "\tselectCD <uuid> - select the ContentDirectory to use for browsing / searching for media";
    }
}
