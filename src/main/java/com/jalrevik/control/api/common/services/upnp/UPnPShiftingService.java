package com.jalrevik.control.api.common.services.upnp;

import java.util.Dictionary;

/**
 * Shifting actions between source and target places, with optional leases.
 */
public interface UPnPShiftingService extends ControlAPIService {
    // ///////////////////////////
    // Service id's and types
    // ///////////////////////////
    /**
     * The Shifting Service id.
     */
    public static final String SERVICE_ID = "urn:com-jalrevik:serviceId:Shifting";
    /**
     * The Shifting Service type.
     */
    public static final String SERVICE_TYPE = "urn:com-jalrevik:service:Shifting:1";
    /**
     * The Shifting Service version.
     */
    public static final String SERVICE_VERSION = "1.0";

    // ///////////////////////////
    // Method names
    // ///////////////////////////
    /**
     * Name of the UPnP action returning the remote source places.
     */
    public static final String GET_REMOTE_SOURCE_PLACES_METHOD_NAME = "GetRemoteSourcePlaces";
    /**
     * Name of the UPnP action returning the current shifts.
     */
    public static final String GET_CURRENT_SHIFTS_METHOD_NAME = "GetCurrentShifts";
    /**
     * Name of the UPnP action starting a shift.
     */
    public static final String START_SHIFTING_METHOD_NAME = "StartShifting";
    /**
     * Name of the UPnP action starting a leased shift.
     */
    public static final String START_LEASED_SHIFTING_METHOD_NAME = "StartLeasedShifting";
    /**
     * Name of the UPnP action stopping a shift.
     */
    public static final String STOP_SHIFTING_METHOD_NAME = "StopShifting";
    /**
     * Name of the UPnP action returning the remote target places.
     */
    public static final String GET_REMOTE_TARGET_PLACES_METHOD_NAME = "GetRemoteTargetPlaces";

    // ///////////////////////////
    // Input
    // ///////////////////////////
    public static final String FRIEND_NAME = "FriendName";

    /**
     * Input argument for UPnP actions. The time-to-live (ttl) period of a leased shift.
     */
    public static final String TIME_TO_LIVE = "TimeToLive";

    /**
     * Input argument for UPnP actions. The string for a UUID as specified by the UPnP specification.
     */
    public static final String DEVICE_UUID = "DeviceUUID";

    /**
     * Input argument for UPnP actions. The boolean flag to indicate if a lease is permanent or not.
     */
    public static final String PERMANENT_LEASE = "PermanentLease";

    /**
     * Output argument for UPnP actions.
     */
    public static final String SOURCE = "Source";

    /**
     * Output argument for UPnP actions.
     */
    public static final String TARGET = "Target";

    // ///////////////////////////
    // SERVICE METHODS
    // ///////////////////////////
    Dictionary<String, Object> getCurrentShifts(Dictionary<String, Object> parameters);

    /**
     * SOURCE and TARGET are the output keys in the responses of these actions.
     */
    Dictionary<String, Object> getRemoteSourcePlaces(Dictionary<String, Object> parameters);

    Dictionary<String, Object> getRemoteTargetPlaces(Dictionary<String, Object> parameters);

    /**
     * Reads TIME_TO_LIVE and PERMANENT_LEASE in addition to the startShifting inputs.
     */
    Dictionary<String, Object> startLeasedShifting(Dictionary<String, Object> parameters);

    Dictionary<String, Object> startShifting(Dictionary<String, Object> parameters);

    /**
     * stopShifting also reads PERMANENT_LEASE, matching the plain API's stopShifting.
     */
    Dictionary<String, Object> stopShifting(Dictionary<String, Object> parameters);
}
