package com.jalrevik.upnp.driver.ssdp.message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The reply to an M-SEARCH, sent unicast to the searcher's address and port, e.g.
 * 
 * <pre>
 * HTTP/1.1 200 OK
 * CACHE-CONTROL: max-age=200
 * DATE: Mon, 01 Jan 2024 12:00:00 GMT
 * EXT:
 * LOCATION: http://10.0.0.2:8080/description.xml
 * SERVER: Linux/6.1 UPnP/1.0 Product/1.0
 * ST: upnp:rootdevice
 * USN: uuid:12345::upnp:rootdevice
 * </pre>
 */
public class SsdpDiscoverResponse extends SsdpMessage
{
    /**
     * The status line of a search response
     */
    private static final String HTTP_OK = "HTTP/1.1 200 OK";

    /**
     * RFC 1123 date, as HTTP uses it
     */
    private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

    /**
     * Create a search response from received headers
     * 
     * @param headers
     *            keyed by upper-case header name
     */
    public SsdpDiscoverResponse(final Map<String, String> headers)
    {
        super(headers);
    }

    /**
     * Create a search response to send
     * 
     * @param host
     *            IP of the searcher
     * @param port
     *            port of the searcher
     * @param cacheControl
     *            seconds the advertisement is valid
     * @param date
     *            when the response was generated
     * @param location
     *            URL of the device description
     * @param server
     *            OS/version UPnP/1.0 product/version
     * @param st
     *            the search target answered
     * @param usn
     *            unique service name
     */
    public SsdpDiscoverResponse(final String host, final int port, final int cacheControl, final Date date,
            final String location, final String server, final String st, final String usn)
    {
        // Starts with no headers, sets the searcher's host and port the reply goes to, then the
        // headers. A cacheControl of 1800 becomes CACHE-CONTROL: max-age=1800.
        this(null);
        setHost(host);
        setPort(port);
        set(SsdpDiscoverResponseHeader.CACHE_CONTROL, "max-age=" + cacheControl);
        set(SsdpDiscoverResponseHeader.DATE, formatDate(date));
        // EXT has no value: it confirms that the MAN header of the search was understood
        set(SsdpDiscoverResponseHeader.EXT, "");
        set(SsdpDiscoverResponseHeader.LOCATION, location);
        set(SsdpDiscoverResponseHeader.SERVER, server);
        set(SsdpDiscoverResponseHeader.ST, st);
        set(SsdpDiscoverResponseHeader.USN, usn);
    }

    /**
     * Gives the RFC 1123 form; Locale.US keeps the day and month names in English, three letters
     * each, whatever the default locale.
     */
    private static String formatDate(final Date date)
    {
        // SimpleDateFormat is not thread safe, so one is made per call
        final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // Without the GMT zone, local time would be printed under the literal GMT label of
        // DATE_FORMAT.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    @Override
    void validate() throws SsdpInvalidMessageException
    {
        // Only LOCATION, ST and USN are checked, in that order. EXT is sent empty, so it must stay
        // optional or every built response would fail here.
        for (final SsdpDiscoverResponseHeader header : SsdpDiscoverResponseHeader.values())
        {
            // An empty value counts as missing
            if (header.isRequired() && getHeaderValue(header.getName()).length() == 0)
            {
                // USN is appended even when it is the missing header, leaving the text to end with
                // " urn: ".
                throw new SsdpInvalidMessageException("SsdpDiscoverResponse without " + header + " header", this,
                        get(SsdpDiscoverResponseHeader.USN));
            }
        }
    }

    @Override
    public String getHeader()
    {
        // Every response, whether built or received, reports this same status line.
        return HTTP_OK;
    }

    /**
     * Get a header value
     * 
     * @param header
     * @return String value, "" if missing
     */
    public String get(final SsdpDiscoverResponseHeader header)
    {
        return getHeaderValue(header.getName());
    }

    /**
     * Set a header value
     * 
     * @param header
     * @param value
     */
    public void set(final SsdpDiscoverResponseHeader header, final String value)
    {
        setHeaderValue(header.getName(), value);
    }
}
