/*
 * Client wrapper for a custom admin UPnP service that offers login, registration and a
 * registration check. Each method puts its parameters into a Hashtable under the argument names
 * below and passes it to doAction in GenericService with the action name. The public constants
 * identify the service and device type and the service id for callers that look the service up.
 */
package com.jalrevik.upnp.client;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.service.upnp.UPnPService;

public class AdminService extends GenericService {

    private static final String USERNAME = "Username";
    private static final String PASSWORD = "Password";
    private static final String CONFIRM_PASSWORD = "NewPasswordConfirm";
    private static final String EMAILADDRESS = "EmailAddress";
    private static final String PLACENAME = "PlaceName";
    private static final String FIRSTNAME = "FirstName";
    private static final String LASTNAME = "LastName";
    private static final String OPTIN = "OptIn";

    private static final String ACTION_LOGINUSER = "LoginUser";
    private static final String ACTION_REGISTER_USER = "RegisterUser";
    private static final String ACTION_ISREGISTERED = "IsRegistered";
    /**
     * Public name of the Result argument, for callers that read that entry from a returned
     * dictionary.
     */
    public static final String RESULT_KEY = "Result";

    /**
     * Public so callers can match a discovered device and service against these type and id
     * strings.
     */
    public static final String SERVICE_TYPE = "urn:com-jalrevik:service:Admin:1";
    public static final String DEVICE_TYPE = "urn:com-jalrevik:device:JalrevikAdmin:1";
    public static final String SERVICE_ID = "urn:com-jalrevik:serviceId:Admin";

    public AdminService(UPnPService service) {
        super(service);
    }

    /**
     * Hashtable rejects null values, so a null username, password or placeName throws
     * NullPointerException before the action runs.
     */
    public Dictionary loginUser(String username, String password, String placeName) throws Exception {
        Hashtable arguments = new Hashtable();
        arguments.put(USERNAME, username);
        arguments.put(PASSWORD, password);
        arguments.put(PLACENAME, placeName);

        return doAction(ACTION_LOGINUSER, arguments);
    }

    public Dictionary registerUser(String firstname, String lastname, String emailaddress, String username, String password, String newpassword, String placeName, boolean optin) throws Exception {
        Hashtable arguments = new Hashtable();
        arguments.put(FIRSTNAME, firstname);
        arguments.put(LASTNAME, lastname);
        arguments.put(EMAILADDRESS, emailaddress);
        arguments.put(USERNAME, username);
        arguments.put(PASSWORD, password);
        // newpassword is sent under the NewPasswordConfirm argument.
        arguments.put(CONFIRM_PASSWORD, newpassword);
        arguments.put(PLACENAME, placeName);
        // The flag is sent as the text "true" or "false", not as a Boolean object.
        arguments.put(OPTIN, Boolean.toString(optin));

        return doAction(ACTION_REGISTER_USER, arguments);
    }

    public Dictionary isRegistered() throws Exception {
        // Sends an empty argument table, since this action takes no inputs.
        return doAction(ACTION_ISREGISTERED, new Hashtable());
    }
}
