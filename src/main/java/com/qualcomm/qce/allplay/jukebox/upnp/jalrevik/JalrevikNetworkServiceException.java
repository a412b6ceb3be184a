package com.qualcomm.qce.allplay.jukebox.upnp.jalrevik;

/**
 * Indicates a problem accessing the network service.
 */
public class JalrevikNetworkServiceException extends Exception {

    /**
     * Keep this value stable so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 7526472295622776147L;

    /**
     * Creates a new exception
     */
    public JalrevikNetworkServiceException() {
    }

    /**
     * Creates a new exception
     * @param msg the exception message
     */
    public JalrevikNetworkServiceException(String msg) {
        super(msg);
    }

    /**
     * Creates a new exception
     * @param cause the exception cause
     */
    public JalrevikNetworkServiceException(Throwable cause) {
        super(cause);
    }

    /**
     * Creates a new exception
     * @param msg the exception message
     * @param cause the exception cause
     */
    public JalrevikNetworkServiceException(String msg, Throwable cause) {
        // Keeps the driver or parse failure as the cause so the original stack trace survives.
        super(msg, cause);
    }
}
