package com.jalrevik.upnp.driver.ssdp.message;

import java.util.Map;

/**
 * An SSDP NOTIFY ssdp:alive message: a device or service announces that it is available, e.g.
 * 
 * <pre>
 * NOTIFY * HTTP/1.1
 * CACHE-CONTROL: max-age=200
 * HOST: 239.255.255.250:1900
 * LOCATION: http://10.0.0.2:8080/description.xml
 * NT: upnp:rootdevice
 * NTS: ssdp:alive
 * SERVER: Linux/6.1 UPnP/1.0 Product/1.0
 * USN: uuid:12345::upnp:rootdevice
 * </pre>
 */
public class SsdpAlive extends SsdpMessage
{
    /**
     * The request line of a NOTIFY message
     */
    private static final String NOTIFY = "NOTIFY * HTTP/1.1";

    /**
     * The NTS value of an alive message
     */
    public static final String SSDP_ALIVE = "ssdp:alive";

    /**
     * Create an alive message with no headers; set them with set(SsdpAliveHeader, String)
     */
    public SsdpAlive()
    {
        super(null);
    }

    /**
     * Create an alive message from received headers
     * 
     * @param headers
     *            keyed by upper-case header name
     */
    public SsdpAlive(final Map<String, String> headers)
    {
        super(headers);
    }

    /**
     * Create an alive message to multicast, valid for cacheControl seconds
     * 
     * @param location
     *            URL of the device description
     * @param nt
     *            notification type
     * @param server
     *            OS/version UPnP/1.0 product/version
     * @param usn
     *            unique service name
     * @param cacheControl
     *            seconds the advertisement is valid
     */
    public SsdpAlive(final String location, final String nt, final String server, final String usn,
            final int cacheControl)
    {
        this();
        set(SsdpAliveHeader.HOST, SSDP_HOST_PORT);
        set(SsdpAliveHeader.CACHE_CONTROL, "max-age=" + cacheControl);
        set(SsdpAliveHeader.LOCATION, location);
        set(SsdpAliveHeader.NT, nt);
        set(SsdpAliveHeader.NTS, SSDP_ALIVE);
        set(SsdpAliveHeader.SERVER, server);
        set(SsdpAliveHeader.USN, usn);
    }

    @Override
    void validate() throws SsdpInvalidMessageException
    {
        for (final SsdpAliveHeader header : SsdpAliveHeader.values())
        {
            // An empty value counts as missing
            if (header.isRequired() && getHeaderValue(header.getName()).length() == 0)
            {
                throw new SsdpInvalidMessageException("SsdpAlive without " + header + " header", this, getUsn());
            }
        }
    }

    @Override
    public String getHeader()
    {
        return NOTIFY;
    }

    /**
     * Get a header value
     * 
     * @param header
     * @return String value, "" if missing
     */
    public String get(final SsdpAliveHeader header)
    {
        return getHeaderValue(header.getName());
    }

    /**
     * Set a header value
     * 
     * @param header
     * @param value
     */
    public void set(final SsdpAliveHeader header, final String value)
    {
        setHeaderValue(header.getName(), value);
    }

    /**
     * @return the notification type (NT)
     */
    public String getNt()
    {
        return get(SsdpAliveHeader.NT);
    }

    /**
     * @return the unique service name (USN)
     */
    public String getUsn()
    {
        return get(SsdpAliveHeader.USN);
    }
}
