package com.jalrevik.control.api.common.type;

import java.io.Serializable;
import java.util.Map;

/**
 * A generic container class capable of wrapping other objects
 */
public interface GenericContainer extends Serializable {
    
    /**
     * Puts a value into the container
     * 
     * @param key the reference name of the object
     * @param value the object to store
     */
    void put(String key, Object value);
    
    /**
     * Gets a value from the container
     * 
     * @param key the reference name of the object
     */
    Object get(String key);
    
    /**
     * Sets all the objects held by the container
     * 
     * @param map the map of the objects
     */
    void setMap(Map<String, Object> map);
    
    /**
     * Gets the entire map of objects held by the container
     * 
     * @return the map of objects
     */
    Map<String, Object> getMap();
}
