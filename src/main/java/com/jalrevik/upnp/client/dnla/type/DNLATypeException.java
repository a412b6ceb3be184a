/*
 * Checked exception for protocol-info lookups that fail, such as an unreadable or unrecognised
 * image, with an optional cause.
 */
package com.jalrevik.upnp.client.dnla.type;

public class DNLATypeException extends Exception {

    private static final long serialVersionUID = 1L;

    public DNLATypeException(String message) {
        super(message);
    }

    public DNLATypeException(Throwable cause) {
        super(cause);
    }

    public DNLATypeException(String message, Throwable cause) {
        super(message, cause);
    }    
}
