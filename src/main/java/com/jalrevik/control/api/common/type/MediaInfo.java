package com.jalrevik.control.api.common.type;

/**
 * Represents current media information for the playback of an item
 */
public interface MediaInfo extends APIResponse {

    /**
     * Gets the current playing medias URI
     * 
     * @return the media URI
     */
    String getCurrentURI();

    /**
     * Gets the current playing medias meta info as an xml string
     * 
     * @return the media meta info xml
     */
    String getCurrentURIMetaData();

    /**
     * Gets the duration of the playback, expressed in xsd:duration format
     * 
     * @return the duration in xsd:duration format
     */
    String getMediaDuration();

    /**
     * Gets the number of tracks present on the medium
     * 
     * @return the number of tracks on the medium
     */
    Long getNrTracks();

    /**
     * Gets the URI of the next media
     * 
     * @return the next media URI
     */
    String getNextURI();

    /**
     * Gets the next media metadata as an xml string
     * 
     * @return the meta data as xml
     */
    String getNextURIMetaData();

    /**
     * Gets the strings representing the supported and current playing media
     * 
     * @return the medium playback string
     */
    String getPlayMedium();

    /**
     * @return the medium recording string
     */
    String getRecordMedium();

    /**
     * @return the medium write status string
     */
    String getWriteStatus();

    /**
     * Sets the current playing media URI
     * 
     * @param uri the media uri
     */
    void setCurrentURI(String uri);

    /**
     * Sets the current playing media Metadata as an xml string
     * 
     * @param metaData the meta data as xml
     */
    void setCurrentURIMetaData(String metaData);

    /**
     * Sets the playback duration of the current media as a XSD:DURATION string
     * 
     * @param duration the duration in xsd:duration format
     */
    void setMediaDuration(String duration);

    /**
     * Sets the number of tracks present on the medium
     * 
     * @param numTracks the number of tracks on the medium
     */
    void setNrTracks(Long numTracks);

    /**
     * Sets the URI for the next media to play
     * 
     * @param uri the uri to the next media
     */
    void setNextURI(String uri);

    /**
     * Sets, as an xml string, the meta data of the next media to be played
     * 
     * @param metaData the xml string of the metadata
     */
    void setNextURIMetaData(String metaData);

    /**
     * Sets the play medium string
     * 
     * @param medium the medium
     */
    void setPlayMedium(String medium);

    /**
     * Sets the record medium string
     * 
     * @param medium the medium
     */
    void setRecordMedium(String medium);

    /**
     * Sets the write status of the medium
     * 
     * @param status the write status
     */
    void setWriteStatus(String status);
}
