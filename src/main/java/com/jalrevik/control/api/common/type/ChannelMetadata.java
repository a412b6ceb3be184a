package com.jalrevik.control.api.common.type;

import java.io.Serializable;

/**
 * The Interface ChannelMetadata represents the Channel Metadata provided by a
 * Booster Channel.
 */
public interface ChannelMetadata extends Serializable {
    
    /**
     * Gets the booster id.
     * 
     * @return the booster id
     */
    String getBoosterId();
    
    /**
     * Sets the booster id.
     * 
     * @param boosterId the new booster id
     */
    void setBoosterId(String boosterId);
    
    /**
     * Gets the booster name.
     * 
     * @return the booster name
     */
    String getBoosterName();
    
    /**
     * Sets the booster name.
     * 
     * @param boosterId the new booster name
     */
    void setBoosterName(String boosterId);
    
    /**
     * Gets the booster pass phrase used for authentication.
     * 
     * @return the booster pass phrase
     */
    String getBoosterPassPhrase();
    
    /**
     * Sets the booster pass phrase.
     * 
     * @param boosterPassPhrase the new booster pass phrase
     */
    void setBoosterPassPhrase(String boosterPassPhrase);
    
    /**
     * Gets the booster URL.
     * 
     * @return the booster URL
     */
    String getBoosterUrl();
    
    /**
     * Sets the booster URL.
     * 
     * @param boosterUrl
     *            the new booster URL
     */
    void setBoosterUrl(String boosterUrl);

    /**
     * Gets the category.
     * 
     * @return the category
     */
    String[] getCategory();
    
    /**
     * Sets the category.
     * 
     * @param category the new category
     */
    void setCategory(String[] category);
    
    /**
     * Gets the configuration URL.
     * 
     * @return the configuration URL
     */
    String getConfigurationUrl();
    
    /**
     * Sets the configuration URL.
     * 
     * @param configurationUrl the new configuration URL
     */
    void setConfigurationUrl(String configurationUrl);
    
    /**
     * Gets the description.
     * 
     * @return the description
     */
    String getDescription();
    
    /**
     * Sets the description.
     * 
     * @param description the new description
     */
    void setDescription(String description);
    
    /**
     * Gets the developer name.
     * 
     * @return the developer name
     */
    String getDeveloperName();
    
    /**
     * Sets the developer name.
     * 
     * @param developerName the new developer name
     */
    void setDeveloperName(String developerName);
    
    /**
     * Gets the image url.
     * 
     * @return the image url
     */
    String getImageUrl();
    
    /**
     * Sets the image url.
     * 
     * @param imageUrl the new image url
     */
    void setImageUrl(String imageUrl);
    
    /**
     * Gets the master domain Ids.
     * 
     * @return the master domain Ids
     */
    String[] getMasterDomainIds();
    
    /**
     * Sets the Master Domain Ids.
     * 
     * @param masterDomainIds the new Master Domain Ids
     */
    void setMasterDomainIds(String[] masterDomainIds);
    
    /**
     * Whether the user has picked this channel.
     */
    boolean isSelected();

    void setSelected(boolean selected);

    /**
     * Domain the channel was selected for, one of the master domain ids when set.
     */
    void setSelectedDomainId(String selectedDomainId);
    
    String getSelectedDomainId();
    
    /**
     * Gets the status.
     * 
     * @return the status
     */
    String getStatus();

    /**
     * Sets the status.
     * 
     * @param status
     *            the new status
     */
    void setStatus(String status);
    
    /**
     * Gets the terms url.
     * 
     * @return the terms url
     */
    String getTermsUrl();
    
    /**
     * Sets the terms url.
     * 
     * @param termsUrl the new terms url
     */
    void setTermsUrl(String termsUrl);

}
