package com.jalrevik.upnp.driver.ssdp.message;

import java.util.Map;

/**
 * An SSDP M-SEARCH request, multicast to find devices and services, e.g.
 * 
 * <pre>
 * M-SEARCH * HTTP/1.1
 * HOST: 239.255.255.250:1900
 * MAN: "ssdp:discover"
 * MX: 3
 * ST: upnp:rootdevice
 * </pre>
 * 
 * Devices answer with an SsdpDiscoverResponse, sent unicast to the address and port the request came from.
 */
public class SsdpDiscover extends SsdpMessage
{
    /**
     * The request line of a search
     */
    private static final String M_SEARCH = "M-SEARCH * HTTP/1.1";

    /**
     * Header keys are upper case, matching how received headers are keyed.
     */
    private static final String HOST = "HOST";

    private static final String MAN = "MAN";

    private static final String MX = "MX";

    private static final String ST = "ST";

    /**
     * The MAN value of a search; UDA writes it in double quotes
     */
    private static final String SSDP_DISCOVER = "ssdp:discover";

    /**
     * Seconds to answer within when a search has no (or no numeric) MX header
     */
    private static final int DEFAULT_MX = 1;

    /**
     * The request line, e.g. M-SEARCH * HTTP/1.1
     */
    private String requestLine;

    /**
     * Create a search to multicast
     * 
     * @param st
     *            search target, e.g. upnp:rootdevice or ssdp:all
     * @param mx
     *            maximum seconds a device may wait before it answers
     */
    public SsdpDiscover(final String st, final int mx)
    {
        super(null);
        requestLine = M_SEARCH;
        setHeaderValue(HOST, SSDP_HOST_PORT);
        // Written with its double quotes, giving MAN: "ssdp:discover".
        setHeaderValue(MAN, "\"" + SSDP_DISCOVER + "\"");
        // An mx of 3 is sent as the text 3; no range is checked here.
        setHeaderValue(MX, Integer.toString(mx));
        setHeaderValue(ST, st);
    }

    /**
     * Create a search from a received request
     * 
     * @param msearch
     *            the request line
     * @param headers
     *            keyed by upper-case header name
     */
    public SsdpDiscover(final String msearch, final Map<String, String> headers)
    {
        super(headers);
        // The received request line is kept as it is and returned by getHeader.
        requestLine = msearch;
    }

    @Override
    void validate() throws SsdpInvalidMessageException
    {
        // A missing or empty ST rejects the search; no URN is known to put in the exception.
        if (getSt().length() == 0)
        {
            throw new SsdpInvalidMessageException("SsdpDiscover without " + ST + " header", this, null);
        }
        // Quotes are optional and case is ignored, as some control points send MAN: ssdp:discover
        final String man = getHeaderValue(MAN).replace("\"", "").trim();
        // All quotes are stripped, not just the outer ones; e.g. "SSDP:Discover" passes, while an
        // empty or missing MAN fails.
        if (!man.equalsIgnoreCase(SSDP_DISCOVER))
        {
            // The text shows the raw value as received, quotes included.
            throw new SsdpInvalidMessageException("SsdpDiscover with " + MAN + ": " + getHeaderValue(MAN)
                    + " (expected \"" + SSDP_DISCOVER + "\")", this, null);
        }
    }

    @Override
    public String getHeader()
    {
        return requestLine;
    }

    /**
     * @return the search target (ST), "" if missing
     */
    public String getSt()
    {
        return getHeaderValue(ST);
    }

    /**
     * @return the MX seconds, or DEFAULT_MX if the search has none or it is not a number
     */
    public int getMx()
    {
        // A value getInt rejects with NumberFormatException, e.g. MX: abc, gives 1. A parsed value
        // is returned unchecked, even 0 or below.
        int mx = DEFAULT_MX;
        try
        {
            mx = getInt(MX);
        }
        catch (final NumberFormatException nfe)
        {
            // keep the default
        }
        return mx;
    }
}
