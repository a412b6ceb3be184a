/*
 * Wraps a UPnPDevice so it can be offered through this gateway. Descriptions and single-service
 * lookup pass straight through. getServices and getIcons return new wrapper objects that carry the
 * device's UDN, which DeviceUtils uses to build per-device paths. The UDN is read once in the
 * constructor. The URI base is looked up from BaseDriver on first use and then cached. Equality
 * and hashing both use the wrapped device and the UDN.
 */
package com.jalrevik.upnp.impl;

import com.jalrevik.upnp.BaseDriver;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPIcon;
import org.osgi.service.upnp.UPnPService;

public class ExportedUPnPDeviceImpl implements UPnPDevice
{

    private URI uriBase = null;
    private String uuid = null;
    private UPnPDevice device;

    public ExportedUPnPDeviceImpl(UPnPDevice device)
    {
        this.device = device;
        // The device must be non-null. The UDN is taken from descriptions fetched with a null
        // locale and cast to String, so a non-String value throws ClassCastException.
        uuid = (String) device.getDescriptions(null).get(UPnPDevice.UDN);
    }


    /* (non-Javadoc)
     * @see org.osgi.service.upnp.UPnPDevice#getService(java.lang.String)
     */
    @Override
    public UPnPService getService(String serviceId)
    {
        // Returns the device's own service object, not an ExportedUPnPServiceImpl as getServices
        // does.
        return device.getService(serviceId);
    }

    /* (non-Javadoc)
     * @see org.osgi.service.upnp.UPnPDevice#getServices()
     */
    @Override
    public UPnPService[] getServices()
    {
        //these services will get wrapped in this gateways url base
        List<UPnPService> services = new ArrayList<UPnPService>();

        // Each call creates new ExportedUPnPServiceImpl wrappers, each carrying uuid so it can
        // form its URLs.
        UPnPService[] devServices = device.getServices();
        for (UPnPService service : devServices)
        {
            services.add(new ExportedUPnPServiceImpl(service, uuid));
        }

        return services.toArray(new UPnPService[]{});
    }

    /* (non-Javadoc)
     * @see org.osgi.service.upnp.UPnPDevice#getIcons(java.lang.String)
     */
    @Override
    public UPnPIcon[] getIcons(String locale)
    {

        List<UPnPIcon> icons = new ArrayList<UPnPIcon>();
        UPnPIcon[] devIcons = device.getIcons(locale);

        // A null icon array from the device gives an empty array, not null.
        if (devIcons != null)
        {
            for (UPnPIcon icon : devIcons)
            {
                // Each icon is wrapped again, together with the device UDN.
                icons.add(new UPnPIconImpl(icon, uuid));
            }
        }
        return icons.toArray(new UPnPIcon[]{});
    }

    /* (non-Javadoc)
     * @see org.osgi.service.upnp.UPnPDevice#getDescriptions(java.lang.String)
     */
    @Override
    public Dictionary getDescriptions(String locale)
    {
        return device.getDescriptions(locale);
    }

    public URI getURIBase()
    {
        // Fast path without a lock. While uriBase is null, setURIBase takes the lock and checks
        // again, so concurrent first callers look the location up once.
        if (uriBase == null)
        {
            setURIBase();
        }
        return uriBase;

    }

    private synchronized void setURIBase()
    {
        if (uriBase == null)
        {
            String location = BaseDriver.getExportedDeviceLocation(uuid);
            try
            {
                uriBase = new URI(location);
            }
            catch (URISyntaxException e)
            {
                // On a malformed location uriBase stays null, getURIBase returns null, and the
                // next call tries again.
                BaseDriver.logWarn("Error getting uri base for exported device " + device.getDescriptions(null).get("UPnP.device.friendlyName") + " - " + uuid, e);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Uses the same two fields as equals, so equal wrappers get equal hash codes.
        result = prime * result + ((device == null) ? 0 : device.hashCode());
        result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof ExportedUPnPDeviceImpl))
        {
            return false;
        }
        ExportedUPnPDeviceImpl other = (ExportedUPnPDeviceImpl) obj;
        // Two wrappers are equal when they wrap equal devices with equal UDNs; a null field
        // matches only null.
        if (device == null)
        {
            if (other.device != null)
            {
                return false;
            }
        }
        else if (!device.equals(other.device))
        {
            return false;
        }
        if (uuid == null)
        {
            if (other.uuid != null)
            {
                return false;
            }
        }
        else if (!uuid.equals(other.uuid))
        {
            return false;
        }
        return true;
    }


}
