/*
 * Declares the AVTransport 1.0 contract for a UPnP media transport: string constants for action
 * names, state-variable names and allowed state values, plus one method per action. Each method
 * receives the action's input arguments as a Dictionary, returns its output arguments as a
 * Dictionary, and may throw any Exception. Implementers supply all behaviour, and callers identify
 * the service by SERVICE_TYPE, SERVICE_ID and SERVICE_VERSION. As interface fields, every constant
 * here is implicitly public, static and final.
 */
package com.jalrevik.upnp.templates;

import java.util.Dictionary;

/**
 * AVTransport 1.0
 */
public interface AVTransport1
{
    //Error codes
    final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";

    //Action names
    final String SET_AVI_TRANSPORT_URI = "SetAVTransportURI";
    /**
     * Each action-name constant holds the exact wire name, while the matching method below uses
     * the lower-camel form, so GET_MEDIA_INFO pairs with getMediaInfo and STOP with stop.
     */
    final String GET_MEDIA_INFO = "GetMediaInfo";
    final String GET_TRANSPORT_INFO = "GetTransportInfo";
    final String GET_POSITION_INFO = "GetPositionInfo";
    final String GET_DEVICE_CAPABILITIES = "GetDeviceCapabilities";
    final String GET_TRANSPORT_SETTINGS = "GetTransportSettings";
    final String STOP = "Stop";
    final String PLAY = "Play";
    final String SEEK = "Seek";
    final String NEXT = "Next";
    final String PREVIOUS = "Previous";
    final String PAUSE = "Pause";
    final String GET_CURRENT_TRANSPORT_ACTIONS = "GetCurrentTransportActions";

    // Evented State Variables
    final String INSTANCE_ID = "InstanceID";
    /**
     * TRANSPORT_PLAY_SPEED holds "Speed", so lookups made with it use that key. The normal speed
     * declared later, PLAY_SPEED_NORMAL, is the String "1" rather than a number, so speeds are
     * compared as text.
     */
    final String TRANSPORT_PLAY_SPEED = "Speed";
    final String NR_TRACKS = "NrTracks";
    final String TRACK_DURATION = "TrackDuration";
    final String TRACK_META_DATA = "TrackMetaData";
    final String TRACK_URI = "TrackURI";
    final String REL_TIME = "RelTime";
    final String ABS_TIME = "AbsTime";
    final String REL_COUNT = "RelCount";
    final String ABS_COUNT = "AbsCount";
    final String CURRENT_TRANSPORT_STATUS = "CurrentTransportStatus";
    final String CURRENT_TRANSPORT_STATE = "CurrentTransportState";
    final String CURRENT_SPEED = "CurrentSpeed";
    final String CURRENT_URI = "CurrentURI";
    final String CURRENT_URI_METADATA = "CurrentURIMetaData";
    final String NEXT_URI = "NextURI";
    final String NEXT_URI_METADATA = "NextURIMetaData";
    final String PLAY_MEDIUM = "PlayMedium";
    final String RECORD_MEDIUM = "RecordMedium";
    final String WRITE_STATUS = "WriteStatus";
    final String ACTIONS = "Actions";

    //State Variables (non-evented)
    final String PLAY_SPEED_NORMAL = "1";
    final String TRACK = "Track";
    /**
     * STATUS_OK and STATUS_ERROR are the two values declared for the CURRENT_TRANSPORT_STATUS
     * variable.
     */
    final String STATUS_OK = "OK";
    final String STATUS_ERROR = "ERROR_OCCURRED";

    // Transport states
    final String STATE_STOPPED = "STOPPED";
    /**
     * The STATE_ strings are the values for CURRENT_TRANSPORT_STATE. Note that STATE_NO_MEDIA
     * holds "NO_MEDIA_PRESENT", so code that builds names from the constant's name will not match.
     */
    final String STATE_PLAYING = "PLAYING";
    final String STATE_TRANSITIONING = "TRANSITIONING";
    final String STATE_PAUSED_PLAYBACK = "PAUSED_PLAYBACK";
    final String STATE_PAUSED_RECORDING = "PAUSED_RECORDING";
    final String STATE_RECORDING = "RECORDING";
    final String STATE_NO_MEDIA = "NO_MEDIA_PRESENT";

    // Optional State Variables
    public final String[] TRANSPORT_ACTIONS = new String[]
            {"Play", "Stop", "Pause", "Seek", "Next", "Previous", "Record"};

    /**
     * Every action method has this shape: a Dictionary of named arguments in, a Dictionary out,
     * with failure reported by throwing.
     */
    Dictionary setAVTransportURI(Dictionary input) throws Exception;

    Dictionary getMediaInfo(Dictionary input)  throws Exception;

    Dictionary getTransportInfo(Dictionary input)  throws Exception;

    Dictionary getPositionInfo(Dictionary input)  throws Exception;

    Dictionary getDeviceCapabilities(Dictionary input)  throws Exception;

    Dictionary getTransportSettings(Dictionary input)  throws Exception;

    Dictionary stop(Dictionary input)  throws Exception;

    Dictionary play(Dictionary input)  throws Exception;

    Dictionary pause(Dictionary input)  throws Exception;

    Dictionary seek(Dictionary input)  throws Exception;

    Dictionary next(Dictionary input)  throws Exception;

    Dictionary previous(Dictionary input)  throws Exception;

    /**
     * The values reported for ACTIONS come from TRANSPORT_ACTIONS. That array includes "Record",
     * which has a record method but no action-name constant of its own.
     */
    Dictionary getCurrentTransportActions(Dictionary input)  throws Exception;

    /**
     * The ":1" suffix of the type URN corresponds to SERVICE_VERSION "1.0".
     */
    final String SERVICE_TYPE = "urn:schemas-upnp-org:service:AVTransport:1";

    final String SERVICE_ID = "urn:upnp-org:serviceId:AVTransport";

    final String SERVICE_VERSION = "1.0";

    //Optional actions
    Dictionary setPlayMode(Dictionary input)  throws Exception;
    /**
     * NOT_IMPLEMENTED is the only error code declared in this interface.
     */
    Dictionary setRecordQualityMode(Dictionary input)  throws Exception;
    Dictionary record(Dictionary input)  throws Exception;


    Dictionary setNextAVTransportURI(Dictionary input)  throws Exception;
}
