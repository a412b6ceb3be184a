/*
 * Stops playback on the selected AVTransport for instance id 0. When no player has been selected,
 * it prints a reminder instead.
 */
package com.jalrevik.upnp.command;

public class StopMediaCommand extends GenericCommand
{
    public StopMediaCommand(String[] methodArguments)
    {
        super(methodArguments);
    }
    
    @Override
    public void execute()
    {
        try
        {
            if (getAvTransport() == null)
            {
                System.out.println("You must select a player before attempting to stop it");
            }
            else
            {
                // This uses the same instance id 0 as play and setPlayerUrl, and a successful stop
                // prints nothing.
                getAvTransport().stop(new Long(0));
            }
        }
        catch (Exception e)
        {
           System.err.println("Error stopping the media. Message was: " + e.getMessage());
        }
    }

    public String getHelpText()
    {
        return "\tstopMedia - stop playing media";
    }
}
