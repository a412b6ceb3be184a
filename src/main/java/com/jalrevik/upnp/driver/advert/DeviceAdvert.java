package com.jalrevik.upnp.driver.advert;

import com.jalrevik.upnp.driver.UpnpCoreImpl;
import com.jalrevik.upnp.driver.common.StringHelper;
import com.jalrevik.upnp.driver.ssdp.message.SsdpAlive;
import com.jalrevik.upnp.driver.ssdp.message.SsdpByeBye;
import com.jalrevik.upnp.driver.ssdp.message.SsdpDiscover;
import com.jalrevik.upnp.driver.ssdp.message.SsdpDiscoverResponse;
import com.jalrevik.upnp.driver.ssdp.message.SsdpMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * DeviceAdvert, an advertisement for a UPnP device including its services. Contains all information necessary for creating SSDP messages.
 * </p>
 * <p>
 * TODO: Provide the ability to control the order ssdp messages are sent in (the Order In Which Root Devices and Services Announce Themselves:UDA 1.0-1.5.4)
 * </p>
 */
public class DeviceAdvert
{
    /**
     * The separator between UDN and type in every USN built here; parseUdn splits on the same
     * string, so changing it breaks round-tripping a USN back to its UDN.
     */
    private static final String DEVICE_UUID_SEPARATOR = "::"; // NOTE: No spaces!

    /** <p> Unique Device Name (UDN). UUID of Device with uuid: prefix </p> */
    private String udn;

    /** <p> Root device type / root device name</p> */
    private String deviceType;

    /** <p> URL of the XML device description </p> */
    private String location;

    // The values here can be overridden by caller if desired
    /** <p> number of seconds advertisements are valid </p> */
    private int cacheControl;

    /** <p> Service types advertised for the device. Never null; empty when the device has no services. </p> */
    private List<String> serviceTypes;

    /**
     * IMPORTANT: Always create in the order specified in UDA 1.0-1.5.4
     * NOTE:  The order in which root devices and services announce is irrelevant. The only requirement is that a root device must send an alive NOTIFY for itself, its embedded devices, and its services prior to sending alive NOTIFYs for any subset (root device, embedded device, or device service) it contains. Similarly, as described in Discovery on page 32, a control point performing a search with ssdp:all is guaranteed to successfully receive at least one response from each device and service within a device (i.e., for root, embedded, and device services) that is available at the time the M-SEARCH is transmitted.
     * UDA Section 1.5.4
     */

    /** <p> Advertise that the device will be available starting now for cacheControl time</p> */
    private SsdpAlive[] alive;

    /** <p> Advertise that the device stops being available</p> */
    private SsdpByeBye[] byebye;

    /**
     * Device advertisement.
     *
     * @param udn UDN for the device, example uuid:12345
     * @param deviceType of the device
     * @param location of xml device description
     */
    public DeviceAdvert(String udn, String deviceType, String location)
    {
        // Passing null service types yields an empty list, and the default cache control is used
        // as given.
        this(udn, deviceType, null, location, SsdpMessage.DEFAULT_CACHE_CONTROL);
    }

    /**
     * Device advertisement.
     *
     * @param udn UDN for the device, example uuid:12345
     * @param deviceType for the device
     * @param serviceTypes for the device
     * @param location of xml device description
     * @param cacheControl - if value less than SsdpMessage.DEFAULT_CACHE_CONTROL , it'll be set to SsdpMessage.DEFAULT_CACHE_CONTROL
     */
    public DeviceAdvert(String udn, String deviceType,
                           List<String> serviceTypes, String location,
                           int cacheControl)
    {
        // Setters run in this order so that every field is normalised before createMessages can be
        // called; messages are not built here.
        setUdn(udn);
        setDeviceType(deviceType);
        setServiceTypes(serviceTypes);
        setLocation(location);
        setCacheControl(cacheControl);
    }

    public String getUdn()
    {
        return udn;
    }

    public void setUdn(String udn)
    {
        // Null is replaced through StringHelper, so later concatenation in createUsn and
        // getSummary works on the stored value rather than a null argument.
        this.udn = StringHelper.getNullSafeValue(udn);
    }

    public String getDeviceType()
    {
        return deviceType;
    }

    public void setDeviceType(String deviceType)
    {
        this.deviceType = StringHelper.getNullSafeValue(deviceType);
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = StringHelper.getNullSafeValue(location);
    }

    public List<String> getServiceTypes()
    {
        return serviceTypes;
    }

