package com.jalrevik.control.api.common.type;

/**
 * Represents information on the position of a UPNP device
 */
public interface PositionInfo extends APIResponse {

    /**
     * Gets the current track number the media
     * 
     * @return the current track number
     */
    Long getCurrentTrack();
    
    /**
     * Gets the xsd:duration string representing the length of the track
     *  
     * @return the current track length
     */
    String getCurrentTrackDuration();
    
    /**
     * Gets a XML string representing the meta data of the current item
     * 
     * @return the current track meta data as an xml string
     */
    String getCurrentTrackMetaData();
    
    /**
     * Gets the URI of the currently playing track
     * 
     * @return the current track uri
     */
    String getCurrentTrackURI();
    
    /**
     * Gets the absolute position of the track
     * 
     * @return the absolute time position in xsd:duration format
     */
    String getAbsoluteTimePosition();
    
    /**
     * Gets the relative position of the track
     * 
     * @return the relative time position in xsd:duration format
     */
    String getRelativeTimePosition();
    
    /**
     * Gets the absolute counter of the track
     * 
     * @return the absolute counter position
     */
    Integer getAbsoluteCounterPosition();
    
    /**
     * Gets the relative counter of the track
     * 
     * @return the relative counter position
     */
    Integer getRelativeCounterPosition();
    
    /**
     * Sets the track number of the current item
     * 
     * @param track the track number
     */
    void setCurrentTrack(Long track);
    
    /**
     * Sets the current track length
     * 
     * @param trackDuration the track length
     */
    void setCurrentTrackDuration(String trackDuration);
    
    /**
     * Sets the meta data as a XML string for the playing track
     * 
     * @param metaData the meta data as a xml string
     */
    void setCurrentTrackMetaData(String metaData);
    
    /**
     * Sets the URI of the current track
     * 
     * @param uri the URI of the track 
     */
    void setCurrentTrackURI(String uri);
    
    /**
     * Sets the absolute position of the track
     * 
     * @param position the absolute position as a xsd:duration string
     */
    void setAbsoluteTimePosition(String position);
    
    /**
     * Sets the relative position of the track
     * 
     * @param position the relative position as a xsd:duration string
     */
    void setRelativeTimePosition(String position);
    
    /**
     * Sets the absolute position of the currently playing media
     * 
     * @param position the absolute position
     */
    void setAbsoluteCounterPosition(Integer position);
    
    /**
     * Sets the relative position of the currently playing media
     * 
     * @param position the relative position
     */
    void setRelativeCounterPosition(Integer position);
}
