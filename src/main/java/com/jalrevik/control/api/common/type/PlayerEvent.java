package com.jalrevik.control.api.common.type;

import java.util.Map;

/**
 * Represents the state of a players playback status
 */
public interface PlayerEvent extends APIResponse {
    
    /**
     * These strings are compared against the state reported by the player, so they must match its
     * values exactly, including upper case and underscores.
     */
    public static final String STATE_PLAYING = "PLAYING";
    public static final String STATE_STOPPED = "STOPPED";
    public static final String STATE_TRANSITIONING = "TRANSITIONING";
    public static final String STATE_RECORDING = "RECORDING";
    /**
     * The value is NO_MEDIA_PRESENT, not the shorter constant name, so compare against this
     * constant rather than typing the literal.
     */
    public static final String STATE_NO_MEDIA = "NO_MEDIA_PRESENT";
    /**
     * Paused playback and paused recording are separate states, so a check for "paused" must test
     * both values when either is relevant.
     */
    public static final String STATE_PAUSED_PLAYBACK = "PAUSED_PLAYBACK";
    public static final String STATE_PAUSED_RECORDING = "PAUSED_RECORDING";
    
    /**
     * Gets the current state of the player
     * 
     * @return the player state
     */
    String getState();
    
    /**
     * Gets the UUID of the player which is states are being reported
     * 
     * @return the UUID of the player
     */
    String getPlayerUUID();
    
    /**
     * Gets the ID of the service, i.e. rendering or avtransport
     * 
     * @return the ID of the service
     */
    String getServiceId();
    
    /**
     * Gets any raw events that were bundled along with the player event
     * 
     * @return a map of raw events
     */
    Map<String, ?> getRawEvents();
    
    /**
     * Sets the state
     * 
     * @param state the player state string
     */
    void setState(String state);
    
    /**
     * Sets the UUID of the player
     * 
     * @param uuid the player UUID
     */
    void setPlayerUUID(String uuid);
    
    /**
     * Sets the service id
     * 
     * @param serviceId the ID of the service
     */
    void setServiceId(String serviceId);
    
    /**
     * Sets raw events that were bundled along with a player event
     * 
     * @param essions the raw events
     */
    void setRawEvents(Map<String, ?> essions);
}
