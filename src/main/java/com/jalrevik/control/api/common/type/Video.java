package com.jalrevik.control.api.common.type;

import java.io.Serializable;

/*
 * The video interface represent a video node
 */
public interface Video extends Node, Serializable {
    /**
     * UPnP class string that identifies video items.
     */
    String UPNP_CLASS = "object.item.videoItem";


    /**
     * filterMimeTypes limits which MIME types the returned URL may have.
     */
    String getVideoURL(String[] filterMimeTypes);
}
