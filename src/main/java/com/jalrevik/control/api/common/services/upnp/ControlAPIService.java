package com.jalrevik.control.api.common.services.upnp;

/**
 * This interface contains constants common to all the services that are part of the Control API.
 */
public interface ControlAPIService {

    /**
     * Input argument name for UPnP actions.
     */
    public static final String USERNAME = "Username";
    /**
     * Input argument name for UPnP actions.
     */
    public static final String PASSWORD = "Password";
    /**
     * Input argument name for UPnP actions.
     */
    public static final String DOMAIN_ID = "DomainId";

    /**
     * Result output argument name of all UPnP actions.
     */
    public static final String RESULT = "Result";

    /**
     * Evented state variable name for all UPnP services.
     */
    public static final String LAST_INVOCATION = "LastInvocation";
}
