/*
 * Turns a transport state name into a TransportState holding a numeric code from 0 to 6, and
 * rejects names it does not know.
 */
package com.jalrevik.control.api.common.util;

import com.jalrevik.control.api.common.type.TransportState;
import com.jalrevik.control.api.common.type.TypeFactory;

public class TransportStateFactory
{
    public static final String STATE_STOPPED = "STOPPED";
    public static final String STATE_PLAYING = "PLAYING";
    public static final String STATE_TRANSITIONING = "TRANSITIONING";
    public static final String STATE_PAUSED_PLAYBACK = "PAUSED_PLAYBACK";
    public static final String STATE_PAUSED_RECORDING = "PAUSED_RECORDING";
    public static final String STATE_RECORDING = "RECORDING";
    public static final String STATE_NO_MEDIA = "NO_MEDIA_PRESENT";

    public static TransportState createTransportState(String transportStateStr)
    {
        // The instance comes from TypeFactory, and a null name returns it without calling the
        // setter.
        TransportState transportState = (TransportState) TypeFactory.getInstance(TransportState.class);

        if(transportStateStr != null)
        {
            // Matches are exact and case-sensitive: NO_MEDIA_PRESENT maps to 0, STOPPED to 1,
            // PLAYING to 2, TRANSITIONING to 3, PAUSED_PLAYBACK to 4, PAUSED_RECORDING to 5 and
            // RECORDING to 6. For example "PAUSED_PLAYBACK" sets 4, while "playing" falls through
            // to the exception.
            if(transportStateStr.equals(STATE_NO_MEDIA))
            {
                transportState.setTransportState(0);

            }
            else if(transportStateStr.equals(STATE_STOPPED))
            {
                transportState.setTransportState(1);

            }
            else if(transportStateStr.equals(STATE_PLAYING))
            {
                transportState.setTransportState(2);

            }
            else if(transportStateStr.equals(STATE_TRANSITIONING))
            {
                transportState.setTransportState(3);

            }
            else if(transportStateStr.equals(STATE_PAUSED_PLAYBACK))
            {
                transportState.setTransportState(4);

            }
            else if(transportStateStr.equals(STATE_PAUSED_RECORDING))
            {
                transportState.setTransportState(5);

            }
            else if(transportStateStr.equals(STATE_RECORDING))
            {
                transportState.setTransportState(6);

            }
            else
            {
                // Any other non-null string throws here instead of returning a default state.
                throw new IllegalArgumentException("Unknown transport state: " + transportStateStr);
            }
        }

        return transportState;
    }
}
