/*
 * Stops the UPnP driver when one is available, then ends the JVM with exit status 0.
 */
package com.jalrevik.upnp.command;

public class QuitCommand extends GenericCommand
{
    public QuitCommand(String[] methodArguments)
    {
        super(methodArguments);
    }
    
    @Override
    public void execute()
    {
        if (getUPnPDriver() != null)
        {
            try
            {
                getUPnPDriver().stop();
            }
            catch (Exception e)
            {
                // A failing stop only prints its stack trace, and it does not prevent the exit
                // below.
                e.printStackTrace();
            }
        }
        System.exit(0);
    }

    public String getHelpText()
    {
        return "\tquit - quits the application";
    }
}
