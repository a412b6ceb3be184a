package com.jalrevik.control.api.common.services.upnp;

import java.util.Dictionary;

/**
 * Monitor actions returning platform state, system state and logs.
 */
public interface UPnPMonitorService extends ControlAPIService {
    // ///////////////////////////
    // Service id's and types
    // ///////////////////////////
    /**
     * The Monitor Service id.
     */
    public static final String SERVICE_ID = "urn:com-jalrevik:serviceId:Monitor";

    /**
     * The Monitor Service type.
     */
    public static final String SERVICE_TYPE = "urn:com-jalrevik:service:Monitor:1";

    /**
     * The Monitor Service version.
     */
    public static final String SERVICE_VERSION = "1.0";

    // ///////////////////////////
    // Method names
    // ///////////////////////////
    /**
     * The response contains the jalrevik platform state.
     */
    public static final String GET_JALREVIK_STATE_METHOD_NAME = "GetJalrevikState";
    /**
     * The response contains the jalrevik system state.
     */
    public static final String GET_SYSTEM_STATE_METHOD_NAME = "GetSystemState";
    /**
     * The response contains the jalrevik logs.
     */
    public static final String GET_JALREVIK_LOGS_METHOD_NAME = "GetJalrevikLogs";

    // ///////////////////////////
    // SERVICE METHODS
    // ///////////////////////////

    Dictionary<String, Object> getJalrevikLogs(Dictionary<String, Object> parameters);

    /**
     * Its action name is "GetJalrevikState"; the logs action is "GetJalrevikLogs", although the plain
     * API calls it getSystemLogs.
     */
    Dictionary<String, Object> getJalrevikState(Dictionary<String, Object> parameters);

    Dictionary<String, Object> getSystemState(Dictionary<String, Object> parameters);
}
