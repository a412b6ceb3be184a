package com.qualcomm.qce.allplay.jukebox.upnp.jalrevik;

/**
 * Defines a wireless media source using the Jalrevik UPnP driver.
 */
public interface JalrevikUPnPClient extends UPnPClient {

    /**
     * Reports whether the client is running.
     * @return <code>true</code> if the client is running, <code>false</code> otherwise
     */
    boolean isRunning();

    /**
     * Starts the client, if not already started. Does nothing if already running.
     * @throws JalrevikNetworkServiceException if the client cannot be started
     */
    void start() throws JalrevikNetworkServiceException;

    /**
     * Stops the client, if running. Does nothing if not running.
     * @throws JalrevikNetworkServiceException if the client cannot be stopped
     */
    void stop() throws JalrevikNetworkServiceException;

}
