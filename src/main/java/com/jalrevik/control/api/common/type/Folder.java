package com.jalrevik.control.api.common.type;

import java.io.Serializable;

/**
 * A folder within the collection tree of a device
 */
public interface Folder extends Node, Serializable {
    
    /**
     * Any node class starting with this container prefix is a folder, and items use the
     * object.item prefix instead.
     */
    public static final String UPNP_CLASS = "object.container";
    
    public static final String MIME_TYPE = "folder/folder";
    
    /**
     * Gets the number of children attached to the folder
     * 
     * @return the number of children
     */
    int getNumberOfChildren();
    
    /**
     * Sets the number of children attached to the folder
     * 
     * @param numChildren the number of children of the folder
     */
    void setNumberOfChildren(int numChildren);
}
