/*
 * Registers a console listener with the driver's device tracker that prints each device discovery
 * and loss.
 */
package com.jalrevik.upnp.command;

public class AddDeviceListenerCommand extends GenericCommand {

    public AddDeviceListenerCommand(String[] methodArguments) {
        super(methodArguments);
    }

    public void execute() {
        try {
            // The notifier lives in static state shared by all commands, so only the first call
            // registers one and later calls report that it exists. Any failure is reported without
            // details.
            if (this.getDeviceChangeNotifier() == null) {
                DeviceChangeNotifier notfier = new DeviceChangeNotifier();
                this.setDeviceChangeNotifier(notfier);
                this.getUPnPDriver().getUPnPDeviceTracker().addDeviceListener(notfier);
                System.out.println("Added a device notifier");
            } else {
                System.out.println("Device notifier not added as one already exists.");
            }
        } catch (Exception e) {
            System.out.println("Error adding device listener.");
        }

    }

    public String getHelpText() {
        return "\taddDeviceListener - adds a device listener which prints out whenever a device is discovered or lost";
    }
}
