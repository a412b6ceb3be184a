/*
 * Prints a console report for the device whose uuid is the first argument: its description
 * dictionary, then its icons, then each service with the input and output arguments of its
 * actions. execute looks the device up through the driver's device tracker and prints each section
 * between a header line and an "End" line, and printOutServiceActions formats the actions of one
 * service. Any exception raised along the way stops the report, and it is printed as an error
 * message together with whatever lines were already written.
 */
package com.jalrevik.upnp.command;

import com.jalrevik.upnp.impl.UPnPIconImpl;

import java.util.Dictionary;
import java.util.Enumeration;

import org.osgi.service.upnp.UPnPAction;
import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPIcon;
import org.osgi.service.upnp.UPnPService;
import org.osgi.service.upnp.UPnPStateVariable;

public class InspectDeviceCommand extends GenericCommand
{
    public InspectDeviceCommand(String[] methodArguments)
    {
        super(methodArguments);
    }
    
    @Override
    public void execute()
    {
        try
        {
            // With no uuid argument nothing is looked up, and a usage message is printed instead.
            if (getMethodArguments().length>0)
            {
                String uuid = getMethodArguments()[0];
                System.out.println("\n\tInspecting " + uuid);
                UPnPDevice device = getUPnPDriver().getUPnPDeviceTracker().getDevice(uuid);
                // A null locale asks for the descriptions in the device's default locale.
                Dictionary dic = device.getDescriptions(null);
                // The dictionary is raw, so each key is cast to String below; a non-String key
                // would throw ClassCastException and end the report through the catch.
                Enumeration keys = dic.keys();
                System.out.println("\n\tDevice dictionary: ");

                while (keys.hasMoreElements())
                {
                    String key = (String)keys.nextElement();
                    Object value = dic.get(key);

                    // Array values are joined on one line: {"a","b"} first builds "a, b, ", and
                    // the trailing ", " is then cut to give "a, b". An empty array leaves "", and
                    // the endsWith check skips the substring.
                    if (value instanceof String[])
                    {
                        value = (String[])value;
                        String[] values = (String[])value;
                        String arrayValues = "";
                        for (String v : values)
                        {
                            arrayValues += v + ", ";
                        }
                        if (arrayValues.endsWith(", "))
                        {
                            arrayValues = arrayValues.substring(0, arrayValues.length() - 2);
                        }
                        System.out.println("\t" + key + " : " + arrayValues);
                    }
                    else
                    {
                        // Non-array values go through string concatenation, so a null value prints
                        // as "null".
                        System.out.println("\t" + key + " : " + dic.get(key));
                    }
                }
                System.out.println("\tEnd Device dictionary");

                System.out.println("\n\tIcons");
                // When getIcons returns null, the Icons section shows only its header and end
                // lines.
                UPnPIcon[] icons = device.getIcons(null);
                if (icons != null)
                {
                    for (UPnPIcon icon : icons)
                    {
                        String iconUrl = null;
                        // Only UPnPIconImpl exposes a URL here, so any other icon implementation
                        // prints "url: null".
                        if (icon instanceof UPnPIconImpl)
                        {
                            iconUrl = ((UPnPIconImpl)icon).getURL();
                        }
                        System.out.println("\tDepth: " + icon.getDepth() + ", height: " + icon.getHeight() + ", width" + icon.getWidth() + ", mimetype: " + icon.getMimeType() + ", size: " + icon.getSize() + ", url: " + iconUrl);
                    }
                }
                System.out.println("\tEnd Icons");

                UPnPService[] services = device.getServices();
                System.out.println("\n\tServices");
                // A null service array leaves the Services section empty between its header and
                // end lines.
                if (services != null)
                {
                    for (UPnPService service : services)
                    {
                        System.out.println("\n\tService: " + service.getType() + " (" + service.getId() + ")");
                        // Each service's actions are printed directly under that service's header
                        // line.
                        printOutServiceActions(service);
                    }
                }
                System.out.println("\tEnd Services");
                System.out.println("\n\tEnd Inspecting " + uuid + "\n");
            }
            else
            {
                System.out.println("You must specify the uuid of the device you want to inspect.");
            }
        }
        catch (Exception e)
        {
            // Failures from the lookup or from any device call end the report here, and the header
            // lines already printed stay on the console.
            System.out.println("Error inspecting the device. Message was: " + e.getMessage());
        }
    }

    /**
     * Prints each action's name, then its IN and OUT arguments, each one as the Java type of its
     * related state variable followed by the argument name. A null service or a null action array
     * prints nothing. A null name array prints NULL under its heading, and an argument whose state
     * variable is null is skipped.
     */
    private void printOutServiceActions(UPnPService service)
    {
        if (service != null)
        {
            UPnPAction[] actions = service.getActions();
            if (actions != null)
            {
                for (UPnPAction action : actions)
                {
                    System.out.println("\t" + action.getName());
                    System.out.println("\t\tIN:");
                    String[] argNames = action.getInputArgumentNames();
                    if (argNames != null)
                    {
                        for (String s : argNames)
                        {
                            UPnPStateVariable sv = action.getStateVariable(s);
                            if (sv != null)
                            {
                                System.out.println("\t\t\t" + sv.getJavaDataType().getName() + " " + s);
                            }
                        }
                    }
                    else
                    {
                        System.out.println("\t\t\tNULL");
                    }

                    System.out.println("\t\tOUT:");
                    // argNames is reused for the output list, which follows the same rules as the
                    // input list.
                    argNames = action.getOutputArgumentNames();
                    if (argNames != null)
                    {
                        for (String s : argNames)
                        {
                            UPnPStateVariable sv = action.getStateVariable(s);
                            if (sv != null)
                            {
                                System.out.println("\t\t\t" + sv.getJavaDataType().getName() + " " + s);
                            }
                        }
                    }
                    else
                    {
                        System.out.println("\t\t\tNULL");
                    }
                }
            }
        }
    }
    
    public String getHelpText()
    {
        return "\tinspectDevice <uuid> - shows detailed information about a device.";
    }
}
