package com.jalrevik.upnp.impl;

import java.net.URL;

/**
 * Action fork of type SOAP, holding the service type and the control URL for the action.
 */
public class SOAPActionFork extends ActionFork
{

    String serviceType;
    URL controlUrl;

    /**
     * Neither argument is checked, so null values are stored as they are.
     */
    public SOAPActionFork(String srvType, URL ctUrl)
    {
        super(Type.SOAP);
        serviceType = srvType;
        controlUrl = ctUrl;
    }


    /**
     * @return the serviceType
     */
    public String getServiceType()
    {
        return serviceType;
    }


    /**
     * @param serviceType the serviceType to set
     */
    public void setServiceType(String serviceType)
    {
        this.serviceType = serviceType;
    }


    /**
     * @return the controlUrl
     */
    public URL getControlUrl()
    {
        return controlUrl;
    }


    /**
     * @param controlUrl the controlUrl to set
     */
    public void setControlUrl(URL controlUrl)
    {
        this.controlUrl = controlUrl;
    }

}
