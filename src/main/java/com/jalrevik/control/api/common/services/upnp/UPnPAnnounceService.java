package com.jalrevik.control.api.common.services.upnp;

import java.util.Dictionary;

/**
 * Announce actions exchanged as dictionaries keyed by the argument name constants; each action
 * returns a "Result" output.
 */
public interface UPnPAnnounceService extends ControlAPIService {

    /**
     * The Announcement Service id.
     */
    public static final String SERVICE_ID = "urn:com-jalrevik:serviceId:Announce";
    /**
     * The Announcement Service type.
     */
    public static final String SERVICE_TYPE = "urn:com-jalrevik:service:Announce:1";
    /**
     * The Announcement Service version.
     */
    public static final String SERVICE_VERSION = "1.0";

    // ///////////////////////////
    // Method names
    // ///////////////////////////

    /**
     * The output variable is "Result".
     */
    public static final String HELLO_METHOD_NAME = "Hello";
    /**
     * The output variable is "Result".
     */
    public static final String REFRESH_METHOD_NAME = "Refresh";
    /**
     * The output variable is "Result".
     */
    public static final String GOODBYE_METHOD_NAME = "Goodbye";

    // ///////////////////////////
    // SERVICE METHODS
    // ///////////////////////////
    Dictionary<String, Object> hello(Dictionary<String, Object> parameters);

    /**
     * Takes and returns a dictionary; the HELLO, REFRESH and GOODBYE names must match the actions
     * the service declares.
     */
    Dictionary<String, Object> refresh(Dictionary<String, Object> parameters);

    Dictionary<String, Object> goodbye(Dictionary<String, Object> parameters);
}
