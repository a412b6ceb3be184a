package com.jalrevik.upnp;

import com.jalrevik.upnp.command.Command;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.StringTokenizer;

/**
 * Console front end: every input line names a command class that is loaded by reflection.
 */
public class Main {
    private static final String COMMAND_ROOT = "com.jalrevik.upnp.command.";

	/**
	 * Splits on whitespace, and a token that starts with a quote is joined with the following
	 * tokens up to one that ends with a quote. Example: "play 'my song' 'x'" gives play, "my song",
	 * x. An unclosed quote takes the rest of the line, and runs of whitespace inside quotes become
	 * one space.
	 */
	private static String[] getArguments(String input) {
        StringTokenizer st = new StringTokenizer(input, " \t\n\r\f");
		
		List<String> args = new ArrayList<String>();
		
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			
			if (token.length() > 1 && token.startsWith("'") && token.endsWith("'")) {
				args.add(token.substring(1, token.length() - 1));
			} else if (token.startsWith("'")) {
				StringBuffer sb = new StringBuffer(token.substring(1));
				while (st.hasMoreTokens()) {
					token = st.nextToken();
					if (token.endsWith("'")) {
						sb.append(' ').append(token.substring(0, token.length() - 1));
						break;
					} else {
						sb.append(' ').append(token);
					}
				}
				args.add(sb.toString());
			} else {
				args.add(token);
			}
		}
		
		return args.toArray(new String[] {});
	}
	
	@SuppressWarnings("unchecked")
    private static void executeCommand(StandaloneUPnPDriver upnpDriver, String command, String[] methodArguments) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        // "list" becomes com.jalrevik.upnp.command.ListCommand; each command class needs a public
        // constructor taking String[].
        Class<Command> cmd = (Class<Command>) Class.forName(COMMAND_ROOT + command + "Command");
        Constructor<Command> cmdObject = cmd.getConstructor(new Class [] {String [].class});
        Command actualCommand = cmdObject.newInstance(new Object [] {methodArguments});
        actualCommand.setUPnPDriver(upnpDriver);
        actualCommand.execute();
        System.out.println();
	}
    
    public static void main(String[] args) throws Exception {
        StandaloneUPnPDriver upnpDriver = new StandaloneUPnPDriver();
        
        
        System.out.println("\n\n\nType help to see a list of the available commands: ");

        Scanner sc = new Scanner(System.in);
        
        while (sc.hasNext()) {
            String input = sc.nextLine().trim();
            if (input.length() > 0) {
	            String[] cmdArgs = getArguments(input);
	            
	            // Only the first letter is upper-cased, so the rest of the command name must match
	            // the class name's case.
	            String command = cmdArgs[0].substring(0, 1).toUpperCase() + cmdArgs[0].substring(1);
	            String[] methodArguments = new String [cmdArgs.length - 1];
	            System.arraycopy(cmdArgs, 1, methodArguments, 0, cmdArgs.length - 1);
	            
	            try {
	                executeCommand(upnpDriver, command, methodArguments);
	            } catch (Throwable e) {
	                System.err.println("Command not supported: " + command);
	                executeCommand(upnpDriver, "Help", methodArguments);
	            }
            }
        }
    }
}
