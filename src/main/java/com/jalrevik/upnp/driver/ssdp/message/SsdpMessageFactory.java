package com.jalrevik.upnp.driver.ssdp.message;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Helper class to work on SsdpMessages
 */
public abstract class SsdpMessageFactory
{
    /**
     * Parses an SsdpAliveMessage, ByeBye, Discover, Response from the DatagramPacket and return it
     * 
     * @param packet
     *            The packet to parse
     * @return SsdpMessage
     * @throws SsdpInvalidMessageException
     */
    public static SsdpMessage parse(final DatagramPacket packet) throws SsdpInvalidMessageException
    {
        if (packet == null)
        {
            throw new SsdpInvalidMessageException("DatagramPacket == null");
        }

        // The whole buffer is decoded first, so bytes beyond the received length can appear in it.
        String s = new String(packet.getData());

        // Ensure we only read up to the length of the data
        if (packet.getData().length != packet.getLength())
        {
            // Cut to the received length so leftover buffer content is not parsed as headers.
            s = s.substring(0, packet.getLength());
        }
        final InetAddress address = packet.getAddress();

        // Assumes the packet has an address, as a received datagram does.
        final String ipAddress = address.getHostAddress();
        final int port = packet.getPort();

        return parse(s, ipAddress, port);
    }

    /**
     * Parses an SsdpMessage from the specified String and return it.
     * 
     * @param data
     *            to create the SsdpMessage instance
     * @param ipAddress
     *            Where the message originated from
     * @param port
     *            The remote port
     * @return SsdpMessage message - Never null
     * @throws SsdpInvalidMessageException
     */
    public static SsdpMessage parse(final String data, final String ipAddress, final int port)
            throws SsdpInvalidMessageException
    {
        // Split the multicast packet string using the tokenizer utility

        SsdpMessage message = null;

        if (data == null)
        {
            throw new SsdpInvalidMessageException("Unable to parse String data (from DatagramPacket), data == null");
        }

        final Map<String, String> headers = new TreeMap<String, String>();
        String msearch = "";

        // CR and LF each count as separators, so blank lines produce no tokens and are skipped.
        final StringTokenizer stringTokenizer = new StringTokenizer(data, SsdpMessage.CRLF);
        boolean firstLine = true;
        while (stringTokenizer.hasMoreTokens())
        {
            final String line = stringTokenizer.nextToken();

            // find the index of the ':' in each line
            // (this splits the header value pairs)
            final int idx = line.indexOf(":");

            // if we find the ':'
            if (idx != -1)
            {
                // The key is split at the first colon only, so values with colons, such as URLs,
                // stay whole.
                final String key = line.substring(0, idx);
                final String value = line.substring(idx + 1, line.length());
                // Keys are upper-cased and values trimmed; a repeated header keeps its last value.
                headers.put(key.toUpperCase(), value.trim());
            }
            else if (firstLine)
            {
                msearch = line;

                // The first line without a ':' is kept as the request line
                // used to create an SsdpDiscover (below)

                firstLine = false;
            }
        }
        // The message type comes from the start of the raw text, not from the request line found
        // above.
        if (data.startsWith("NOTIFY"))
        {
            // A NOTIFY without NTS, or with an NTS other than alive or byebye, leaves message null
            // and is rejected below.
            if (headers.containsKey("NTS"))
            {
                final String nts = headers.get("NTS");
                if (nts.equalsIgnoreCase("ssdp:alive"))
                {
                    message = new SsdpAlive(headers);
                }
                else if (nts.equalsIgnoreCase("ssdp:byebye"))
                {
                    message = new SsdpByeBye(headers);
                }
            }
        }
        else if (data.startsWith("HTTP/1.1 200 OK"))
        {
            message = new SsdpDiscoverResponse(headers);
        }
        else if (data.startsWith("M-SEARCH"))
        {
            message = new SsdpDiscover(msearch, headers);
        }
        // Every unrecognised message ends here, so parse never returns null.
        if (message == null)
        {
            // Escape the CRLF's in order to print them!
            final String logSsdpMessage = data.replace(SsdpMessage.CRLF, "<CRLF>");
            final SsdpInvalidMessageException e = new SsdpInvalidMessageException("Unknown SSDP messsage: "
                    + logSsdpMessage);
            throw e;
        }

        // Sender address and raw text are recorded before validation, so a validator may use them.
        message.setHost(ipAddress);
        message.setPort(port);
        message.setData(data);

        // Let any validation exception pass through
        message.validate();

        return message;
    }

