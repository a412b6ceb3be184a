package com.jalrevik.upnp.servlethandlers;

/**
 * Constants shared by the SOAP control utilities.
 */
public interface ControlConstants
{
}
