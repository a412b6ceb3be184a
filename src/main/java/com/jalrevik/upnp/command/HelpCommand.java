/*
 * Prints the usage line of every command listed in COMMAND_CLASSES by building each one through
 * reflection and calling getHelpText.
 */
package com.jalrevik.upnp.command;

import java.lang.reflect.Constructor;

public class HelpCommand extends GenericCommand {
    /**
     * Help output follows the order of this list, and a command missing from it gets no help line.
     */
    private String[] COMMAND_CLASSES = new String[]{
            AddDeviceListenerCommand.class.getName(),
            BrowseCommand.class.getName(),
            DeployCDIRCommand.class.getName(),
            GetProtocolInfoCommand.class.getName(),
            GetSearchCapsCommand.class.getName(),
            GetSortCapsCommand.class.getName(),
            HelpCommand.class.getName(),
            InspectDeviceCommand.class.getName(),
            ListDevicesCommand.class.getName(),
            ListServiceActionsCommand.class.getName(),
            ListServicesCommand.class.getName(),
            PlayMediaCommand.class.getName(),
            QuitCommand.class.getName(),
            RemoveDeviceListenerCommand.class.getName(),
            SearchCommand.class.getName(),
            SelectCDCommand.class.getName(),
            SelectPlayerCommand.class.getName(),
            SetPlayerUrlCommand.class.getName(),
            StopMediaCommand.class.getName(),
            SubscribeToDeviceEventsCommand.class.getName(),
            UndeployCDIRCommand.class.getName(),
            UnsubscribeToDeviceEventsCommand.class.getName()

    };

    public HelpCommand(String[] methodArguments) {
        super(methodArguments);
    }

    public void execute() {
        for (String className : COMMAND_CLASSES) {
            try {
                Class<Command> cmd = (Class<Command>) Class.forName(className);
                // Each listed class needs a public constructor taking a String array. An empty
                // array is passed and the driver is never set here, so getHelpText must depend on
                // neither.
                Constructor<Command> cmdObject = cmd.getConstructor(new Class[]{String[].class});
                Command actualCommand = cmdObject.newInstance(new Object[]{new String[0]});
                System.out.println(actualCommand.getHelpText());
            } catch (Exception e) {
                System.err.println("Error getting help text for: " + className + ". Message was: " + e.getMessage());
            }
        }
    }

    public String getHelpText() {
        return "\thelp - displays this message";
    }
}
