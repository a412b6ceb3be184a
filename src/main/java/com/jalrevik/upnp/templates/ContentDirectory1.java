/*
 * Defines the ContentDirectory 1.0 contract. It holds the service type, ID and version, the names
 * of the evented state variables, and the browse and search actions. It also holds the object- and
 * transfer-management actions. Each action takes a Dictionary of arguments and returns a
 * Dictionary of results.
 */
package com.jalrevik.upnp.templates;

import java.util.Dictionary;

/**
 * ContentDirectory version 1.0
 */
public interface ContentDirectory1
{
    final String SERVICE_TYPE = "urn:schemas-upnp-org:service:ContentDirectory:1";

    final String SERVICE_ID = "urn:upnp-org:serviceId:ContentDirectory";

    final String SERVICE_VERSION = "1.0";

    /**
     * The enum constants' name() strings equal the evented variable names, so they can be used
     * directly as keys.
     */
    public enum EventedStateVariable {TransferIDs, SystemUpdateID, ContainerUpdateIDs}

    //Actions (required)
    Dictionary getSearchCapabilities(Dictionary input) throws Exception;
    Dictionary getSortCapabilities(Dictionary input) throws Exception;
    Dictionary getSystemUpdateID(Dictionary input) throws Exception;
    Dictionary browse(Dictionary input) throws Exception;

    //Actions (optional)
    Dictionary search(Dictionary input) throws Exception;
    Dictionary createObject(Dictionary input) throws Exception;
    Dictionary destroyObject(Dictionary input) throws Exception;
    Dictionary updateObject(Dictionary input) throws Exception;
    Dictionary importResource(Dictionary input) throws Exception;
    Dictionary exportResource(Dictionary input) throws Exception;
    Dictionary stopTransferResource(Dictionary input) throws Exception;
    Dictionary getTransferProgress(Dictionary input) throws Exception;
    Dictionary deleteResource(Dictionary input) throws Exception;
    Dictionary createReference(Dictionary input) throws Exception;
}
