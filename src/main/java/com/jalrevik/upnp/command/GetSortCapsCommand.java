/*
 * Asks the selected content directory for its sort capabilities and prints the SortCaps entry of
 * the response.
 */
package com.jalrevik.upnp.command;

import java.util.Dictionary;

public class GetSortCapsCommand extends GenericCommand {

    public GetSortCapsCommand(String[] methodArguments) {
        super(methodArguments);
    }
    
    public void execute() {
        try {
            // The directory comes from shared static state set by an earlier selection command;
            // call failures are printed and not thrown.
            if (this.getContentDirectory() == null) {
                System.out.println("You must select a content directory before attempting to get the sort capabilities.");
            } else {
                Dictionary<String, Object> result = this.getContentDirectory().getSortCapabilities();
                System.out.println("SortCapabilities: " + result.get("SortCaps"));
            }
        } catch (Exception e) {
            System.err.println("Error getting the sort capabilities. Message was: " + e.getMessage());
        }
    }

    public String getHelpText() {
        return "\tgetSortCaps - returns the sort capabilities of the selected content directory";
    }
    
}
