package com.jalrevik.control.api.common.type;

import java.io.Serializable;

/**
 * An icon that represents the device typically displayed in UPNP compliant browsers
 */
public interface Icon extends Serializable {
    
    /**
     * Gets the MimeType of this icon
     * 
     * @return the mimeType of the icon
     */
    String getMimeType();
    
    /**
     * Gets the pixel width of the icon
     * 
     * @return the width of the icon in pixels
     */
    int getWidth();
    
    /**
     * Gets the pixel height of the icon
     * 
     * @return the height of the icon in pixels
     */
    int getHeight();
    
    /**
     * Gets the color depth of the icon
     * 
     * @return the image color depth
     */
    int getDepth();
    
    /**
     * Gets the URL to the resource of the icon
     * 
     * @return the url to the icon
     */
    String getURL();
    
    /**
     * Gets the byte size of the icon data
     * 
     * @return the size of the icon resource
     */
    int getSize();
    
    /**
     * Sets the Mimetype of the icon
     * 
     * @param mimeType the icon mimetype
     */
    void setMimeType(String mimeType);
    
    /**
     * Sets the pixel width of the iocn
     * 
     * @param width the icon width
     */
    void setWidth(int width);
    
    /**
     * Sets the pixel height of the icon
     * 
     * @param height the icon height
     */
    void setHeight(int height);
    
    /**
     * Sets the color depth of the icon
     * 
     * @param colorDepth the image color depth
     */
    void setDepth(int colorDepth);
    
    /**
     * Sets the URL to the resource of the icon
     * 
     * @param url the url to the icon resource
     */
    void setURL(String url);
    
    /**
     * Sets the byte size of the icon resource
     * 
     * @param size the byte size of the icon
     */
    void setSize(int size);
}
