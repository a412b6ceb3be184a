/*
 * Audio-item view of a Node: artist, album, year, genre and track tags are all kept as strings.
 */
package com.jalrevik.control.api.common.type;

import java.io.Serializable;

public interface Audio extends Serializable, Node {
    
    /**
     * UPnP class string that names audio items.
     */
    public static final String UPNP_CLASS = "object.item.audioItem";
    

    String getArtist();
    void setArtist(String artist);
    
    String getAlbum();
    void setAlbum(String album);

    String getYear();
    void setYear(String year);
    
    String getGenre();
    void setGenre(String genre);

    String getTrack();
    void setTrack(String track);
    
    /**
     * The filter array is passed in to pick the URL to return.
     */
    String getMusicURL(String[] filter);
}
