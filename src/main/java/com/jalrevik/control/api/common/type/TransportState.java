package com.jalrevik.control.api.common.type;

/*
* Represents the transport state of the system
 */
public interface TransportState extends APIResponse {
    // The system does not know about any media at this time
    int STATE_NO_MEDIA = 0;
    // Playback is stopped
    int STATE_STOPPED = 1;
    // The system is playing right now
    int STATE_PLAYING = 2;
    // The system is transitioning between states
    int STATE_TRANSITIONING = 3;
    // Playback has been paused
    int STATE_PAUSED_PLAYBACK = 4;
    // Recording has been paused
    int STATE_PAUSED_RECORDING = 5;
    // The system is recording right now
    int STATE_RECORDING = 6;

    /**
     * Returns one of the STATE_ constants defined above.
     */
    int getTransportState();

    /**
     * Values outside 0 to 6 are not checked by this interface.
     */
    void setTransportState(int transportState);
}
