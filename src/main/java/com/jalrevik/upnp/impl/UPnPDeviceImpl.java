/*
 * Base UPnPDevice that serves its description dictionary, icon list and service table directly
 * from package-private fields. No field is initialised here, so a subclass must fill them before
 * any getter is called. Services are found by exact key first, with UPnPDeviceServiceMatcher
 * searching all services as a fallback.
 */
package com.jalrevik.upnp.impl;

import com.jalrevik.upnp.UPnPDeviceServiceMatcher;

import java.net.URI;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPIcon;
import org.osgi.service.upnp.UPnPService;

public abstract class UPnPDeviceImpl implements UPnPDevice
{
    public static final String DEVICE="device";
    public static final String CONTROLURL="controlURL";
    public static final String EVENTSUBURL="eventSubURL";
    public static final String SCPDURL="SCPDURL";
    public static final String SERVICETYPE="serviceType";
    public static final String SERVICEID="serviceId";
    public static final String SERVICELIST="serviceList";
    public static final String SERVICE = "service";
    public static final String ICON = "icon";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String DEPTH = "depth";
    public static final String MIMETYPE = "mimetype";
    public static final String ICONLIST = "iconList";
    public static final String DEVICELIST = "deviceList";
    public static final String URL = "url";
    public static final String URLBASE = "URLBase";
    /**
     * Matches the leading part of most description keys, e.g. UPnP.device.UDN.
     */
    public static final String PREFIX = "UPnP.device.";

    // The address of the interface on which the description server from which this was obtained is running.
    public static final String SOURCE_NETWORK_IF_ADDRESS = "x_jalrevik_ifaddr";

    URI uriBase=null;
    Hashtable<String,Object> dict;
    List<UPnPIcon> icons;
    Hashtable<String,UPnPService> serviceTable;
    BundleContext context;

    /**
     * The locale is ignored and the live table is returned, so a caller's changes are seen by
     * every later reader.
     */
    public Dictionary<String, Object> getDescriptions(String locale)
    {
        return dict;
    }
    public UPnPIcon[] getIcons(String locale)
    {
        // Builds a new array on every call; the list itself is not exposed.
        return icons.toArray(new UPnPIcon[icons.size()]);
    }
    public void setIcons(List<UPnPIcon> icons)
    {
        this.icons=icons;
    }

    /**
     * Hashtable.get throws NullPointerException for a null serviceId before the matcher fallback
     * is reached.
     */
    public UPnPService getService(String serviceId)
    {
        UPnPService service=serviceTable.get(serviceId);
        if (service==null)
        {
            service=UPnPDeviceServiceMatcher.getService(serviceId, getServices());
        }
        return service;
    }

    /**
     * Returns a snapshot array, so services added later do not appear in an array already handed
     * out.
     */
    public synchronized UPnPService[] getServices()
    {
        UPnPService[] service=serviceTable.values().toArray(new UPnPService[serviceTable.size()]);
        return service;
    }

    public String getInterfaceDiscoverAddress() {
        return (String)dict.get(SOURCE_NETWORK_IF_ADDRESS);
    }
}
