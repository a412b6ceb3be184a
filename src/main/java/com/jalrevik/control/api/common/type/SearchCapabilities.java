package com.jalrevik.control.api.common.type;

/**
 * A response that represents information on the parameters you can use in a search
 */
public interface SearchCapabilities extends APIResponse {
    
    
    /**
     * Gets a comma seperated list of capability property names, for example:
     * <br/>
     * <br/>
     * "upnp:class,@id,@parentID"
     * 
     * 
     * @return the search capabilities
     */
    String getSearchCapabilities();
    
    /**
     * Sets the capabilities list
     * 
     * @param caps the capabilities
     */
    void setSearchCapabilities(String caps);
}
