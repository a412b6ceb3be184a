package com.jalrevik.upnp.templates;

import java.util.Dictionary;

/**
 * WANIPConnection version 1
 */
public interface WANIPConnection1
{
    /**
     * Only SERVICE_TYPE carries the version suffix; WANPPPConnection1 hides all three SERVICE_
     * constants with its own.
     */
    final String SERVICE_TYPE = "urn:schemas-upnp-org:service:WANIPConnection:1";

    final String SERVICE_ID = "urn:upnp-org:serviceId:WANIPConnection";

    final String SERVICE_VERSION = "1.0";

    /**
     * Argument names use the New prefix for both inputs and outputs, and Dictionary keys must
     * match them exactly; NewEnabled carries a UPnP boolean such as "1" or "0".
     */
    public static final String NEW_ENABLED = "NewEnabled";

    /**
     * Also the output argument of getExternalIPAddress.
     */
    public static final String NEW_EXTERNAL_IP_ADDRESS = "NewExternalIPAddress";

    public static final String NEW_EXTERNAL_PORT = "NewExternalPort";

    /**
     * LAN address of the host that receives the forwarded traffic.
     */
    public static final String NEW_INTERNAL_CLIENT = "NewInternalClient";

    public static final String NEW_INTERNAL_PORT = "NewInternalPort";

    /**
     * Lease duration in seconds; 0 asks for a mapping with no expiry.
     */
    public static final String NEW_LEASE_DURATION = "NewLeaseDuration";

    public static final String NEW_PORT_MAPPING_DESCRIPTION = "NewPortMappingDescription";

    /**
     * Zero-based index for getGenericPortMappingEntry; listing all mappings walks from 0 until the
     * action returns an error.
     */
    public static final String NEW_PORT_MAPPING_INDEX = "NewPortMappingIndex";

    /**
     * Takes TCP or UDP, uppercase.
     */
    public static final String NEW_PROTOCOL = "NewProtocol";

    /**
     * Together with NEW_EXTERNAL_PORT and NEW_PROTOCOL, identifies one mapping in
     * getSpecificPortMappingEntry and deletePortMapping.
     */
    public static final String NEW_REMOTE_HOST = "NewRemoteHost";

    public static final String TCP = "TCP";

    public static final String UDP = "UDP";

    /**
     * whether setting a new port mapping is successful or failed
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary addPortMapping(Dictionary input) throws Exception;

    /**
     * Whether deleting the specified port mapping is successful or failed
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary deletePortMapping(Dictionary input) throws Exception;

    /**
     * Whether the WAN-side IP Connection is terminated by CP
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary forceTermination(Dictionary input) throws Exception;

    /**
     * Returns the value of the Auto Disconnect Time variable
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary getAutoDisconnectTime(Dictionary input) throws Exception;

    /**
     * Returns the default Connection type for the specified instance of service
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary getConnectionTypeInfo(Dictionary input) throws Exception;

    /**
     * Returns the external IP address assigned by the ISP
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary getExternalIPAddress(Dictionary input) throws Exception;

    /**
     * Get generic port mapping entry of specified index
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary getGenericPortMappingEntry(Dictionary input) throws Exception;

    /**
     * Returns the value of the Idle Disconnect Time variable
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary getIdleDisconnectTime(Dictionary input) throws Exception;

    /**
     * Returns the NAT RSIP availability and the total number of sessions
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary getNATRSIPStatus(Dictionary input) throws Exception;

    /**
     * Get specific port mapping entry with remote host, external port and protocol
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary getSpecificPortMappingEntry(Dictionary input) throws Exception;

    /**
     * Returns status information about the specified instance of WANIPConnection service
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary getStatusInfo(Dictionary input) throws Exception;

    /**
     * Returns the value of the Warn Disconnect Delay variable
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary getWarnDisconnectDelay(Dictionary input) throws Exception;

    /**
     * Whether the request is not accepted, accepted but processing is in
     * progress or completed
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary requestConnection(Dictionary input) throws Exception;

    /**
     * Whether the WAN side IP Connection is terminated by the device
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary requestTermination(Dictionary input) throws Exception;

    /**
     * Sets the value of the Auto Disconnect Time variable
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary setAutoDisconnectTime(Dictionary input) throws Exception;

    /**
     * Sets the IPTerm Type for the specified instance of WANIPConnection service.
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary setConnectionType(Dictionary input) throws Exception;

    /**
     * Sets the value of the Idle Disconnect Time variable
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary setIdleDisconnectTime(Dictionary input) throws Exception;

    /**
     * Sets the value of the Warn Disconnect Delay variable
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary setWarnDisconnectDelay(Dictionary input) throws Exception;
}