    public void setServiceTypes(List<String> serviceTypes)
    {
        // Keeps serviceTypes non-null so getServiceCount, the loops and addServiceType never see
        // null.
        if (serviceTypes == null)
        {
            this.serviceTypes = new ArrayList<String>();
        }
        else
        {
            // The caller's list is kept, not copied: later changes to it alter the advert, and an
            // unmodifiable list makes addServiceType throw.
            this.serviceTypes = serviceTypes;
        }
    }

    public void addServiceType(String serviceType)
    {
        // Null service types are dropped so every entry can be turned into a USN.
        if (serviceType != null)
        {
            serviceTypes.add(serviceType);
        }
    }

    public int getServiceCount()
    {
        return serviceTypes.size();
    }

    public int getCacheControl()
    {
        return cacheControl;
    }

    public void setCacheControl(int cacheControl)
    {
        // Values below the default are raised to it, so cacheControl is never shorter than
        // SsdpMessage.DEFAULT_CACHE_CONTROL; zero and negatives end up at the default.
        if (cacheControl < SsdpMessage.DEFAULT_CACHE_CONTROL)
        {
            this.cacheControl = SsdpMessage.DEFAULT_CACHE_CONTROL;
        }
        else
        {
            this.cacheControl = cacheControl;
        }
    }

    /**
     * <p> Create SSDP messages </p>
     */
    public void createMessages()
    {
        // TODO: This should really called when an object creator has finished setting member variables,
        // i.e., when a "build" method is called. Consider implementing the object creator pattern.
        int count = this.getServiceCount() + 3; // +3 for rootdevice, UDN, device type

        // Both arrays are sized from the service count at call time; a service type added
        // afterwards is not advertised until createMessages runs again.
        this.alive = new SsdpAlive[count];
        this.byebye = new SsdpByeBye[count];

        // Order:  rootdevice, UDN, device type, and then service types
        alive[0] = createSsdpAlive("upnp:rootdevice", createUsn("upnp:rootdevice"));
        // The UDN entry uses the bare UDN as both NT and USN, with no separator.
        alive[1] = createSsdpAlive(udn, udn);
        alive[2] = createSsdpAlive(deviceType, createUsn(deviceType));

        int i = 3;
        for (String serviceType : this.getServiceTypes())
        {
            this.alive[i++] = createSsdpAlive(serviceType, createUsn(serviceType));
        }

        // Each byebye mirrors the alive message at the same index, so both arrays share one order
        // and one length.
        for (int j = 0; j < count; j++)
        {
            byebye[j] = createSsdpByeBye(alive[j]);
        }
    }

    /**
     * <p> Get SSDP ALIVE messages </p>
     *
     * @return ALIVE messages
     */
    protected SsdpAlive[] getAliveMessages()
    {
        // Null until createMessages has run.
        return alive;
    }

    /**
     * <p> Get SSDP BYEBYE messages </p>
     *
     * @return BYEBYE messages, or null if the messages have not been created yet
     */
    protected SsdpMessage[] getByeByeMessages()
    {
        return byebye;
    }

    protected String createUsn(final String type)
    {
        // For example udn "uuid:12345" and type "upnp:rootdevice" give
        // "uuid:12345::upnp:rootdevice".
        return udn + DEVICE_UUID_SEPARATOR + type;
    }

    /**
     *
     * @param usn
     * @return the UDN part of the usn. If usn could not be split, returns the original (maybe a UDN not prefixed by service info); null if usn is null
     */
    public static String parseUdn(final String usn)
    {
        String udn = usn;

        if (usn != null)
        {
            // Only the first separator counts, so everything after it, including further "::", is
            // dropped.
            int idxSeparator = usn.indexOf(DEVICE_UUID_SEPARATOR);
            if (idxSeparator != -1)
            {
                udn = usn.substring(0, idxSeparator);
            }
        }

        return udn;
    }

    private SsdpAlive createSsdpAlive(String nt, String usn)
    {
        return new SsdpAlive(location, nt, UpnpCoreImpl.SERVER, usn, cacheControl);
    }

    private SsdpByeBye createSsdpByeBye(SsdpAlive ssdpAlive)
    {
        String nt = ssdpAlive.getNt();
        String usn = ssdpAlive.getUsn();
        SsdpByeBye result = new SsdpByeBye(nt, usn);

        return result;
    }

