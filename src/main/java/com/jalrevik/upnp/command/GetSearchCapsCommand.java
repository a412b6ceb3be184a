/*
 * Asks the selected content directory for its search capabilities and prints the SearchCaps entry
 * of the response.
 */
package com.jalrevik.upnp.command;

import java.util.Dictionary;

public class GetSearchCapsCommand extends GenericCommand {

    public GetSearchCapsCommand(String[] methodArguments) {
        super(methodArguments);
    }

    public void execute() {
        try {
            // The directory comes from shared static state, so a selection command must have run
            // first; call failures are printed and not thrown.
            if (this.getContentDirectory() == null) {
                System.out.println("You must select a content directory before attempting to get the search capabilities.");
            } else {
                Dictionary<String, Object> result = this.getContentDirectory().getSearchCapabilities();
                System.out.println("SearchCapabilities: " + result.get("SearchCaps"));
            }
        } catch (Exception e) {
            System.err.println("Error getting the search capabilities. Message was: " + e.getMessage());
        }
    }

    public String getHelpText() {
        return "\tgetSearchCaps - returns the search capabilities of the selected content directory";
    }
}
