/*
 * Holds UPnP device-type URNs as shared string constants. Of these, only INTERNET_GATEWAY_DEVICE
 * lacks a trailing version number.
 */
package com.jalrevik.upnp.templates;

public interface Types
{
    public final String INTERNET_GATEWAY_DEVICE = "urn:schemas-upnp-org:device:InternetGatewayDevice";
    public final String MEDIA_RENDERER_1 = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public final String MEDIA_SERVER_1 = "urn:schemas-upnp-org:device:MediaServer:1";
    public final String PRINTER_1 = "urn:schemas-upnp-org:device:printer:1";
}