    protected String getUsnForSt(String st)
    {
        // Stays null when st is null or matches nothing advertised; callers treat null as no
        // response.
        String result = null;

        if (st != null)
        {
            // The checks run in this order, so if deviceType equals the UDN the earlier branch
            // wins and the bare UDN is returned.
            if (st.equals("upnp:rootdevice"))
            {
                // TODO: Assuming a root device can never be embedded, i.e., a device within a device?
                result = createUsn("upnp:rootdevice");
            }

            else if (st.equals(udn))
            {
                // TODO: Is USN the same as the UDN?
                result = udn;
            }

            else if (st.equals(deviceType))
            {
                result = createUsn(deviceType);
            }

            else
            {
                // TODO: Linear search (yuck), but this will never get that big...
                for (String str : serviceTypes)
                {
                    // The first equal service type wins; a duplicate entry still yields the same
                    // USN.
                    if (st.equals(str))
                    {
                        result = createUsn(str);
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * <p> Create SSDP DISCOVER RESPONSE message </p>
     *
     * @param discover - discover message that requests a response
     * @param server - string of server makeup
     * @return discover response message
     */
    protected SsdpDiscoverResponse createDiscoverResponse(SsdpDiscover discover, String server)
    {
        SsdpDiscoverResponse discoverResponse = null;
        final String st = discover.getSt();
        final String usn = getUsnForSt(st);

        // Unknown search targets produce no response rather than an error.
        if (usn != null)
        {
            final String host = discover.getHost();
            final int port = discover.getPort();
            discoverResponse = new SsdpDiscoverResponse(host, port, cacheControl, new Date(),
                                                        location, server, st, usn);
        }

        // Will be null when the discover search type (ST) field does not match a device or service type advertised by this driver
        return discoverResponse;
    }

    /**
     * <p> Create SSDP DISCOVER RESPONSE messages for all device and services advertised by this driver </p>
     *
     * Those messages with a Search Target that matches a device or service type advertised by this driver with a unicast UDP
     * response message
     *
     * @param discover - discover message that requests a response
     * @param server - string of server makeup
     * @return discover response messages, with every field set (but may contain nulls)
     */
    protected SsdpDiscoverResponse[] createAllDiscoverResponses(SsdpDiscover discover, String server)
    {
        // Same layout as the alive array: slots 0 to 2 for root device, UDN and device type, then
        // services from index 3.
        SsdpDiscoverResponse[] discoverResponses = new SsdpDiscoverResponse[this.getServiceTypes().size() + 3];

        String st = null;
        String usn = null;
        final String host = discover.getHost();
        final int port = discover.getPort();

        // Order:  rootdevice, UDN, device type, and then service types
        st = "upnp:rootdevice";
        usn = getUsnForSt(st);
        if (usn != null)
        {
            SsdpDiscoverResponse ssdpHeaderLocation = new SsdpDiscoverResponse(host, port, cacheControl, new Date(), location,
                                                                               server, st, usn);
            discoverResponses[0] = ssdpHeaderLocation;
        }

        st = udn;
        usn = getUsnForSt(st);
        if (usn != null)
        {
            SsdpDiscoverResponse ssdpHeaderLocation = new SsdpDiscoverResponse(host, port, cacheControl, new Date(), location,
                                                                               server, st, usn);
            discoverResponses[1] = ssdpHeaderLocation;
        }

        st = deviceType;
        usn = getUsnForSt(st);
        if (usn != null)
        {
            SsdpDiscoverResponse ssdpHeaderLocation = new SsdpDiscoverResponse(host, port, cacheControl, new Date(), location,
                                                                               server, st, usn);
            discoverResponses[2] = ssdpHeaderLocation;
        }

        int i = 3;
        for (String serviceType : serviceTypes)
        {
            st = serviceType;
            usn = getUsnForSt(st);
            if (usn != null)
            {
                // i only advances on a match; every listed service type always matches itself, but
                // a slot left empty stays null for the sender to handle.
                discoverResponses[i++] = new SsdpDiscoverResponse(host, port, cacheControl, new Date(), location,
                                                                  server, st, usn);
            }
        }

        // Will not be null here
        return discoverResponses;
    }

    /**
     * @return Summary for logging, etc
     */
    public String getSummary()
    {
        StringBuilder sb = new StringBuilder();
        // Null fields show as "null" by StringBuilder rules.
        sb.append(udn).append(" ").append(deviceType).append(" ").append(location);

        return sb.toString();
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" udn: ").append(udn)
          .append(" deviceType: ").append(deviceType)
          .append(" location: ").append(location)
          .append(" cacheControl: ").append(cacheControl)
          .append(" serviceTypes: ").append(serviceTypes);

        // Message arrays are listed only once createMessages has run.
        if (alive != null)
        {
            sb.append(" alive: ").append(Arrays.toString(alive));
        }
        if (byebye != null)
        {
            sb.append(" byebye: ").append(Arrays.toString(byebye));
        }

        return sb.toString();
    }
}
