package com.jalrevik.control.api.common.type;

import java.io.Serializable;
import java.util.Map;

/**
 * Represents an Event on the system
 */
public interface Event extends Serializable {

    /**
     * Retrieve the name of the method that triggered this event
     * 
     * @return the method name
     */
    String getMethodName();

    /**
     * Retrieve the call success status
     * 
     * @return true if the call was successful, false otherwise
     */
    boolean isMethodCallSuccess();

    /**
     * Sets the event call success status
     * 
     * @param success true if the call was successful, false otherwise
     */
    void setMethodCallSuccess(boolean success);

    /**
     * Sets the username of the user in context (if known at this point)
     * @param username the username
     */
    void setUsername(String username);

    /**
     * Gets the username
     * 
     * @return the username
     */
    String getUsername();

    /**
     * Attaches the method name that triggered this event to the event
     * 
     * @param methodName the name of the method
     */
    void setMethodName(String methodName);

    /**
     * Gets the event properties map
     * 
     * @return the properties map
     */
    Map<String, Object> getProperties();

    /**
     * Sets all event properties
     * 
     * @param props the properties map
     */
    void setProperties(Map<String, Object> props);

    /**
     * Gets a property that attached to the event
     * 
     * @param key the property key
     * @return the property contained at the key
     */
    Object getProperty(String key);

    /**
     * Attach a property to the event
     * 
     * @param key the property key
     * @param prop the property
     */
    void setProperty(String key, Object prop);
}
