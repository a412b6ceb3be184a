package com.jalrevik.upnp.driver.ssdp.message;

/**
 * An exception to be thrown when an SSDP message cannot be parsed, or is not valid
 */
public class SsdpInvalidMessageException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * The message found to be invalid; null when there is none (e.g. the data could not be parsed)
     */
    private SsdpMessage ssdpMessage;

    /**
     * Create the exception with a message
     * 
     * @param message
     */
    public SsdpInvalidMessageException(String message)
    {
        // This constructor and the next leave the SSDP message null, so hasSsdpMessage returns
        // false.
        super(message);
    }

    /**
     * Create the exception with a message and cause
     * 
     * @param message
     * @param throwable
     */
    public SsdpInvalidMessageException(String message, Throwable throwable)
    {
        super(message, throwable);
    }

    /**
     * Create the exception for an SSDP message that is not valid
     * 
     * @param message
     *            what is wrong
     * @param ssdpMessage
     *            the invalid message (or null)
     * @param urn
     *            the device the message is about (or null); appended to the exception text
     */
    public SsdpInvalidMessageException(final String message, final SsdpMessage ssdpMessage, final String urn)
    {
        // Only a null urn is left out; any other value follows " urn: ", e.g. "SsdpByeBye without
        // NT header urn: uuid:12345::upnp:rootdevice".
        super(urn == null ? message : message + " urn: " + urn);
        this.ssdpMessage = ssdpMessage;
    }

    /**
     * @return true if the invalid SSDP message is known
     */
    public boolean hasSsdpMessage()
    {
        return ssdpMessage != null;
    }

    /**
     * @return the invalid SSDP message, or null
     */
    public SsdpMessage getSsdpMessage()
    {
        return ssdpMessage;
    }
}
