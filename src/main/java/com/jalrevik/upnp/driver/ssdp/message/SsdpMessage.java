package com.jalrevik.upnp.driver.ssdp.message;

import com.jalrevik.upnp.driver.common.Logger;
import com.jalrevik.upnp.driver.common.StringHelper;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The SSDP message interface
 */
public abstract class SsdpMessage
{

    /**
     * SSDP required headers
     */
    public static final boolean REQUIRED = true;

    /**
     * SSDP optional headers
     */
    public static final boolean OPTIONAL = false;

    /**
     * Lines of an SSDP message are separated by CRLF, and the parser tokenizes on these same
     * characters.
     */
    protected static final String CRLF = "\r\n";

    /**
     * Written between each header name and its value when a message is serialized, e.g.
     * "CACHE-CONTROL: max-age=200".
     */
    protected static final String KEY_VALUE_SEPARATOR = ": ";

    /**
     * The multicast SSDP address to listen for SSDP advertisements and search messages on
     */
    public static final String SSDP_HOST_PORT = "239.255.255.250:1900";

    /**
     * The SSDP Cache Control header is determined from the system property:
     * "com.jalrevik.upnp.cachecontrol"
     * 
     * A value outside the range 1 to 49999, or one that is not a number, falls back to 200.
     */
    public static final int DEFAULT_CACHE_CONTROL = determineCacheControl();

    /**
     * Create the com.jalrevik.upnp.cachecontrol
     * 
     * @return int cache control
     */
    public static int determineCacheControl()
    {
        // Fallback used when the property is absent, not an integer, or outside 1..49999.
        int cacheControl = 200;
        final String value = System.getProperty("com.jalrevik.upnp.cachecontrol");

        if (value != null)
        {
            try
            {
                final int cc = Integer.parseInt(value);
                // Zero, negatives and 50000 or more are rejected, which keeps the default of 200.
                if (cc > 0 && cc < 50000)
                {
                    cacheControl = cc;
                }
            }
            catch (final NumberFormatException nfe)
            {
                // ignore
            }
        }
        if (Logger.isInfoEnabled())
        {
            Logger.info("SsdpMessage.determineCacheControl() com.jalrevik.upnp.cachecontrol: " + value + " cacheControl: "
                    + cacheControl);
        }
        return cacheControl;
    }

    /**
     * Never null after construction: setHeaders replaces null with an empty TreeMap.
     */
    private Map<String, String> headers;

    private String discoveryIp;

    private String host;

    private int port;

    private Date created;

    private String data;

    /**
     * Construct an SsdpMessage object with the supplied headers
     * 
     * @param headers
     *            The SSDP message headers
     */
    public SsdpMessage(final Map<String, String> headers)
    {
        // ensure headers are not null
        // As could cause NPE's else where
        setHeaders(headers);
        // Outgoing messages default to the SSDP multicast group and port; parse overwrites both
        // with the sender's address.
        setHost("239.255.255.250");
        setPort(1900);
        setDiscoveryIp(null);
        // Creation time, read back by getTime(), e.g. to judge message age.
        created = new Date();
    }

    /**
     * Subclasses implement this method to validate the SSDP message header parts
     * 
     * @throws SsdpInvalidMessageException
     */
    abstract void validate() throws SsdpInvalidMessageException;

    /**
     * set the SSDP message headers
     * 
     * @param headers
     */
    public void setHeaders(final Map<String, String> headers)
    {
        if (headers == null)
        {
            // An empty map stands in for null so every header lookup can dereference the map
            // directly.
            this.headers = new TreeMap<String, String>();
        }
        else
        {
            // The caller's map is stored as given, so later changes on either side are shared.
            this.headers = headers;
        }
    }

    /**
     * The SSDP message header string - i.e. NOTIFY, M-SEARCH
     * 
     * @return String
     * 
     */
    public abstract String getHeader();

    /**
     * Get a specific header value
     * 
     * @param header
     *            The specific header to retrieve
     * @return String
     */
    public String getHeaderValue(final String header)
    {
        // Keys are matched exactly as stored; parse and setHeaderValue store them upper-cased, so
        // callers must pass upper-case names.
        final String value = headers.get(header);
        return StringHelper.getNullSafeValue(value);
    }

    /**
     * Get the integer value string from the specified header
     * 
     * @param header
     *            The header
     * @return int
     */
    public int getInt(final String header)
    {
        // A missing header becomes whatever getNullSafeValue returns for null, which parseInt may
        // reject.
        final String value = getHeaderValue(header);

        // If the String does not contain a parsable
        // int then a NumberFormatException is thrown
        return Integer.parseInt(value);
    }

    /**
     * Get the SSDP header map
     * 
     * @return Map
     */
    public Map<String, String> getHeaders()
    {
        // Returns the live map; edits made through it change this message.
        return headers;
    }

    /**
     * Set a specific header value
     * 
     * @param header
     *            To set
     * @param value
     *            of the header
     */
    protected void setHeaderValue(final String header, final String value)
    {
        // Upper-casing keeps keys consistent with those stored by the parser, so lookups by
        // upper-case name find them.
        headers.put(header.toUpperCase(), value);
    }

    /**
     * Get an iterator of the SSDP message headers
     * 
     * @return Iterator
     */
    public Iterator<Map.Entry<String, String>> iterator()
    {
        return headers.entrySet().iterator();
    }

