/*
 * Browses the direct children of one node in the selected content directory and prints the parsed
 * results, filling unset arguments with defaults.
 */
package com.jalrevik.upnp.command;

import java.util.Dictionary;

public class BrowseCommand extends GenericCommand {

    public BrowseCommand(String[] methodArguments) {
        super(methodArguments);
    }

    public void execute() {
        try {
            // The content directory is shared static state set by an earlier selection command.
            if (this.getContentDirectory() == null) {
                System.out.println("You must select a content directory before attempting to browse it.");
            } else {
                String[] methodArguments = this.getMethodArguments();
                if (methodArguments.length > 0) {
                    String objectId = methodArguments[0];
                    // Missing trailing arguments take defaults, so "browse 0" requests the
                    // children of id 0 with filter *, starting at 0, at most 30 items and an empty
                    // sort criteria.
                    String filter = (methodArguments.length > 1 ? methodArguments[1] : "*");
                    String startIndex = (methodArguments.length > 2 ? methodArguments[2] : "0");
                    String requestedCount = (methodArguments.length > 3 ? methodArguments[3] : "30");
                    String s = (methodArguments.length > 4 ? methodArguments[4] : "");
                    // A non-numeric start index or count makes the Long constructor throw
                    // NumberFormatException, which the catch below prints as an error.
                    Dictionary<String, Object> result = this.getContentDirectory().browse(objectId, "BrowseDirectChildren", filter, new Long(startIndex), new Long(requestedCount), s);
                    printResponseItems(result);
                } else {
                    System.out.println("You must specify the object id as a minimum. For browsing the root the content directory the id is 0");
                }
            }
        } catch (Exception e) {
            System.err.println("Error browsing content directory. Message was: " + e.getMessage());
        }
    }

    public String getHelpText() {
        return "\tbrowse <object id> - browse the ContentDirectory with the given object id\n" +
                "\tbrowse <object id> <filter> <startIndex> <requestedCount> <sortCriteria> - browse the ContentDirectory node with the given object id, filter, startIndex, rquestedCount and sortCriteria";
    }
}
