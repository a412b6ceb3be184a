/*
 * Item subtype that adds nothing and starts with a blank MediaItem.
 */
package com.qualcomm.qce.allplay.jukebox.model;

public class LocalMediaItem extends Item {
    
    private static final long serialVersionUID = 284148401716821084L;
    
    public LocalMediaItem() {
        super();
    }
    
}
