package com.jalrevik.upnp.driver.ssdp.message;

import java.util.Map;

/**
 * An SSDP NOTIFY ssdp:byebye message: a device or service announces that it is leaving, e.g.
 * 
 * <pre>
 * NOTIFY * HTTP/1.1
 * HOST: 239.255.255.250:1900
 * NT: upnp:rootdevice
 * NTS: ssdp:byebye
 * USN: uuid:12345::upnp:rootdevice
 * </pre>
 */
public class SsdpByeBye extends SsdpMessage
{
    /**
     * The request line of a NOTIFY message
     */
    private static final String NOTIFY = "NOTIFY * HTTP/1.1";

    /**
     * The NTS value of a byebye message
     */
    public static final String SSDP_BYEBYE = "ssdp:byebye";

    /**
     * Create a byebye message with no headers; set them with set(SsdpByeByeHeader, String)
     */
    public SsdpByeBye()
    {
        super(null);
    }

    /**
     * Create a byebye message from received headers
     * 
     * @param headers
     *            keyed by upper-case header name
     */
    public SsdpByeBye(final Map<String, String> headers)
    {
        super(headers);
    }

    /**
     * Create a byebye message to multicast
     * 
     * @param nt
     *            notification type
     * @param usn
     *            unique service name
     */
    public SsdpByeBye(final String nt, final String usn)
    {
        // Chains to the empty constructor, then sets all four headers; HOST and NTS are fixed, so
        // only nt and usn come from the caller.
        this();
        set(SsdpByeByeHeader.HOST, SSDP_HOST_PORT);
        set(SsdpByeByeHeader.NT, nt);
        set(SsdpByeByeHeader.NTS, SSDP_BYEBYE);
        set(SsdpByeByeHeader.USN, usn);
    }

    @Override
    void validate() throws SsdpInvalidMessageException
    {
        // Headers are checked in enum order, so the exception names the first missing one: NT
        // before NTS before USN. HOST is never checked.
        for (final SsdpByeByeHeader header : SsdpByeByeHeader.values())
        {
            // An empty value counts as missing
            if (header.isRequired() && getHeaderValue(header.getName()).length() == 0)
            {
                // USN is appended even when it is the missing header; it is then "" and the text
                // ends with " urn: ".
                throw new SsdpInvalidMessageException("SsdpByeBye without " + header + " header", this,
                        get(SsdpByeByeHeader.USN));
            }
        }
    }

    @Override
    public String getHeader()
    {
        // Always the fixed request line; unlike SsdpDiscover, the received request line is not
        // kept.
        return NOTIFY;
    }

    /**
     * Get a header value
     * 
     * @param header
     * @return String value, "" if missing
     */
    public String get(final SsdpByeByeHeader header)
    {
        return getHeaderValue(header.getName());
    }

    /**
     * Set a header value
     * 
     * @param header
     * @param value
     */
    public void set(final SsdpByeByeHeader header, final String value)
    {
        setHeaderValue(header.getName(), value);
    }
}
