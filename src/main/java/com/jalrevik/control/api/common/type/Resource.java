package com.jalrevik.control.api.common.type;

import java.io.Serializable;
import java.util.Set;

/**
 * Represents a resource that can be consumed via a nodes URI
 */
public interface Resource extends Serializable {
    
    /**
     * Gets the Content URI
     * 
     * @return the content uri
     */
    String getUrl();
    
    /**
     * Gets the resources protocol info
     * 
     * @return the resource protocol info
     */
    String getProtocolInfo();
    
    /**
     * Gets the resource byte size
     * 
     * @return the resource size in bytes
     */
    long getSize();
    
    /**
     * Gets a descriptive property like the resource bitrate
     * 
     * @return the resource property
     */
    String getProperty(String propertyName);
    
    /**
     * Gets the names of all properties set on the resource
     * 
     * @return the property names
     */
    Set<String> getPropertyNames();
    
    /**
     * Sets the content uri
     * 
     * @param uri the content uri
     */
    void setUrl(String uri);
    
    /**
     * Sets the protocol info
     * 
     * @param protocolInfo the resource protocolinfo
     */
    void setProtocolInfo(String protocolInfo);
    
    /**
     * Sets the size of the resource in bytes
     * 
     * @param size the resource size
     */
    void setSize(long size);
    
    /**
     * Sets a descriptive property on the resource
     * 
     * @param property the property
     */
    void setProperty(String key, String property);
}
