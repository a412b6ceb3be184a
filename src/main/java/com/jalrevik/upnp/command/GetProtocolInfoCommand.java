/*
 * Prints the protocol info reported by one device's ConnectionManager service, which it finds by
 * device uuid in the driver's device tracker. The response dictionary is printed one key and value
 * per line.
 */
package com.jalrevik.upnp.command;

import com.jalrevik.upnp.client.ConnectionManager;

import java.util.Dictionary;
import java.util.Enumeration;

import org.osgi.service.upnp.UPnPService;

public class GetProtocolInfoCommand extends GenericCommand {

    public GetProtocolInfoCommand(String[] methodArguments) {
        super(methodArguments);
    }

    public void execute() {
        try {
            // An empty argument array only prints usage and makes no lookup.
            if (this.getMethodArguments().length > 0) {
                String uuid = this.getMethodArguments()[0];
                UPnPService service = this.getUPnPDriver().getUPnPDeviceTracker().getDeviceService("urn:upnp-org:serviceId:ConnectionManager", uuid);
                // instanceof is false for null, so a device without the ConnectionManager service
                // takes the else branch, as does any uuid for which the tracker returns null.
                if (service instanceof UPnPService) {
                    ConnectionManager cm = this.getUPnPDriver().getConnectionManager(service);
                    Dictionary<String, Object> result = cm.getProtocolInfo();
                    Enumeration<String> keys = result.keys();
                    while (keys.hasMoreElements()) {
                        String key = keys.nextElement();
                        System.out.println(key + " = " + result.get(key));
                    }
                } else {
                    System.out.println("The device does not contain the urn:upnp-org:serviceId:ConnectionManager service and hence the protocolInfo can not be obtained.");
                }

            } else {
                System.out.println("You must submit the uuid for the device you want to the protocolInfo for.");
            }
        } catch (Exception e) {
            System.err.println("Error getting protocolInfo for " + this.getMethodArguments()[0] + ". Message was: " + e.getMessage());
        }
    }

    public String getHelpText() {
        return "\tgetProtocolInfo <uuid> - get the protocolInfo for the device.";
    }

}
