/*
 * Wraps a UPnPService as an AVTransport client. Each action method passes an action name constant
 * and an argument dictionary to doAction in GenericService and returns its result. The Long-based
 * overloads build a new Hashtable holding InstanceID and any further arguments, then call the
 * matching dictionary method. The string constants supply the action, argument and state-variable
 * names, and several state values, for building requests and reading responses.
 */
package com.jalrevik.upnp.client;

import com.jalrevik.upnp.templates.AVTransport1;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.service.upnp.UPnPService;

public class AVTransport extends GenericService implements AVTransport1 {

    public static final String CURRENT_TRANSPORT_STATE = "CurrentTransportState";
    /**
     * Values that can appear under CurrentTransportState in a returned dictionary; compare them
     * with equals, since they are plain strings.
     */
    public static final String STATE_NO_MEDIA = "NO_MEDIA_PRESENT";
    public static final String STATE_STOPPED = "STOPPED";
    public static final String STATE_PLAYING = "PLAYING";
    public static final String STATE_PAUSED_PLAYBACK = "PAUSED_PLAYBACK";
    public static final String STATE_TRANSITIONING = "TRANSITIONING";
    public static final String STATE_RECORDING = "RECORDING";
    public static final String STATE_PAUSED_RECORDING = "PAUSED_RECORDING";
    public static final String CURRENT_TRANSPORT_STATUS = "CurrentTransportStatus";
    public static final String STATUS_OK = "OK";
    public static final String STATUS_ERROR = "ERROR_OCCURRED";
    public static final String CURRENT_SPEED = "CurrentSpeed";
    /**
     * The Speed argument is a string, so normal playback is the text "1" and not a number.
     */
    public static final String PLAY_SPEED_NORMAL = "1";
    public static final String TRANSPORT_PLAY_SPEED = "Speed";
    public static final String PLAY_MEDIUM = "PlayMedium";
    public static final String RECORD_MEDIUM = "RecordMedium";
    public static final String WRITE_STATUS = "WriteStatus";
    public static final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";
    /**
     * Action names as strings; each entry equals the matching single-action constant, for example
     * PLAY.
     */
    public static final String TRANSPORT_ACTIONS[] = {"Play", "Stop", "Pause", "Seek", "Next", "Previous", "Record"};
    public static final String TRACK_DURATION = "TrackDuration";
    public static final String MEDIA_DURATION = "MediaDuration";
    public static final String CURRENT_URI = "CurrentURI";
    public static final String CURRENT_URI_METADATA = "CurrentURIMetaData";
    public static final String NEXT_URI = "NextURI";
    public static final String NEXT_URI_METADATA = "NextURIMetaData";
    public static final String TRACK = "Track";
    public static final String TRACK_URI = "TrackURI";
    public static final String REL_TIME = "RelTime";
    public static final String ABS_TIME = "AbsTime";
    public static final String REL_COUNT = "RelCount";
    public static final String ABS_COUNT = "AbsCount";
    public static final String TRACK_META_DATA = "TrackMetaData";
    public static final String INSTANCE_ID = "InstanceID";
    public static final String PLAY = "Play";
    public static final String GET_DEVICE_CAPABILITIES = "GetDeviceCapabilities";
    public static final String GET_CURRENT_TRANSPORT_ACTIONS = "GetCurrentTransportActions";
    public static final String GET_MEDIA_INFO = "GetMediaInfo";
    public static final String GET_TRANSPORT_INFO = "GetTransportInfo";
    public static final String GET_POSITION_INFO = "GetPositionInfo";
    public static final String GET_TRANSPORT_SETTINGS = "GetTransportSettings";
    public static final String STOP = "Stop";
    /**
     * The constant's name differs from its value; the value sent is "SetAVTransportURI".
     */
    public static final String SET_AVI_TRANSPORT_URI = "SetAVTransportURI";
    public static final String ACTIONS = "Actions";
    public static final String NR_TRACKS = "NrTracks";
    public static final String PREVIOUS = "Previous";
    public static final String NEXT = "Next";
    public static final String PAUSE = "Pause";
    public static final String SEEK = "Seek";
    public static final String UNIT = "Unit";
    /**
     * Unit values for the Seek action, sent together with TARGET to choose how the target position
     * is read.
     */
    public static final String UNIT_ABS_TIME = "ABS_TIME";
    public static final String UNIT_REL_TIME = "REL_TIME";
    public static final String UNIT_TRACK_NR = "TRACK_NR";
    public static final String TARGET = "Target";
	
	/**
	 * All requests go through this service via GenericService.
	 */
	public AVTransport(UPnPService service) {
		super(service);
	}
	
	
	// -------------------------------------------------------------------------
	// Implementation of com.jalrevik.upnp.templates.AVTransport1
	// -------------------------------------------------------------------------
	
	public Dictionary getDeviceCapabilities(Dictionary arguments) throws Exception {
		// Each dictionary-taking method passes the caller's dictionary unchanged to doAction; the
		// caller must supply every argument the action expects, InstanceID included.
		return doAction(GET_DEVICE_CAPABILITIES, arguments);
	}

