/*
 * Detaches the shared device change notifier from the device tracker and then clears it, so that
 * later commands see no notifier registered.
 */
package com.jalrevik.upnp.command;

public class RemoveDeviceListenerCommand extends GenericCommand
{
    public RemoveDeviceListenerCommand(String[] methodArguments)
    {
        super(methodArguments);
    }    

    @Override
    public void execute()
    {
        try
        {
            if (getDeviceChangeNotifier() != null)
            {
                getUPnPDriver().getUPnPDeviceTracker().removeDeviceListener(getDeviceChangeNotifier());
                // Clearing the notifier means a second call reports that it was never added,
                // instead of trying to remove the same notifier again.
                setDeviceChangeNotifier(null);
                System.out.println("Removed a device notifier");
            }
            else
            {
                System.out.println("The device notifier has not been removed as it had not been added.");
            }
        }
        catch (Exception e)
        {
            // The exception's message is not included, so this line alone does not say why the
            // removal failed.
            System.out.println("Error removing device listener.");
        }
    }

    public String getHelpText()
    {
        return "\tremoveDeviceListener - removes the device listener";
    }
}