    /**
     * Construct the UPnP SSDP message for sending on the network <br/>
     * <br/>
     * e.g.
     * 
     * <pre>
     * NOTIFY * HTTP/1.1
     * 
     * ALIVE header components... <crlf>
     * </pre>
     * 
     * @param message
     *            Details the message type
     * @return DatagramPacket
     * @throws SsdpInvalidMessageException
     */
    public static DatagramPacket toDatagramPacket(final SsdpMessage message) throws SsdpInvalidMessageException
    {
        final String data = toDatagramPacketDataString(message);
        try
        {
            // UTF-8 is a charset every Java platform supports, so the encoding exception is not
            // expected here.
            final byte[] bytes = convertStringToBytes(data);

            final DatagramPacket packet = new DatagramPacket(bytes, bytes.length);

            // May trigger a name lookup if the host is not a literal IP address.
            final InetAddress inetAddress = InetAddress.getByName(message.getHost());
            packet.setAddress(inetAddress);
            packet.setPort(message.getPort());

            return packet;
        }
        catch (final UnsupportedEncodingException uee)
        {
            throw new SsdpInvalidMessageException("Problem converting SsdpMessage: " + message + " message data: "
                    + data, uee);
        }
        catch (final UnknownHostException uhe)
        {
            throw new SsdpInvalidMessageException("Problem setting InetAddress host: " + message.getHost(), uhe);
        }
    }

    /**
     * Create the String to set the DatagramPacket
     * 
     * @param message
     * @return String datagram packet data
     * @throws SsdpInvalidMessageException
     */
    public static String toDatagramPacketDataString(final SsdpMessage message) throws SsdpInvalidMessageException
    {
        if (message == null)
        {
            throw new SsdpInvalidMessageException("Unable to convert SsdpMessage to DatagramPacket. SsdpMessage == "
                    + "null");
        }

        final StringBuilder sb = new StringBuilder();

        final String header = message.getHeader();
        sb.append(header).append(SsdpMessage.CRLF);

        // Headers are written in the map's iteration order; for a TreeMap this is alphabetical by
        // key.
        for (final Iterator<Map.Entry<String, String>> i = message.iterator(); i.hasNext();)
        {
            final Map.Entry<String, String> entry = i.next();

            final String key = entry.getKey();
            final String value = entry.getValue();

            sb.append(key).append(SsdpMessage.KEY_VALUE_SEPARATOR).append(value).append(SsdpMessage.CRLF);
        }
        // The empty line after the last header ends the message.
        sb.append(SsdpMessage.CRLF); // append packet terminating multiline

        final String data = sb.toString();
        return data;
    }

    /**
     * Parse the cacheControl header to return an int value (or the default SsdpMessage cache control value)
     * 
     * @param cacheControl
     * @return int cache control
     */
    public static int parseCacheControl(final String cacheControl)
    {
        int value = SsdpMessage.DEFAULT_CACHE_CONTROL;

        if (cacheControl != null)
        {
            // Accepts "max-age=1800", "MAX-AGE = 1800" or a bare "1800", each giving 1800.
            final String equalsRemoved = cacheControl.toLowerCase().replace("max-age", "").replace("=", "");
            final String trimmed = equalsRemoved.trim();

            try
            {
                // Unlike determineCacheControl, no range check is applied, so zero or negative
                // values pass through.
                value = Integer.parseInt(trimmed);
            }
            catch (final NumberFormatException nfe)
            {
                // Just ignore the problem
            }
        }

        return value;
    }

    /**
     * Convert a String into a byte array
     * 
     * @param str
     *            To be converted to a byte array
     * @return byte array
     * @throws UnsupportedEncodingException
     */
    public static byte[] convertStringToBytes(final String str) throws UnsupportedEncodingException
    {
        final byte[] data;

        if (str != null)
        {
            data = str.getBytes("UTF-8");
        }
        else
        {
            // A null string becomes an empty payload, not an exception.
            data = new byte[0];
        }
        return data;
    }
}