    /**
     * Get the set of SSDP message header strings
     * 
     * @return Set<String>
     */
    public Set<String> getHeaderStrings()
    {
        return headers.keySet();
    }

    /**
     * Check if we have a particular header
     * 
     * @param header
     * @return boolean
     */
    public boolean containsHeader(final String header)

    {
        // A header explicitly mapped to null counts as absent.
        return headers.get(header) != null;
    }

    /**
     * Check if the expected value matches the header value
     * 
     * @param header
     *            to check
     * @param expectedValue
     *            to match
     * @return boolean
     */
    public boolean isHeaderEqual(final String header, final String expectedValue)
    {
        boolean isEqual = false;
        // A null expected value never matches, even when the header is missing too.
        if (expectedValue != null && containsHeader(header))
        {
            final String value = getHeaderValue(header);
            isEqual = value.equals(expectedValue);
        }
        return isEqual;
    }

    /**
     * Set the host IP which we received this packet on
     * 
     * @param host
     */
    public void setHost(final String host)
    {
        // Null is ignored, so the previous host (initially the multicast address) is kept.
        if (host != null)
        {
            this.host = host;
        }
    }

    /**
     * Get the host IP from which we received this packet on
     * 
     * @return String host
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Get the subnet from the host. E.g., if the IP is 10.30.1.5 then the subnet are the first three octets, namely:
     * "10.30.1" This can then be used for checking if we have received this packet from the same subnet.
     * 
     * @return String subnet
     */
    public String getSubnet()
    {
        // Falls back to an empty subnet when no host is set.
        return host == null ? "" : getSubnet(host);
    }

    /**
     * Set the port included in this packet
     * 
     * @param port
     */
    public void setPort(final int port)
    {
        this.port = port;
    }

    /**
     * Get the port included in this packet
     * 
     * @return int port
     */
    public int getPort()
    {
        return port;
    }

    /**
     * The time (in milliseconds) that this header instance was created
     * 
     * @return long time in milliseconds
     */
    public long getTime()
    {
        return created.getTime();
    }

    /**
     * Set the raw data for this message
     * 
     * @param data
     *            the raw data for this message
     */
    public void setData(final String data)
    {
        this.data = data;
    }

    /**
     * Get the raw data for this message
     * 
     * @return String raw data for this message
     */
    public String getData()
    {
        return data;
    }

    /**
     * Override the location IP with the supplied ip
     * 
     * @param ip
     */
    public void overrideLocation(final String ip)
    {
        if (ip != null && containsHeader(SsdpAliveHeader.LOCATION.toString()))
        {
            final String location = getHeaderValue(SsdpAliveHeader.LOCATION.toString());

            final int prefixIdx = location.indexOf("://");
            final int prefixEnd = prefixIdx + "://".length();

            // The search starts after the scheme so the colon in "://" is not taken as the port
            // separator.
            final int suffixIdx = location.indexOf(":", prefixEnd);

            // Only a location with both a scheme and an explicit port is rewritten; anything else
            // is left unchanged.
            if (prefixIdx != -1 && suffixIdx != -1)
            {
                // prefixIdx + 3 keeps the "://" itself in the new location.
                final String newLocation = location.substring(0, prefixIdx + 3) + ip
                        + location.substring(suffixIdx);

                setHeaderValue(SsdpAliveHeader.LOCATION.toString(), newLocation);
            }
        }
    }

    /**
     * Set the discovery ip that this message was received on (note considerate of multi-homed network environments)
     * 
     * @param discoveryIp
     */
    public void setDiscoveryIp(final String discoveryIp)
    {
        if (discoveryIp == null)
        {
            // Stored as "" rather than null, so getDiscoveryIp never returns null.
            this.discoveryIp = "";
        }
        else
        {
            this.discoveryIp = discoveryIp;
        }
    }

    /**
     * Get the discovery ip that this message was received on (note considerate of multi-homed network environments)
     * 
     * @return discoveryIp
     */
    public String getDiscoveryIp()
    {
        return discoveryIp;
    }

    /**
     * Get the subnet from the supplied IP. E.g., if the IP is 10.30.1.5 then the subnet are the first three octets,
     * namely: "10.30.1" This can then be used for checking if we have received this packet from the same subnet.
     * 
     * @param ip
     *            The IP address (or null)
     * @return String subnet
     */
    public static String getSubnet(final String ip)
    {
        String subnet = "";

        if (ip != null)
        {
            final int idx = ip.lastIndexOf(".");
            if (idx != -1)
            {
                subnet = ip.substring(0, idx);
            }
        }
        return subnet;
    }

    /**
     * toString() for the SsdpMessage
     * 
     * @return String detailed message toString
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();

        // Print simple class name - helps identify what type of SsdpMessage subclass we're looking at
        sb.append("[SsdpMessage: ").append(getClass().getSimpleName());

        // Includes the creation time both as a readable date and in milliseconds.
        sb.append(" discoveryIp: ").append(discoveryIp).append(" created: [").append(created).append(", ").append(
                created.getTime()).append("] host: ").append(host).append(" port: ").append(port).append(" ").append(
                headers.toString());

        // close the brace
        sb.append("]");

        return sb.toString();
    }
}
