/*
 * Removes the locally deployed hello world device from the driver, clears the stored reference to
 * it, and prints its UDN.
 */
package com.jalrevik.upnp.command;

public class UndeployCDIRCommand extends GenericCommand
{
    public UndeployCDIRCommand(String[] methodArguments)
    {
        super(methodArguments);
    }

    @Override
    public void execute()
    {
        try
        {
            if (getHelloWorldDevice() == null)
            {
                System.out.println("Nothing to do as the CDIR is not deployed.");
            }
            else
            {
                // The UDN is read before the removal so that it can still be reported afterwards.
                String uuid = (String) getHelloWorldDevice().getDescriptions(null).get("UPnP.device.UDN");
                getUPnPDriver().removeDevice(getHelloWorldDevice());
                // The reference is cleared only after removeDevice returns, so a failed removal
                // keeps it and the command can be run again.
                setHelloWorldDevice(null);
                System.out.println("Successfully undeployed " + uuid);
            }
        }
        catch (Exception e)
        {
            System.out.println("Error undeploying the hello world content directory. Message was: "
                    + e.getMessage());
        }
    }

    public String getHelpText()
    {
        return "\tundeployCDIR - undeploy the hello world content directory";
    }
}
