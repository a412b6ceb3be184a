/*
 * Publishes one hello world device through the driver and keeps it in shared state so that
 * repeated deploys are refused.
 */
package com.jalrevik.upnp.command;

import com.jalrevik.upnp.cdir.HelloWorldDevice;

import org.osgi.service.upnp.UPnPDevice;

public class DeployCDIRCommand extends GenericCommand {

    public DeployCDIRCommand(String[] methodArguments) {
        super(methodArguments);
    }

    public void execute() {
        try {
            if (this.getHelloWorldDevice() == null) {
                UPnPDevice device = new HelloWorldDevice();
                // The device is stored only after addDevice returns, so a failed deploy leaves the
                // slot empty and can be retried. Both messages identify the device by its UDN
                // description entry.
                this.getUPnPDriver().addDevice(device);
                this.setHelloWorldDevice(device);
                System.out.println("Deployed " + device.getDescriptions(null).get("UPnP.device.UDN"));
            } else {
                System.out.println("The hello world device: " + this.getHelloWorldDevice().getDescriptions(null).get("UPnP.device.UDN") + " is already deployed.");
            }
        } catch (Exception e) {
            System.out.println("Error deploying the hello world device. Message was: " + e.getMessage());
        }
    }

    public String getHelpText() {
        return "\tdeployCDIR - deploy a hello world content directory";
    }
}
