/*
 * Presents a media server device through the OSGi UPnP device interface. The descriptions
 * dictionary is filled once, when the field is initialized; this runs before the constructor body.
 * The constructor then builds the content directory and connection manager services from XML
 * templates on the classpath and gives both the same ContentServiceHandler instance. getService
 * searches that fixed two-element array by id, getIcons builds four icon objects on every call,
 * and main prints each icon's URL and hash code.
 */
package com.jalrevik.upnp.cdir;

import com.jalrevik.upnp.impl.UPnPIconImpl;
import com.jalrevik.upnp.impl.UPnPServiceFactory;
import com.jalrevik.upnp.util.UUIDFactory;

import java.net.InetAddress;
import java.net.URL;
import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPIcon;
import org.osgi.service.upnp.UPnPService;

public class HelloWorldDevice implements UPnPDevice {

    /**
     * Field initializers run before the constructor body, so this dictionary, with its
     * host-derived friendly name and UDN, exists before any service is created.
     */
    private Dictionary<String, Object> descriptions = createDictionary();
    private UPnPService[] services;

    public HelloWorldDevice() {
        ContentServiceHandler contentHandler = new ContentServiceHandler();
        // A leading slash makes Class.getResource resolve from the classpath root instead of from
        // this class's package; a missing resource yields null, and that value is passed on as it
        // is.
        URL url = this.getClass().getResource("/com/jalrevik/upnp/templates/ContentDirectory1.xml");
        UPnPService contentDirectory = UPnPServiceFactory.createService(this, "urn:upnp-org:serviceId:ContentDirectory",
                "urn:schemas-upnp-org:service:ContentDirectory:1", "1.0", url, contentHandler);

        url = this.getClass().getResource("/com/jalrevik/upnp/templates/ConnectionManager1.xml");
        // contentHandler is the same object used for the content directory service, so it receives
        // the calls for both services.
        UPnPService connectionManager = UPnPServiceFactory.createService(this, "urn:upnp-org:serviceId:ConnectionManager",
                "urn:schemas-upnp-org:service:ConnectionManager:1", "1.0", url, contentHandler);
        // The array order sets the order getServices returns and the order getService scans.
        services = new UPnPService[]{contentDirectory, connectionManager};
    }

    /**
     * Linear scan with case-sensitive String.equals against each service id; the first match is
     * returned, and null is returned when no id matches.
     */
    public UPnPService getService(String serviceId) {
        UPnPService returnService = null;
        for (UPnPService service : services) {
            if (service.getId().equals(serviceId)) {
                returnService = service;
                break;
            }
        }
        return returnService;
    }

    public UPnPService[] getServices() {
        // Returns the internal array itself, not a copy, so a caller that changes an element also
        // changes what getService finds.
        return services;
    }

    /**
     * The locale argument is ignored, and fresh icon objects are created on every call; the order
     * is PNG before JPEG and 120x120 before 48x48.
     */
    public UPnPIcon[] getIcons(String locale) {
        UPnPIconImpl jpg120x120 = new UPnPIconImpl(24, 120, 120, "image/jpeg", this.getClass().getResource("/logo/mediaserverlogo_120x120.jpg"));
        UPnPIconImpl jpg48x48 = new UPnPIconImpl(24, 48, 48, "image/jpeg", this.getClass().getResource("/logo/mediaserverlogo_48x48.jpg"));
        UPnPIconImpl png120x120 = new UPnPIconImpl(24, 120, 120, "image/png", this.getClass().getResource("/logo/mediaserverlogo_120x120.png"));
        UPnPIconImpl png48x48 = new UPnPIconImpl(24, 48, 48, "image/png", this.getClass().getResource("/logo/mediaserverlogo_48x48.png"));
        return new UPnPIcon[]{png120x120, jpg120x120, png48x48, jpg48x48};
    }

    /**
     * The locale is ignored and the same dictionary instance is returned on each call, so callers
     * share and can change one set of properties.
     */
    public Dictionary getDescriptions(String locale) {
        return descriptions;
    }

    private Dictionary<String, Object> createDictionary() {
        // This fallback is kept whenever the host name lookup throws, because the catch leaves
        // hostName unchanged.
        String hostName = "127.0.0.1";
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            // do nothing
        }
        String friendlyName = "UPnP Driver HelloWorld Device [" + hostName + "]";
        // The friendly name is one input to the UDN, so the UDN changes with the local host name.
        String uuid = UUIDFactory.createUUID("urn:schemas-upnp-org:device:MediaServer:1", friendlyName);
        // Hashtable rejects null keys and values, so every put below needs a non-null value.
        Dictionary<String, Object> dictionary = new Hashtable<String, Object>();
        dictionary.put("DLNA.device.description", new String[]{"DMS-1.50"});
        // In the OSGi UPnP service, the presence of this key marks the device for export to the
        // network; here its value is an empty string.
        dictionary.put("UPnP.export", "");
        dictionary.put("DEVICE_CATEGORY", new String[]{"UPnP"});
        dictionary.put("UPnP.device.manufacturer", "Example Media");
        dictionary.put("UPnP.device.manufacturerURL", "http://www.media.example");
        dictionary.put("UPnP.device.modelDescription", friendlyName);
        dictionary.put("UPnP.device.modelName", "Example Media Device");
        dictionary.put("UPnP.device.modelNumber", "103");
        dictionary.put("UPnP.device.modelURL", "http://www.media.example");
        dictionary.put("UPnP.device.serialNumber", "24b1a1e6-4107-407e-b1c7-t0m4u");
        dictionary.put("UPnP.device.type", "urn:schemas-upnp-org:device:MediaServer:1");
        dictionary.put("UPnP.device.UDN", uuid);
        dictionary.put("UPnP.device.friendlyName", friendlyName);
        return dictionary;
    }

    /**
     * The cast to UPnPIconImpl works because getIcons only ever returns instances of that class.
     */
    public static void main(String[] args) throws Exception {
        HelloWorldDevice helloWorldDevice = new HelloWorldDevice();
        UPnPIcon[] icons = helloWorldDevice.getIcons(null);
        for (UPnPIcon icon : icons) {
            UPnPIconImpl ourIcon = (UPnPIconImpl) icon;
            System.out.println(ourIcon.getURL() + ", hashcode: " + ourIcon.hashCode());

        }
    }
}
