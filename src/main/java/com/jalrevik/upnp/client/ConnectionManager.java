/*
 * Wraps one OSGi UPnPService as a client for connection-management actions. Each Dictionary-taking
 * method hands its arguments unchanged to GenericService.doAction under a fixed action name. The
 * typed overloads first pack their parameters into a Hashtable keyed by the argument-name
 * constants, then call the Dictionary form. Results are whatever Dictionary the invoked UPnPAction
 * returns, and an action the service lacks surfaces as NoSuchMethodException from doAction.
 */
package com.jalrevik.upnp.client;

import com.jalrevik.upnp.templates.ConnectionManager1;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.service.upnp.UPnPService;

public class ConnectionManager extends GenericService implements
        ConnectionManager1 {

    /**
     * Action names that doAction looks up on the wrapped service by exact string, so they must
     * match the names the device's service exposes.
     */
    public static final String GET_CURRENT_CONNECTION_IDS = "GetCurrentConnectionIDs";
    public static final String GET_CURRENT_CONNECTION_INFO = "GetCurrentConnectionInfo";
    public static final String GET_PROTOCOL_INFO = "GetProtocolInfo";
    public static final String PREPARE_FOR_CONNECTION = "PrepareForConnection";
    public static final String CONNECTION_COMPLETE = "ConnectionComplete";


    /**
     * Argument names used as Hashtable keys when the typed overloads build action inputs.
     */
    public static final String PEER_CONNECTION_MANAGER = "PeerConnectionManager";
    public static final String PEER_CONNECTION_ID = "PeerConnectionID";
    public static final String DIRECTION = "Direction";
    public static final String REMOTE_PROTOCOL_INFO = "RemoteProtocolInfo";
    public static final String RCS_ID = "RcsID";
    public static final String AVTRANSPORT_ID = "AVTransportID";

    public static final String OUTPUT = "Output";
    public static final String INPUT = "Input";
    public static final Long RESERVED = new Long(-1);
    public static final String CONNECTION_ID = "ConnectionID";

    public static final String SOURCE= "Source";
    public static final String SINK = "Sink";

    public ConnectionManager(UPnPService service) {
        super(service);
    }

    public Dictionary getCurrentConnectionIDs(Dictionary args) throws Exception {
        return doAction(GET_CURRENT_CONNECTION_IDS, args);
    }

    public Dictionary getCurrentConnectionInfo(Dictionary args) throws Exception {
        return doAction(GET_CURRENT_CONNECTION_INFO, args);
    }

    public Dictionary getProtocolInfo(Dictionary args) throws Exception {
        return doAction(GET_PROTOCOL_INFO, args);
    }

    public Dictionary getProtocolInfo() throws Exception{
        // No input arguments are set, so the action is invoked with an empty Hashtable rather than
        // null.
        Hashtable args = new Hashtable();
        return this.getProtocolInfo(args);
    }


    public Dictionary prepareForConnection(Dictionary args) throws Exception {
        return doAction(PREPARE_FOR_CONNECTION, args);
    }

    public Dictionary prepareForConnection(String remoteProtocolInfo, String peerConnectionManager, Long peerConnectionId, String direction) throws Exception {
        // Hashtable.put throws NullPointerException on a null value, so all four parameters must
        // be non-null; a null one fails here before the action is looked up.
        Hashtable args = new Hashtable();
        args.put(REMOTE_PROTOCOL_INFO, remoteProtocolInfo);
        args.put(PEER_CONNECTION_MANAGER, peerConnectionManager);
        args.put(PEER_CONNECTION_ID, peerConnectionId);
        args.put(DIRECTION, direction);
        return this.prepareForConnection(args);
    }

    public Dictionary connectionComplete(Dictionary args) throws Exception {
        return doAction(CONNECTION_COMPLETE, args);
    }
    
    public Dictionary connectionComplete(Long connectionId) throws Exception {
        Hashtable args = new Hashtable();
        // A null connectionId fails in Hashtable.put with NullPointerException, before doAction
        // runs.
        args.put(CONNECTION_ID, connectionId);
        return this.connectionComplete(args);
    }
}
