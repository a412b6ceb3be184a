/*
 * Concrete device that starts empty and is filled one entry at a time through its setters, with
 * the description URL as its initial URI base.
 */
package com.jalrevik.upnp.impl;

import com.jalrevik.upnp.BaseDriver;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import org.osgi.service.upnp.UPnPIcon;
import org.osgi.service.upnp.UPnPService;

public class UPnPDeviceSaxImpl extends UPnPDeviceImpl
{

    /**
     * interfaceAddress must be non-null because Hashtable rejects null values, and a URL that is
     * not a valid URI makes toURI throw.
     */
    public UPnPDeviceSaxImpl(URL descriptionUrl, String interfaceAddress) throws Exception
    {
        dict=new Hashtable<String,Object>();
        serviceTable=new Hashtable<String,UPnPService>();

        icons=new ArrayList<UPnPIcon>();
        
        uriBase = descriptionUrl.toURI();
		BaseDriver.log(3, "UPnPDeviceSaxImpl.constructor - uriBase: "+uriBase, null);
        dict.put(SOURCE_NETWORK_IF_ADDRESS, interfaceAddress);
    }

    public URI getURIBase()
    {
        return uriBase;
    }

    public void setURIBase(URI uriBase)
    {
        this.uriBase=uriBase;
    }

    public void setDescription(String key,Object value)
    {
        dict.put(key,value);
    }

    public void setIcon(UPnPIcon icon)
    {
        icons.add(icon);
    }

    /**
     * A second service under the same key replaces the first.
     */
    public void setService(String key,UPnPService value)
    {
        serviceTable.put(key,value);
    }

    public Hashtable<String,UPnPService> getServiceTable()
    {
        return serviceTable;
    }

}
