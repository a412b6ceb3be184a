package com.jalrevik.control.api.common.type;

/*
* Holds device volume information
 */
public interface VolumeInfo extends APIResponse {
    // Returns the current system volume
    Integer getCurrentVolume();

    // Returns the max system volume
    Integer getMaxVolume();

    // Returns the min system volume
    Integer getMinVolume();
    
    // Returns the incremental step for the volume
    Integer getVolumeStep();

    // Indicates if the device can be muted
    boolean isCanMute();

    //Indicates whether the device is curently muted
    boolean isMute();
    
    /**
     * The flag is named mute but it sets canMute.
     */
    void setCanMute(boolean mute);
    
    void setCurrentVolume(Integer vol);
    
    void setMaxVolume(Integer vol);
    
    void setMinVolume(Integer vol);
    
    void setMute(boolean mute);
    
    void setVolumeStep(Integer vol);
}
