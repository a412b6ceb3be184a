/*
 * Prints the actions of one service, found by the device uuid and service id given as the first
 * two arguments. Each action is listed with its input and output arguments, shown as Java type and
 * name. With fewer than two arguments, a usage message is printed instead.
 */
package com.jalrevik.upnp.command;

import org.osgi.service.upnp.UPnPAction;
import org.osgi.service.upnp.UPnPService;
import org.osgi.service.upnp.UPnPStateVariable;

public class ListServiceActionsCommand extends GenericCommand
{
    public ListServiceActionsCommand(String[] methodArguments)
    {
        super(methodArguments);
    }

    /**
     * Nothing is caught here, so an exception from the tracker or the service passes up to
     * whatever calls execute.
     */
    @Override
    public void execute()
    {
        // Both arguments are required, so a lone uuid falls through to the usage message.
        if (getMethodArguments().length > 1)
        {
            String deviceUUID = getMethodArguments()[0];
            String serviceId = getMethodArguments()[1];

            // The tracker takes the service id first and the device uuid second, which is the
            // reverse of their order on the command line.
            UPnPService service = getUPnPDriver().getUPnPDeviceTracker().getDeviceService(serviceId,
                    deviceUUID);
            // When no service is found, nothing at all is printed.
            if (service != null)
            {
                System.out.println("actions in " + service.getType() + " are:");
                UPnPAction[] actions = service.getActions();
                if (actions != null)
                {
                    for (UPnPAction action : actions)
                    {
                        System.out.println("\t" + action.getName());
                        System.out.println("\t\tIN:");
                        // A null name array prints NULL. A name whose state variable is null is
                        // skipped, so an action's IN list can be shorter than its argument count.
                        String[] argNames = action.getInputArgumentNames();
                        if (argNames != null)
                        {
                            for (String s : argNames)
                            {
                                UPnPStateVariable sv = action.getStateVariable(s);
                                if (sv != null)
                                {
                                    // For example, an argument "InstanceID" whose variable maps to
                                    // java.lang.Long prints "java.lang.Long InstanceID".
                                    System.out.println("\t\t\t" + sv.getJavaDataType().getName() + " " + s);
                                }
                            }
                        }
                        else
                        {
                            System.out.println("\t\t\tNULL");
                        }

                        System.out.println("\t\tOUT:");
                        // argNames is reused for the output arguments, which follow the same null
                        // rules as the input list.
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
        else
        {
            System.out
                    .println("You must supply the deviceUUID and serviceId to list the service actions.  Start by calling the list services command.");
        }
    }

    public String getHelpText()
    {
        return "\tlistServiceActions <deviceUUID> <serviceId> - list the actions provided by the service specified";
    }
}
