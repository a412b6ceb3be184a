/*
 * Defines the ConnectionManager 1.0 contract. It holds the service identifiers, action and
 * argument names, the allowed direction and role values, and the evented state variables. Its five
 * action methods each take and return a Dictionary.
 */
package com.jalrevik.upnp.templates;

import java.util.Dictionary;

/**
 * ConnectionManager version 1.0
 */
public interface ConnectionManager1
{
    final String SERVICE_TYPE = "urn:schemas-upnp-org:service:ConnectionManager:1";

    final String SERVICE_ID = "urn:upnp-org:serviceId:ConnectionManager";

    final String SERVICE_VERSION = "1.0";

    /**
     * RESERVED is a boxed Long created with new, so it is a distinct object. Compare against it
     * with equals or longValue(), because == with an autoboxed -1L compares references and is
     * false.
     */
    public static final Long RESERVED = new Long(-1);

    // Actions
    final String GET_PROTOCOL_INFO = "GetProtocolInfo";
    final String PREPARE_FOR_CONNECTION = "PrepareForConnection";
    final String CONNECTION_COMPLETE = "ConnectionComplete";
    final String GET_CURRENT_CONNECTION_IDS =
            "GetCurrentConnectionIDs";
    final String GET_CURRENT_CONNECTION_INFO =
            "GetCurrentConnectionInfo";

    // Static Action Argument Variables
    final String REMOTE_PROTOCOL_INFO = "RemoteProtocolInfo";
    final String PEER_CONNECTION_MANAGER = "PeerConnectionManager";
    final String PEER_CONNECTION_ID = "PeerConnectionID";
    final String DIRECTION = "Direction";
    final String CONNECTION_ID = "ConnectionID";
    final String AVTRANSPORT_ID = "AVTransportID";
    final String RCS_ID = "RcsID";
    final String CONNECTION_IDS = "ConnectionIDs";

    // Allowed values
    final String INPUT = "Input";
    final String OUTPUT = "Output";
    final String SOURCE = "Source"; // Sender
    final String SINK = "Sink"; // Receiver

    /**
     * Each enum constant's name() is exactly the state variable's name, so name() can serve as the
     * event key.
     */
    public enum EventedStateVariable {SourceProtocolInfo, SinkProtocolInfo, CurrentConnectionIDs}

    Dictionary getProtocolInfo(Dictionary input) throws Exception;
    Dictionary prepareForConnection(Dictionary input) throws Exception;
    Dictionary connectionComplete(Dictionary input) throws Exception;
    Dictionary getCurrentConnectionIDs(Dictionary input) throws Exception;
    Dictionary getCurrentConnectionInfo(Dictionary input) throws Exception;
}
