package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.GenericContainer;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * A Java Bean that wraps other objects by name
 */
@Root(name = "GenericContainer", strict = false)
public class GenericContainerImpl implements GenericContainer {

    private static final long serialVersionUID = 1L;

    /**
     * The values keep their own classes in the XML, so they are read back as the same types.
     */
    @ElementMap(required = false)
    private Map<String, Object> map;

    /**
     * Starts with an empty map so put and get work on a fresh instance.
     */
    public GenericContainerImpl() {
        this.map = new HashMap<String, Object>();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.GenericContainer#put(java.lang.String, java.lang.Object)
     */
    public void put(String key, Object value) {
        // Replaces any value already stored under the same key.
        map.put(key, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.GenericContainer#get(java.lang.String)
     */
    public Object get(String key) {
        return map.get(key);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.GenericContainer#setMap(java.util.Map)
     */
    public void setMap(Map<String, Object> map) {
        // Stored as given. With null, put and get throw NullPointerException.
        this.map = map;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.GenericContainer#getMap()
     */
    public Map<String, Object> getMap() {
        // Returns the live map, not a copy, so changes through it change this container and its
        // hash code.
        return map;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " map [" + this.map + "]";
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // An empty map and a null map both give 31 here, yet equals tells them apart. Sharing a
        // hash is allowed.
        result = prime * result + ((map == null) ? 0 : map.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof GenericContainerImpl)) {
            return false;
        }
        GenericContainerImpl other = (GenericContainerImpl)obj;
        if (map == null) {
            if (other.map != null) {
                return false;
            }
        } else if (!map.equals(other.map)) {
            return false;
        }
        return true;
    }

}
