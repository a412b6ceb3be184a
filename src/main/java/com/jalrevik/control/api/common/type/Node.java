package com.jalrevik.control.api.common.type;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * An interface that represents a node within the content hierarchy of a device. A node can be either a folder, or an item. 
 */
public interface Node extends Serializable {
    
    /**
     * Gets the id of this node
     * 
     * @return the nodes identifier
     */
    String getId();
    
    /**
     * Gets the id of the nodes parent
     * 
     * @return the parent node identifier
     */
    String getParentId();
    
    /**
     * Flags wether the content of this node can be created,deleted, or altered
     * 
     * @return true if the contents of this node are restricted, false otherwise
     */
    boolean isRestricted();
    
    /**
     * Reurns the name of the node
     * 
     * @return the name of the node
     */
    String getName();
    
    /**
     * Returns the creator of the node
     * 
     * @return the name of the creator
     */
    String getCreator();
    
    /**
     * Gets the date this node was created as a string
     * 
     * @return the node creation date
     */
    String getCreatedDate();
    
    /**
     * Gets the UPNPClass of this node
     * 
     * @return the UPNPClass of the node
     */
    String getUPNPClass();
    
    /**
     * Gets a descriptive property of the node, i.e. album, artist, track number
     * 
     * @return the node property
     */
    String getProperty(String propertyName);
    
    /**
     * Gets all the properties that are available to the node
     * 
     * @return the properties that are available
     */
    Set<String> getPropertyNames();
    
    /**
     * Gets the resources that can be consumed from this node
     * 
     * @return the resources available
     */
    List<Resource> getResources();
    
    /**
     * Gets the URL to an image representing this node
     * 
     * @return the images url
     */
    String getImageUrl();
    
    /**
     * Sets the identifier of the node
     * 
     * @param id the nodes identifier
     */
    void setId(String id);
    
    /**
     * Sets the nodes parent identifier in the hierarchy
     * 
     * @param parentId the parent identifier
     */
    void setParentId(String parentId);
    
    /**
     * Sets the name of the Node
     * 
     * @param name the nodes name
     */
    void setName(String name);
    
    /**
     * Sets the name of the creator of the node
     * 
     * @param creator the nodes creator
     */
    void setCreator(String creator);
    
    /**
     * The date this node was created as a string
     * 
     * @param interval the node creation date
     */
    void setCreatedDate(String interval);
    
    /**
     * Sets the UPNPClass name of this node
     * 
     * @param upnpClass the node UPNPClass name
     */
    void setUPNPClass(String upnpClass);
    
    /**
     * Sets a resource on this node
     * 
     * @param resources the resource accessable via this node
     */
    void setResources(List<Resource> resources);
    
    /**
     * Sets a URL that directs to an image representing this node
     * 
     * @param imageUrl the image URL
     */
    void setImageUrl(String imageUrl);
    
    /**
     * Sets a descrptive property to the node
     * 
     * @param property the property to set
     */
    void setProperty(String key, String property);
}
