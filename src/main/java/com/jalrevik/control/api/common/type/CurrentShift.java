package com.jalrevik.control.api.common.type;

import java.io.Serializable;

/**
 * Describes one piece of content shifted between domains, from the source domain to the target
 * domain.
 */
public interface CurrentShift extends Serializable {
    
    /**
     * Get the Domain name the content was shared to.
     * @return the shareDomain
     */
    String getTargetDomainName();

    /**
     * Set the Domain name the content was shared to.
     * @param domainName the shareDomain to set
     */
    void setTargetDomainName(String domainName);

    /**
     * Get the Domain Id the content was shared to.
     * @return the shareDomainId
     */
    String getTargetDomainId();

    /**
     * Set the Domain Id the content was shared to.
     * @param domainId the shareDomainId to set
     */
    void setTargetDomainId(String domainId);

    /**
     * @return the shareDate
     */
    long getShareDate();

    /**
     * @param shareDate the shareDate to set
     */
    void setShareDate(long shareDate);
    
    /**
     * True when another user shifted this content to the current user; the shifted-from username
     * then names the sender.
     */
    boolean isShiftedToYou();
    
    void setShiftedToYou(boolean shiftedToYou);
    
    String getShiftedFromUsername();
    
    void setShiftedFromUsername(String shiftedFromUsername);

    /**
     * Device the shift involves, identified by UUID and by name.
     */
    String getDeviceUUID();

    void setDeviceUUID(String deviceUUID);

    String getClientTargetId();

    void setClientTargetId(String clientTargetId);

    String getSourceDomainId();

    void setSourceDomainId(String sourceDomainId);

    String getSourceDomainName();

    void setSourceDomainName(String sourceDomainName);

    String getDeviceName();

    void setDeviceName(String deviceName);

}
