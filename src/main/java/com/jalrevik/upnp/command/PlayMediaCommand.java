/*
 * Starts playback on the AVTransport chosen earlier with the player selection command. When no
 * transport has been selected yet, it prints a reminder instead.
 */
package com.jalrevik.upnp.command;

public class PlayMediaCommand extends GenericCommand
{
    public PlayMediaCommand(String[] methodArguments)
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
                System.out.println("You must select a player and set the player url before attempting to play media.");
            }
            else
            {
                // The instance id 0 and the play speed "1", which is normal speed, are fixed here.
                getAvTransport().play(new Long(0), "1");
            }
        }
        catch (Exception e)
        {
           System.err.println("Error playing media. Message was: " + e.getMessage());
        }
    }

    public String getHelpText()
    {
        return "\tplayMedia - start playing media";
    }
}
