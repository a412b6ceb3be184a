package com.jalrevik.control.api.common.type;

import java.io.Serializable;

/**
 * A UPNP Service hosted by a device
 */
public interface Service extends Serializable {
    /**
     * Gets the type of the service. For example upnp:ContentDirectory
     * 
     * @return the type
     */
    String getType();

    /**
     * Gets the ID of the Services, for example urn:upnp-org:serviceId:ContentDirectory
     * 
     * @return the service id
     */
    String getId();

    /**
     * Gets the URL to the service
     * 
     * @return the service url
     */
    String getServiceURL();

    /**
     * Gets the URL to send control messages to.
     * 
     * @return the control url
     */
    String getControlURL();

    /**
     * Gets the URL to subscribe to for this service
     * 
     * @return the event subscription url
     */
    String getEventSubscriptionURL();

    /**
     * Sets the type of the service. For example upnp:ContentDirectory
     * 
     * @param type the type
     */
    void setType(String type);

    /**
     * Sets the ID of the Services, for example urn:upnp-org:serviceId:ContentDirectory
     * 
     * @param id the service id
     */
    void setId(String id);

    /**
     * Sets the URL to the service
     * 
     * @param url the service url
     */
    void setServiceURL(String url);

    /**
     * Sets the URL to send control messages to.
     * 
     * @param url the control url
     */
    void setControlURL(String url);

    /**
     * Sets the URL to subscribe to for this service
     * 
     * @param url the event subscription url
     */
    void setEventSubscriptionURL(String url);
}
