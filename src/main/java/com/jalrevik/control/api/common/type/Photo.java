package com.jalrevik.control.api.common.type;

import java.io.Serializable;

/**
 * Represents a photo on a media server
 */
public interface Photo extends Node, Serializable {
    
    /**
     * UPNP Item Class name
     */
    public static final String UPNP_CLASS = "object.item.imageItem";
    
    /**
     * Default size photo image
     */
    public static final int DEFAULT = 0;
    
    /**
     * Thumbnail photo resource
     */
    public static final int THUMBNAIL = 1;
    
    /**
     * Small size image
     */
    public static final int SMALL = 2;
    
    /**
     * Mediumsize image
     */
    public static final int MEDIUM = 3;
    
    /**
     * Large photo resource
     */
    public static final int LARGE = 4;
    
    /**
     * Gets a photo resource url
     * 
     * @param size one of DEFAULT, THUMBNAIL, SMALL, MEDIUM or LARGE
     * @param params the portions of the photo URL that can be configured
     * @return the photo URL
     */
    String getPhotoUrl(int size, String[] params);
}
