package com.jalrevik.control.api.common.type;

/**
 * A response object detailing information on if a device is currently playing a media item
 */
public interface PlayingResponse extends APIResponse {
    
    /**
     * Gets the players playing status
     * 
     * @return true if the device is playing, alse otherwise
     */
    boolean isPlaying();
    
    /**
     * Sets whether the player is performing playback
     * 
     * @param isPlaying true if the player is playing audio, video, or other media
     */
    void setPlaying(boolean isPlaying);
}
