/*
 * Wraps a UPnPService from an exported device. Each UPnPService method delegates to the wrapped
 * service. Three extra getters give absolute URLs for the service's event subscription, control
 * and description endpoints. Each URL is BaseDriver's URL base followed by the relative path that
 * DeviceUtils builds from the device UUID and the service. These are the same relative paths
 * DeviceUtils writes into the device description.
 */
package com.jalrevik.upnp.impl;

import com.jalrevik.upnp.BaseDriver;

import java.net.MalformedURLException;
import java.net.URL;

import org.osgi.service.upnp.UPnPAction;
import org.osgi.service.upnp.UPnPService;
import org.osgi.service.upnp.UPnPStateVariable;

public class ExportedUPnPServiceImpl implements UPnPService
{

    private UPnPService originalService;
    private String deviceUUID;

    public ExportedUPnPServiceImpl(UPnPService service, String deviceUUID)
    {
        this.originalService = service;
        this.deviceUUID = deviceUUID;
    }

    /**
     * @see org.osgi.service.upnp.UPnPService#getId()
     */
    @Override
    public String getId()
    {
        return originalService.getId();
    }

    /**
     * @see org.osgi.service.upnp.UPnPService#getType()
     */
    @Override
    public String getType()
    {
        return originalService.getType();
    }

    /**
     * @see org.osgi.service.upnp.UPnPService#getVersion()
     */
    @Override
    public String getVersion()
    {
        return originalService.getVersion();
    }

    /**
     * @see org.osgi.service.upnp.UPnPService#getAction(java.lang.String)
     */
    @Override
    public UPnPAction getAction(String name)
    {
        return originalService.getAction(name);
    }

    /**
     * @see org.osgi.service.upnp.UPnPService#getActions()
     */
    @Override
    public UPnPAction[] getActions()
    {
        return originalService.getActions();
    }

    /**
     * @see org.osgi.service.upnp.UPnPService#getStateVariables()
     */
    @Override
    public UPnPStateVariable[] getStateVariables()
    {
        return originalService.getStateVariables();
    }

    /**
     * @see org.osgi.service.upnp.UPnPService#getStateVariable(java.lang.String)
     */
    @Override
    public UPnPStateVariable getStateVariable(String name)
    {
        return originalService.getStateVariable(name);
    }

    public URL getEventSubscriptionUrl()
    {
        // The event and description paths depend on the service id. The control path depends only
        // on deviceUUID, so all services of one device share it.
        return toURL(BaseDriver.getURLBase()+ DeviceUtils.getEventSubscriptionURL(deviceUUID, originalService));
    }

    public URL getControlUrl()
    {
        return toURL(BaseDriver.getURLBase()+DeviceUtils.getControlURL(deviceUUID));
    }

    public URL getServiceUrl()
    {
        return toURL(BaseDriver.getURLBase()+DeviceUtils.getServiceDescriptionURL(deviceUUID, originalService));
    }

    /**
     * @return the originalService
     */
    public UPnPService getOriginalService()
    {
        return originalService;
    }

    //helpers
    private URL toURL(String location)
    {
        URL url = null;
        try
        {

            // Logs and returns null when the joined string is not a valid URL, for example when
            // the URL base has no protocol. Callers of the three URL getters have to handle null.
            url = new URL(location);
        }
        catch (MalformedURLException e)
        {
            BaseDriver.logWarn("Error getting url from " + location, e);
        }
        return url;
    }

}
