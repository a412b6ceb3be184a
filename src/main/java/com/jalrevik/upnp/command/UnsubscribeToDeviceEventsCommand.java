/*
 * Cancels event subscriptions for the device whose uuid is the first argument. They can optionally
 * be limited to a comma-separated list of service ids; when that list is absent, null is passed.
 */
package com.jalrevik.upnp.command;

public class UnsubscribeToDeviceEventsCommand extends GenericCommand
{
    public UnsubscribeToDeviceEventsCommand(String[] methodArguments)
    {
        super(methodArguments);
    }

    @Override
    public void execute()
    {
        if (getMethodArguments().length > 0)
        {
            String uuid = getMethodArguments()[0];

            String[] servicesIds = null;

            if (getMethodArguments().length > 1)
            {
                servicesIds = getMethodArguments()[1].split(",");
            }

            // Nothing is caught here, so the success line prints only if this call returns. The
            // event listener added by the subscribe command is left registered.
            getUPnPDriver().getUPnPClientEventHandler().unsubscribeToDeviceEvents(uuid, servicesIds);

            System.out.println("Successfully unsubcribed to device events from " + uuid + " "
                    + arrayToString(servicesIds));
        }
        else
        {
            System.out.println("You must supply the uuid of the device to subscribe to events from");
        }
    }

    public String getHelpText()
    {
        return "\tunsubscribeToDeviceEvents <uuid> - unsubscribes from all device events from the device.\n"
                + "\tunsubscribeToDeviceEvents <uuid> <serviceId1,serviceId2,etc> -  unsubscribe from selected service events from the device. ";
    }
}
