package com.jalrevik.upnp.driver.ssdp.message;

/**
 * An exception to be thrown when there is a problem sending a message on the network
 */
public class SsdpSendMessageException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Create the exception with a message
     * 
     * @param message
     */
    public SsdpSendMessageException(String message)
    {
        super(message);
    }

    /**
     * Create the exception with a message and cause
     * 
     * @param message
     * @param throwable
     */
    public SsdpSendMessageException(String message, Throwable throwable)
    {
        super(message, throwable);
    }

    /**
     * Create a new SsdpSendMessageException
     * 
     * @param message
     *            to send
     * @param ex
     *            to access the problem
     */
    public SsdpSendMessageException(final SsdpMessage message, final Exception ex)
    {
        // The failed message's toString() is included in the exception text.
        super("Problem sending message: " + message, ex);
    }
}
