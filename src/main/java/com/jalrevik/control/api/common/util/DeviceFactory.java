/*
 * Turns OSGi UPnP devices into the API's Device objects by copying the description dictionary,
 * icons and services, then adding a base URI. The service URLs and the device base URI come from
 * reflective calls that run only when the runtime class name exactly equals one of the listed
 * implementation class names. For any other implementation those values stay null. Null devices
 * and null services are skipped.
 */
package com.jalrevik.control.api.common.util;

import com.jalrevik.control.api.common.ResourceHandler;
import com.jalrevik.control.api.common.type.Device;
import com.jalrevik.control.api.common.type.Service;
import com.jalrevik.control.api.common.type.TypeFactory;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Map;

import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPService;

/**
 * Factory utility for generating devices for each by implementation.
 */
public class DeviceFactory
{
    /**
     * Public no-argument method name, looked up reflectively; it is expected to return a
     * java.net.URI.
     */
    private static final String JALREVIK_GET_URI_BASE_METHOD = "getURIBase";
    /**
     * Compared by exact name only, so a subclass or a proxy of these classes gets null URLs.
     */
    private static final String[] JALREVIK_SERVICE_CLASS = new String[] { "com.jalrevik.upnp.impl.UPnPServiceSaxImpl",
            "com.jalrevik.upnp.impl.ExportedUPnPServiceImpl" };
    private static final String[] JALREVIK_DEVICE_CLASS = new String[] { "com.jalrevik.upnp.impl.UPnPDeviceSaxImpl",
            "com.jalrevik.upnp.impl.ExportedUPnPDeviceImpl" };

    /**
     * A null input list gives an empty list. Null entries are dropped because conversion returns
     * null for them.
     */
    public static List<Device> createDevicesFromUPnPDevices(final List<UPnPDevice> upnpDevices)
    {
        List<Device> devices = new ArrayList<Device>();
        if (upnpDevices != null)
        {
            Device dev;
            for (UPnPDevice upnpDevice : upnpDevices)
            {
                dev = createDeviceFromUPnPDevice(upnpDevice);
                if (dev != null)
                {
                    devices.add(dev);
                }
            }
        }
        return devices;
    }

    /**
     * Create a device to respond via rest from a UPnPDevice.
     * 
     * @param upnpDevice the UPnPDevice to convert.
     * @return
     */
    @SuppressWarnings("unchecked")
    public static Device createDeviceFromUPnPDevice(final UPnPDevice upnpDevice)
    {
        LogUtil.logDebug(ResourceHandler.getLog(), "createDeviceFromUPnPDevice - creating device from upnp device: "
                + upnpDevice);

        Device device = null;
        if (upnpDevice != null)
        {
            device = (Device)TypeFactory.getInstance(Device.class);
            Dictionary<String, Object> dict = upnpDevice.getDescriptions(null);
            // The unchecked cast requires the returned Dictionary to also be a Map, such as a
            // Hashtable; any other Dictionary type would throw ClassCastException here.
            device.populateValuesFromDeviceMap((Map<String, Object>)dict);
            device.setIcons(IconFactory.getIcons(upnpDevice.getIcons(null)));

            List<Service> services = new ArrayList<Service>();
            // A device returning null from getServices() is treated as having no services.
            UPnPService[] upnpServices = upnpDevice.getServices();
            // A null service array is treated as having no services.
            for (UPnPService upnpService : upnpServices != null ? upnpServices : new UPnPService[0])
            {
                if (upnpService != null)
                {
                    services.add(getService(upnpService));
                }
            }
            device.setServices(services);

            URI uri = getBaseURI(upnpDevice);

            if (uri != null)
            {
                StringBuffer baseURI = new StringBuffer("");
                baseURI.append(uri.getScheme()).append("://").append(uri.getHost()).append(':').append(uri.getPort());
                device.setBaseURI(baseURI.toString());
                device.setDeviceURL(uri.toString());
            }
            LogUtil.logDebug(ResourceHandler.getLog(), "createDeviceFromUPnPDevice - created device: " + device);
        }
        return device;
    }

    /**
     * Id and type come from the UPnPService interface. The three URLs come from reflection and are
     * null for unrecognized classes or when a call fails.
     */
    private static Service getService(final UPnPService upnpService)
    {
        Service service = (Service)TypeFactory.getInstance(Service.class);

        service.setId(upnpService.getId());
        service.setType(upnpService.getType());
        service.setControlURL(getURL(upnpService, "getControlUrl"));
        service.setEventSubscriptionURL(getURL(upnpService, "getEventSubscriptionUrl"));
        service.setServiceURL(getURL(upnpService, "getServiceUrl"));

        return service;
    }

    private static String getURL(final UPnPService upnpService, final String methodName)
    {
        String returnURL = null;
        if (doesClassMatch(upnpService.getClass().getName(), JALREVIK_SERVICE_CLASS))
        {
            try
            {
                // getMethod finds only public methods, including inherited ones. A missing method
                // throws NoSuchMethodException, which is logged below, and the URL stays null.
                Method getUrl = upnpService.getClass().getMethod(methodName);
                if (getUrl != null)
                {
                    // If the method returns something other than a URL, the cast throws, and that
                    // error is also caught and logged.
                    URL url = (URL)getUrl.invoke(upnpService);
                    if (url != null)
                    {
                        returnURL = url.toExternalForm();
                    }
                }
            }
            catch (Exception e)
            {
                LogUtil.logError(ResourceHandler.getLog(), "Error getting url: " + upnpService, e);
            }
        }
        return returnURL;
    }

    private static URI getBaseURI(final UPnPDevice upnpDevice)
    {
        URI uri = null;
        if (doesClassMatch(upnpDevice.getClass().getName(), JALREVIK_DEVICE_CLASS))
        {
            try
            {
                Method getURIBase = upnpDevice.getClass().getMethod(JALREVIK_GET_URI_BASE_METHOD);
                if (getURIBase != null)
                {
                    uri = (URI)getURIBase.invoke(upnpDevice);
                }
            }
            catch (Exception e)
            {
                LogUtil.logError(ResourceHandler.getLog(), "Error getting device base " + upnpDevice, e);
            }
        }
        return uri;
    }

    /**
     * Case-sensitive exact match against each listed name; stops at the first match.
     */
    private static boolean doesClassMatch(final String className, final String[] classesToMatch)
    {
        boolean hasMatch = false;
        for (String name : classesToMatch)
        {
            if (name.equals(className))
            {
                hasMatch = true;
                break;
            }
        }
        return hasMatch;
    }
}
