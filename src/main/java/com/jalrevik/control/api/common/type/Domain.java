package com.jalrevik.control.api.common.type;

import java.io.Serializable;
import java.util.List;

public interface Domain extends Serializable {

    /**
     * Gets the domain id of the domain.
     * @return the domain id if found, null otherwise
     */
    String getDomainId();

    /**
     * Sets the domain id of the domain.
     * @param domainId the domain id if found, null otherwise
     */
    void setDomainId(String domainId);
    
    /**
     * Gets the domain name
     * @return the domain name
     */
    String getDomainName();
    
    /**
     * Sets the domain name
     * @param domainName the name
     */
    void setDomainName(String domainName);
    
    /**
     * Returns if this domain belongs to a friend
     * @return true if it is a friend's domain, false otherwise
     */
    boolean isFriendsDomain();
    
    /**
     * Sets if this domain belongs to a friend
     * @param friendsDomain determine if domain is friends domain
     */
    void setFriendsDomain(boolean friendsDomain);
    
    /**
     * Gets a description for this domain
     * @return the domain description
     */
    String getDescription();
    
    /**
     * Sets a description for this domain
     * @param description the domain description
     */
    void setDescription(String description);
    
    /**
     * Returns the friend of the domain
     * @return the friends name, null if none
     */
    String getFriendsName();
    
    /**
     * Set to null when the domain has no friend.
     */
    void setFriendsName(String friendsName);

    /**
     * If the domain is alive or not 
     * @return true if it is alive, false otherwise
     */
    boolean isAlive();
    
    /**
     * Determines if the domain is alive
     * @param alive the alive flag
     */
    void setAlive(boolean alive);
    
    /**
     * Get the active list of client devices
     *
     * @return the activeDevices
     */
    List<Device> getActiveDevices();

    /**
     * @param activeDevices  The active client devices, null to clear the list of active devices
     */
    void setActiveDevices(List<Device> activeDevices);
    
}