	public Dictionary getMediaInfo(Dictionary arguments) throws Exception {
		return doAction(GET_MEDIA_INFO, arguments);
	}

	public Dictionary getPositionInfo(Dictionary arguments) throws Exception {
		return doAction(GET_POSITION_INFO, arguments);
	}

	public Dictionary getTransportInfo(Dictionary arguments) throws Exception {
		return doAction(GET_TRANSPORT_INFO, arguments);
	}

	public Dictionary getTransportSettings(Dictionary arguments) throws Exception {
		return doAction(GET_TRANSPORT_SETTINGS, arguments);
	}

	public Dictionary pause(Dictionary arguments) throws Exception {
		return doAction(PAUSE, arguments);
	}

	public Dictionary play(Dictionary arguments) throws Exception {
		return doAction(PLAY, arguments);
	}

	public Dictionary previous(Dictionary arguments) throws Exception {
		return doAction(PREVIOUS, arguments);
	}

	public Dictionary next(Dictionary arguments) throws Exception {
		return doAction(NEXT, arguments);
	}

	public Dictionary record(Dictionary arguments) throws Exception {
		throw new RuntimeException("Method yet to be implemented. Please let the Example Media team know if needed!");
	}

	public Dictionary seek(Dictionary arguments) throws Exception {
		return doAction(SEEK, arguments);
	}

	public Dictionary setAVTransportURI(Dictionary arguments) throws Exception {
		return doAction(SET_AVI_TRANSPORT_URI, arguments);
	}

	public Dictionary setNextAVTransportURI(Dictionary arguments) throws Exception {
		throw new RuntimeException("Method yet to be implemented. Please let the Example Media team know if needed!");
	}

	public Dictionary setPlayMode(Dictionary arguments) throws Exception {
		throw new RuntimeException("Method yet to be implemented. Please let the Example Media team know if needed!");
	}

	public Dictionary setRecordQualityMode(Dictionary arguments) throws Exception {
		throw new RuntimeException("Method yet to be implemented. Please let the Example Media team know if needed!");
	}

	public Dictionary stop(Dictionary arguments) throws Exception {

		return doAction(STOP, arguments);
	}

    public Dictionary getCurrentTransportActions(Dictionary arguments) throws Exception {
        return doAction(GET_CURRENT_TRANSPORT_ACTIONS, arguments);
    }

    /**
     * Hashtable throws NullPointerException on a null value, so a null instanceId fails here
     * before any request is made; the same holds for every overload below.
     */
    public Dictionary getCurrentTransportActions(Long instanceId) throws Exception {
        Hashtable arguments = new Hashtable();
        arguments.put(INSTANCE_ID, instanceId);
        return getCurrentTransportActions(arguments);
    }

    public Dictionary getMediaInfo(Long instanceId) throws Exception {
        Hashtable arguments = new Hashtable();
        arguments.put(INSTANCE_ID, instanceId);
        return getMediaInfo(arguments);
    }


    public Dictionary getPositionInfo(Long instanceId) throws Exception {
        Hashtable arguments = new Hashtable();
        arguments.put(INSTANCE_ID, instanceId);
        return getPositionInfo(arguments);
    }

    public Dictionary getTransportInfo(Long instanceId) throws Exception {
        Hashtable arguments = new Hashtable();
        arguments.put(INSTANCE_ID, instanceId);
        return getTransportInfo(arguments);
    }

    /**
     * transportPlaySpeed goes under the "Speed" key, for example PLAY_SPEED_NORMAL, and must not
     * be null.
     */
    public Dictionary play(Long instanceId, String transportPlaySpeed) throws Exception {
        Hashtable arguments = new Hashtable();
        arguments.put(INSTANCE_ID, instanceId);
        arguments.put(TRANSPORT_PLAY_SPEED, transportPlaySpeed);
        return play(arguments);
    }

    public Dictionary previous(Long instanceId) throws Exception {
        Hashtable arguments = new Hashtable();
        arguments.put(INSTANCE_ID, instanceId);
        return previous(arguments);
    }

    public Dictionary next(Long instanceId) throws Exception {
        Hashtable arguments = new Hashtable();
        arguments.put(INSTANCE_ID, instanceId);
        return next(arguments);
    }

    public Dictionary stop(Long instanceId) throws Exception {
        Hashtable arguments = new Hashtable();
        arguments.put(INSTANCE_ID, instanceId);
        return stop(arguments);
    }

    public Dictionary pause(Long instanceId) throws Exception {
        Hashtable arguments = new Hashtable();
        arguments.put(INSTANCE_ID, instanceId);
        return pause(arguments);
    }

    /**
     * Both URI strings must be non-null because they go into a Hashtable; they are sent as
     * CurrentURI and CurrentURIMetaData.
     */
    public Dictionary setAVTransportURI(Long instanceId, String currentUri, String currentUriMetaData) throws Exception {
        Hashtable arguments = new Hashtable();
        arguments.put(INSTANCE_ID, instanceId);
        arguments.put(CURRENT_URI, currentUri);
        arguments.put(CURRENT_URI_METADATA, currentUriMetaData);
        return setAVTransportURI(arguments);
    }
	
}
