package com.jalrevik.control.api.common.type;

/**
 * A response object detailing the registered status of a device
 */
public interface IsRegisteredResponse extends APIResponse {
    
    /**
     * Gets the registrations status of the device
     * 
     * @return true if the device is registered, false otherwise
     */
    boolean isRegistered();
}
