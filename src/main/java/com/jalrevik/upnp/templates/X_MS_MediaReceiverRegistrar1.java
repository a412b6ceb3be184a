/*
 * Declares a vendor-specific registrar service. It holds the service type, ID and version strings
 * and three actions, for authorization, validation and device registration. Each action takes a
 * Dictionary and returns a Dictionary.
 */
package com.jalrevik.upnp.templates;

import java.util.Dictionary;

/**
 * X MS MediaReceiver Registrar version 1
 */
public interface X_MS_MediaReceiverRegistrar1
{
    final String SERVICE_TYPE =
            "urn:microsoft.com:service:X_MS_MediaReceiverRegistrar:1";

    final String SERVICE_ID = "urn:microsoft.com:serviceId:X_MS_MediaReceiverRegistrar";

    final String SERVICE_VERSION = "1.0";

    Dictionary isAuthorized(Dictionary input) throws Exception;

    Dictionary isValidated(Dictionary input) throws Exception;

    Dictionary registerDevice(Dictionary input) throws Exception;
}
