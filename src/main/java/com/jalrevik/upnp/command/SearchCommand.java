/*
 * Runs a search on the content directory chosen earlier with selectCD and prints the result
 * through printResponseItems. The container id and search criteria are required. Filter, start
 * index, requested count and sort criteria are optional positional arguments.
 */
package com.jalrevik.upnp.command;

import java.util.Dictionary;

public class SearchCommand extends GenericCommand
{
    public SearchCommand(String[] methodArguments)
    {
        super(methodArguments);
    }

    @Override
    public void execute()
    {
        try
        {
            if (getContentDirectory() == null)
            {
                System.out.println("You must select a content directory before attempting to search it.");
            }
            else
            {
                String[] methodArguments = getMethodArguments();
                if (methodArguments.length > 1)
                {
                    String containerId = methodArguments[0];
                    String searchCriteria = methodArguments[1];

                    // Defaults are applied by position. For example, "search 0 crit * 10" gives
                    // filter "*", start index 10, count 30 and empty sort criteria. To skip an
                    // argument, every argument after it must also be left off.
                    String filter = methodArguments.length > 2 ? methodArguments[2] : "*";
                    String startIndex = methodArguments.length > 3 ? methodArguments[3] : "0";
                    String requestedCount = methodArguments.length > 4 ? methodArguments[4] : "30";
                    String sortCriteria = methodArguments.length > 5 ? methodArguments[5] : "";

                    // new Long parses the index and count strings, so a non-numeric value throws
                    // NumberFormatException, which is reported by the catch below.
                    Dictionary<String, Object> result = getContentDirectory().search(containerId,
                            searchCriteria, filter, new Long(startIndex), new Long(requestedCount),
                            sortCriteria);

                    printResponseItems(result);
                }
                else
                {
                    System.out
                            .println("You must specify the object id and serchCriteria as a minimum. To search the entire content directory for music items enter: search 0 upnp:class derivedfrom \"object.item.audioItem\"");
                }
            }
        }
        catch (Exception e)
        {
            System.err.println("Error searching content directory. Message was: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public String getHelpText()
    {
        return "\tsearch <containerId> <searchCriteria> <filter> <startIndex> <requestedCount> <sortCriteria> - search the ContentDirectory with the given containerId, searchCriteria, filter, startIndex, requestedCount and sortCriteria";
    }
}
