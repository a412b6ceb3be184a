/*
 * Subscribes to events from a device's services through the driver's client event handler. Before
 * that, it makes sure one shared event listener is registered with the handler. The first argument
 * is the device uuid, and the optional second is a comma-separated list of service ids; without
 * that list, null is passed. On success it prints the map the handler returns.
 */
package com.jalrevik.upnp.command;

import com.jalrevik.upnp.ClientSubscriptionException;
import com.jalrevik.upnp.UPnPEventListenerImpl;

import java.util.Map;

import org.osgi.service.upnp.UPnPEventListener;

public class SubscribeToDeviceEventsCommand extends GenericCommand
{
    public SubscribeToDeviceEventsCommand(String[] methodArguments)
    {
        super(methodArguments);
    }

    @Override
    public void execute()
    {
        // The listener is registered before the arguments are checked, so even a call with no uuid
        // registers it.
        addEventListenerIfNecessary();

        if (getMethodArguments().length > 0)
        {
            try
            {
                String uuid = getMethodArguments()[0];

                String[] servicesIds = null;

                if (getMethodArguments().length > 1)
                {
                    // For example, "a,b" splits into {"a","b"}; nothing is trimmed, so "a, b"
                    // gives " b".
                    servicesIds = getMethodArguments()[1].split(",");
                }

                Map<String, String> sids = getUPnPDriver().getUPnPClientEventHandler()
                        .subscribeToDeviceEvents(uuid, servicesIds);

                System.out.println("Successfully subcribed to device events from " + uuid + " "
                        + arrayToString(servicesIds) + " with sid: " + mapToString(sids));
            }
            catch (ClientSubscriptionException e)
            {
                System.err.println("Error subscribing to device events. Message was: " + e.getMessage());
            }
        }
        else
        {
            System.out.println("You must supply the uuid of the device to subscribe to events from");
        }
    }

    /**
     * Formats the map as "[k1=v1, k2=v2]", in keySet order. The separator is added only while
     * count < size, so none trails the last pair, and an empty map gives "[]".
     */
    private String mapToString(Map<String, String> map)
    {
        StringBuffer sb = new StringBuffer();
        sb.append('[');

        int count = 0;
        int size = map.size();
        for (String key : map.keySet())
        {
            sb.append(key).append('=').append(map.get(key));

            count++;
            if (count < size)
            {
                sb.append(", ");
            }
        }

        sb.append("]");

        return sb.toString();
    }

    /**
     * A listener is created and registered only while the stored one is null, so repeated
     * subscriptions share one listener.
     */
    private void addEventListenerIfNecessary()
    {
        if (getEventListener() == null)
        {
            UPnPEventListener listener = new UPnPEventListenerImpl();
            setEventListener(listener);
            getUPnPDriver().getUPnPClientEventHandler().addUPnPEventListener(listener);
        }
    }

    public String getHelpText()
    {
        return "\tsubscribeToDeviceEvents <uuid> - adds a device listener (if not existing) and subscribes to all the device services.\n"
                + "\tsubscribeToDeviceEvents <uuid> <serviceId1,serviceId2,etc> -  adds a device listener (if not existing) and only subscribes to the specified services ";
    }
}
