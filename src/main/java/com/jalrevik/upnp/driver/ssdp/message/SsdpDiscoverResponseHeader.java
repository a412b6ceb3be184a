package com.jalrevik.upnp.driver.ssdp.message;

/**
 * The headers of an SSDP M-SEARCH response (HTTP/1.1 200 OK, sent unicast to the searcher)
 * <p>
 * REQUIRED marks the headers this stack cannot work without; a parsed message lacking one is rejected. The others,
 * some of which UDA 1.0 also asks for, are read leniently so that peers which leave them out are still understood.
 * </p>
 */
public enum SsdpDiscoverResponseHeader
{
    /**
     * Declaration order is the order validate checks, so of LOCATION, ST and USN the first one
     * missing is reported.
     */
    CACHE_CONTROL("CACHE-CONTROL", SsdpMessage.OPTIONAL),
    DATE("DATE", SsdpMessage.OPTIONAL),
    /**
     * EXT carries an empty value on the wire. Since validate treats empty as missing, marking it
     * REQUIRED would reject every response.
     */
    EXT("EXT", SsdpMessage.OPTIONAL),
    LOCATION("LOCATION", SsdpMessage.REQUIRED),
    SERVER("SERVER", SsdpMessage.OPTIONAL),
    ST("ST", SsdpMessage.REQUIRED),
    USN("USN", SsdpMessage.REQUIRED);

    /**
     * The header name as written on the wire
     */
    private final String wireName;

    private final boolean required;

    private SsdpDiscoverResponseHeader(final String wireName, final boolean required)
    {
        this.wireName = wireName;
        this.required = required;
    }

    /**
     * @return the header name as written on the wire, e.g. CACHE-CONTROL
     */
    public String getName()
    {
        return wireName;
    }

    /**
     * @return true if a received message must carry this header
     */
    public boolean isRequired()
    {
        return required;
    }

    /**
     * @return the header name as written on the wire (the key SsdpMessage stores it under)
     */
    @Override
    public String toString()
    {
        return wireName;
    }
}
