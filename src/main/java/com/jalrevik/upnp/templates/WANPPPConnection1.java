package com.jalrevik.upnp.templates;

import java.util.Dictionary;

/**
 * WANPPPConnection version 1
 */
public interface WANPPPConnection1 extends WANIPConnection1
{
    /**
     * These redeclarations hide the WANIPConnection1 constants of the same name: unqualified
     * SERVICE_TYPE, SERVICE_ID and SERVICE_VERSION resolve here to the PPP values, while the NEW_
     * argument names, TCP, UDP and all WANIPConnection1 actions are inherited unchanged.
     */
    final String SERVICE_TYPE =
            "urn:schemas-upnp-org:service:WANPPPConnection:1";

    /**
     * Reach the IP service values only through WANIPConnection1.SERVICE_ID and the like.
     */
    final String SERVICE_ID = "urn:upnp-org:serviceId:WANPPPConnection";

    final String SERVICE_VERSION = "1.0";

    /**
     * Returns the maximum data rates between the modem and local access network
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary getLinkLayerMaxBitRates(Dictionary input) throws Exception;

    /**
     * Returns the Authentication protocol on the PPP connection
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary getPPPAuthenticationProtocol(Dictionary input) throws Exception;

    /**
     * Returns the compression protocol on the PPP connection
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary getPPPCompressionProtocol(Dictionary input) throws Exception;

    /**
     * Returns the encryption protocol on the PPP connection
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary getPPPEncryptionProtocol(Dictionary input) throws Exception;

    /**
     * Returns the Password on the PPPConnection
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary getPassword(Dictionary input) throws Exception;

    /**
     * Returns the username on the PPPConnection
     *
     * @param input Dictionary
     * @return Dictionary Dictionary
     * @throws Exception excp
     */
    Dictionary getUserName(Dictionary input) throws Exception;
}
