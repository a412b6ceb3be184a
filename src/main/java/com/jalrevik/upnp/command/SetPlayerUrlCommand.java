/*
 * Sets the media URI, and optional metadata, on the selected AVTransport for instance id 0. It
 * requires a selected player and at least the URL argument.
 */
package com.jalrevik.upnp.command;

public class SetPlayerUrlCommand extends GenericCommand
{
    public SetPlayerUrlCommand(String[] methodArguments)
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
                System.out.println("You must select a player before attempting to set the player url.");
            }
            else
            {
                if (getMethodArguments().length>0)
                {
                    // When only the URL is given, the metadata sent is the empty string.
                    String meta = "";
                    if (getMethodArguments().length>1)
                    {
                        meta = getMethodArguments()[1];
                    }
                    // The first argument is the URI. Instance id 0 matches the one used by the
                    // play and stop commands.
                    getAvTransport().setAVTransportURI(new Long(0), getMethodArguments()[0], meta);
                    System.out.println("Player url set to: "+ getMethodArguments()[0] +", and metadata: "+meta);
                }
                else
                {
                    System.out.println("You must supply a player url.");
                }
            }
        }
        catch (Exception e)
        {
            System.err.println("Error setting player url. Message was: " + e.getMessage());
        }
    }

    public String getHelpText()
    {
        return "\tsetPlayerUrl <url> <CurrentURIMetaData> - set the media URL for the selected AVTransport and the CurrentURIMetaData";
    }
}
