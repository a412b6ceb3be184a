/*
 * Holds the record of one method call: which method ran, whether it succeeded, which user made it,
 * and a map of extra named values of any type. The Simple XML annotations bind the fields to an
 * "Event" element. strict = false lets reading skip elements not mapped here, and every field is
 * optional. equals and hashCode both use all four fields, so two events with the same content
 * behave the same as map keys or set members, as long as neither is changed after being stored.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Event;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * A Java Bean that represents an {@link Event} on the system
 */
@Root(name = "Event", strict = false)
public class EventImpl implements Event {

    private static final long serialVersionUID = 1L;

    @Element(required = false)
    private String              methodName;

    /**
     * A primitive, so an event read from XML without this element reports false.
     */
    @Element(required = false)
    private boolean             methodCallSuccess;

    @Element(required = false)
    private String              username;

    /**
     * The values keep their own classes in the XML, so they are read back as the same types.
     */
    @ElementMap(required = false)
    private Map<String, Object> properties;

    /**
     * Starts with an empty map so getProperty and setProperty work on a fresh instance.
     */
    public EventImpl() {
        this.properties = new HashMap<String, Object>();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Event#getMethodName()
     */
    public String getMethodName() {
        return methodName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Event#setMethodName(java.lang.String)
     */
    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Event#isMethodCallSuccess()
     */
    public boolean isMethodCallSuccess() {
        return methodCallSuccess;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Event#setMethodCallSuccess(boolean)
     */
    public void setMethodCallSuccess(boolean success) {
        this.methodCallSuccess = success;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Event#getUsername()
     */
    public String getUsername() {
        return username;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Event#setUsername(java.lang.String)
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Event#getProperties()
     */
    public Map<String, Object> getProperties() {
        // Returns the live map, not a copy: entries put through it change this event, and so its
        // hashCode.
        return properties;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Event#setProperties(java.util.Map)
     */
    public void setProperties(Map<String, Object> props) {
        // Stores the given reference as is. After passing null, getProperty and setProperty throw
        // NullPointerException, while equals, hashCode and toString still handle it.
        this.properties = props;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Event#getProperty(java.lang.String)
     */
    public Object getProperty(String key) {
        // Returns null both for a missing key and for a key stored with a null value.
        return properties.get(key);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Event#setProperty(java.lang.String, java.lang.Object)
     */
    public void setProperty(String key, Object prop) {
        // Replaces any earlier value under the same key. On the default HashMap, a null key or
        // value is accepted.
        properties.put(key, prop);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final String cls = this.getClass().getSimpleName();
        final String method = " methodName [" + this.methodName + "], ";
        final String success = "methodCallSuccess [" + this.methodCallSuccess + "], ";
        final String user = "username [" + this.username + "], ";
        final String props = "properties [" + this.properties + "]";

        // Gives e.g. "EventImpl methodName [play], methodCallSuccess [true], username [null],
        // properties [{}]". getSimpleName reports the runtime class, so a subclass shows its own
        // name.
        return cls + method + success + user + props;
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
        result = prime * result + ((methodName == null) ? 0 : methodName.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses. For a fresh event (null strings,
        // empty map) the steps give 31, 2198, 68138 and finally 2112278.
        result = prime * result + (methodCallSuccess ? 1231 : 1237);
        result = prime * result + ((username == null) ? 0 : username.hashCode());
        result = prime * result + ((properties == null) ? 0 : properties.hashCode());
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
        // instanceof lets instances of subclasses pass as well, so a subclass that adds fields is
        // compared only on the four fields here.
        if (!(obj instanceof EventImpl)) {
            return false;
        }
        EventImpl other = (EventImpl)obj;
        if (methodName == null) {
            if (other.methodName != null) {
                return false;
            }
        } else if (!methodName.equals(other.methodName)) {
            return false;
        }
        if (methodCallSuccess != other.methodCallSuccess) {
            return false;
        }
        if (username == null) {
            if (other.username != null) {
                return false;
            }
        } else if (!username.equals(other.username)) {
            return false;
        }
        // Map.equals compares entries by content, so maps of different classes with the same
        // entries match.
        if (properties == null) {
            if (other.properties != null) {
                return false;
            }
        } else if (!properties.equals(other.properties)) {
            return false;
        }
        return true;
    }

}
