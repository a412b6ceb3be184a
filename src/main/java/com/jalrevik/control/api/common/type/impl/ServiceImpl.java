/*
 * Maps a non-strict XML Service element onto five optional strings: an id, a type and three URLs.
 * The class has no APIResponseImpl base, so hashCode starts from 1 and equals checks for null
 * itself instead of calling a superclass method. Values are stored as received, with no URL
 * parsing or checks. Equality is plain string equality on all five fields, taken in the same
 * alphabetical order that hashCode uses.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Service;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A Java bean that represents a Service return by the API
 */
@Root(name = "Service", strict = false)
public class ServiceImpl implements Service {

    /**
     * Serializable class so we need a unique stamp at runtime
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field is optional; an absent element leaves its field null, which toString prints as
     * null.
     */
    @Element(required = false)
    private String            id;

    @Element(required = false)
    private String            type;

    /**
     * The URLs are opaque strings, so forms that differ only in their text, such as with and
     * without a trailing slash, are different values.
     */
    @Element(required = false)
    private String            controlURL;

    @Element(required = false)
    private String            eventSubscriptionURL;

    @Element(required = false)
    private String            serviceURL;

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Service#getId()
     */
    public String getId() {
        return id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Service#setId(java.lang.String)
     */
    public void setId(String id) {
        this.id = id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Service#getType()
     */
    public String getType() {
        return type;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Service#setType(java.lang.String)
     */
    public void setType(String type) {
        // type is stored as-is; nothing here restricts it to known values.
        this.type = type;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Service#getControlURL()
     */
    public String getControlURL() {
        return controlURL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.Service#setControlURL(java.lang.String)
     */
    public void setControlURL(String controlURL) {
        // Stored without validation; passing null clears the value.
        this.controlURL = controlURL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Service#getEventSubscriptionURL()
     */
    public String getEventSubscriptionURL() {
        return eventSubscriptionURL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Service#setEventSubscriptionURL
     * (java .lang.String)
     */
    public void setEventSubscriptionURL(String eventSubscriptionURL) {
        this.eventSubscriptionURL = eventSubscriptionURL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Service#getServiceURL()
     */
    public String getServiceURL() {
        return serviceURL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.Service#setServiceURL(java.lang.String)
     */
    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Fields are printed in declaration order with id first, unlike hashCode and equals, which
        // go alphabetically.
        StringBuilder builder = new StringBuilder();
        builder.append("ServiceImpl [id=");
        builder.append(id);
        builder.append(", type=");
        builder.append(type);
        builder.append(", controlURL=");
        builder.append(controlURL);
        builder.append(", eventSubscriptionURL=");
        builder.append(eventSubscriptionURL);
        builder.append(", serviceURL=");
        builder.append(serviceURL);
        builder.append("]");
        return builder.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // A Service with all fields null hashes to 31 to the fifth power, 28629151, because each
        // step multiplies by 31 and adds 0.
        int result = 1;
        result = prime * result + ((controlURL == null) ? 0 : controlURL.hashCode());
        result = prime * result + ((eventSubscriptionURL == null) ? 0 : eventSubscriptionURL.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((serviceURL == null) ? 0 : serviceURL.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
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
        // Rejects null up front; the instanceof test below would reject it as well.
        if (obj == null) {
            return false;
        }
        // instanceof lets a subclass compare equal to a ServiceImpl when the five strings match.
        if (!(obj instanceof ServiceImpl)) {
            return false;
        }
        ServiceImpl other = (ServiceImpl)obj;
        // For each field, two nulls match, null against a value fails, and otherwise String.equals
        // decides, which is case-sensitive.
        if (controlURL == null) {
            if (other.controlURL != null) {
                return false;
            }
        } else if (!controlURL.equals(other.controlURL)) {
            return false;
        }
        if (eventSubscriptionURL == null) {
            if (other.eventSubscriptionURL != null) {
                return false;
            }
        } else if (!eventSubscriptionURL.equals(other.eventSubscriptionURL)) {
            return false;
        }
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        if (serviceURL == null) {
            if (other.serviceURL != null) {
                return false;
            }
        } else if (!serviceURL.equals(other.serviceURL)) {
            return false;
        }
        if (type == null) {
            if (other.type != null) {
                return false;
            }
        } else if (!type.equals(other.type)) {
            return false;
        }
        // Reached only if all five fields matched.
        return true;
    }

}
