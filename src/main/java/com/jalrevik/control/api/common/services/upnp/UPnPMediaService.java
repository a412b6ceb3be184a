package com.jalrevik.control.api.common.services.upnp;

import java.util.Dictionary;

/**
 * Media actions exchanged as dictionaries; the argument name constants below are the keys, and
 * every action returns "Result".
 */
public interface UPnPMediaService extends ControlAPIService {
    // ///////////////////////////
    // Service id's and types
    // ///////////////////////////
    /**
     * The Media Service id.
     */
    public static final String SERVICE_ID = "urn:com-jalrevik:serviceId:Media";
    /**
     * The Media Service type.
     */
    public static final String SERVICE_TYPE = "urn:com-jalrevik:service:Media:1";
    /**
     * The Media Service version.
     */
    public static final String SERVICE_VERSION = "1.0";

    // ///////////////////////////
    // Method names
    // ///////////////////////////
    // DEVICE HANDLING
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String GET_DEVICES_METHOD_NAME = "GetDevices";
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String GET_DEVICE_CAPABILITIES_METHOD_NAME = "GetDeviceCapabilities";

    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String GET_SEARCH_CAPABILITIES_METHOD_NAME = "GetSearchCapabilities";

    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String GET_SORT_CAPABILITIES_METHOD_NAME = "GetSortCapabilities";

    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String ADD_DEVICE_LISTENER_METHOD_NAME = "AddDeviceListener";

    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String REMOVE_DEVICE_LISTENER_METHOD_NAME = "RemoveDeviceListener";

    // CONTENT BROWSE
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String BROWSE_DEVICES_METHOD_NAME = "Browse";
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String SEARCH_DEVICES_METHOD_NAME = "Search";

    // MEDIA CONTROL
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String PLAY_MEDIA_METHOD_NAME = "Play";
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String STOP_MEDIA_METHOD_NAME = "Stop";
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String PAUSE_MEDIA_METHOD_NAME = "Pause";
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String NEXT_MEDIA_METHOD_NAME = "Next";
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String PREVIOUS_MEDIA_METHOD_NAME = "Previous";
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String RESUME_MEDIA_METHOD_NAME = "Resume";
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String FORWARD_MEDIA_METHOD_NAME = "Forward";
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String REWIND_MEDIA_METHOD_NAME = "Rewind";
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String IS_PLAYING_MEDIA_METHOD_NAME = "IsPlaying";
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String GET_MEDIA_INFO_METHOD_NAME = "GetMediaInfo";
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String GET_POSITION_INFO_METHOD_NAME = "GetPositionInfo";
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String GET_VOLUME_INFO_MEDIA_METHOD_NAME = "GetVolumeInfo";
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String SET_MUTE_MEDIA_METHOD_NAME = "SetMute";
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String SET_VOLUME_MEDIA_METHOD_NAME = "SetVolume";

    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String SUBSCRIBE_TO_PLAYER_EVENTS_METHOD_NAME = "SubscribeToPlayerEvents";

    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String UNSUBSCRIBE_TO_PLAYER_EVENTS_METHOD_NAME = "UnsubscribeToPlayerEvents";

    // ///////////////////////////
    // SERVICE METHODS
    // ///////////////////////////

    Dictionary<String, Object> addDeviceListener(Dictionary<String, Object> parameters);

    /**
     * Reads MEDIA_SERVER_UUID, CONTAINER_ID and, optionally, FILTER, STARTING_INDEX,
     * REQUESTED_COUNT and SORT_CRITERIA.
     */
    Dictionary<String, Object> browse(Dictionary<String, Object> parameters);

    /**
     * Reads SECONDS_TO_FORWARD; rewind reads SECONDS_TO_REWIND instead.
     */
    Dictionary<String, Object> forward(Dictionary<String, Object> parameters);

    Dictionary<String, Object> getDeviceCapabilities(Dictionary<String, Object> parameters);

    /**
     * The action name for this method is "GetDevices"; DEVICE_TYPE narrows the result when it is
     * given.
     */
    Dictionary<String, Object> getDevices(Dictionary<String, Object> parameters);

    Dictionary<String, Object> getMediaInfo(Dictionary<String, Object> parameters);

    Dictionary<String, Object> getPositionInfo(Dictionary<String, Object> parameters);

    Dictionary<String, Object> getSearchCapabilities(Dictionary<String, Object> parameters);

    Dictionary<String, Object> getSortCapabilities(Dictionary<String, Object> parameters);

    Dictionary<String, Object> getVolumeInfo(Dictionary<String, Object> parameters);

    Dictionary<String, Object> isPlaying(Dictionary<String, Object> parameters);

    Dictionary<String, Object> next(Dictionary<String, Object> parameters);

    Dictionary<String, Object> pause(Dictionary<String, Object> parameters);

    /**
     * Reads PLAYER_UUID, RESOURCE_URI and METADATA.
     */
    Dictionary<String, Object> play(Dictionary<String, Object> parameters);

    Dictionary<String, Object> previous(Dictionary<String, Object> parameters);

    Dictionary<String, Object> removeDeviceListener(Dictionary<String, Object> parameters);

    Dictionary<String, Object> resume(Dictionary<String, Object> parameters);

    Dictionary<String, Object> rewind(Dictionary<String, Object> parameters);

    /**
     * Reads SEARCH_CRITERIA in addition to the browse arguments.
     */
    Dictionary<String, Object> search(Dictionary<String, Object> parameters);

    /**
     * Reads IS_MUTE; setVolume reads VOLUME.
     */
    Dictionary<String, Object> setMute(Dictionary<String, Object> parameters);

    Dictionary<String, Object> setVolume(Dictionary<String, Object> parameters);

    Dictionary<String, Object> stop(Dictionary<String, Object> parameters);

    /**
     * Reads SERVICE_IDS and CALLBACK_URL; unsubscribing must pass the same values.
     */
    Dictionary<String, Object> subscribeToPlayerEvents(Dictionary<String, Object> parameters);

    Dictionary<String, Object> unsubscribeToPlayerEvents(Dictionary<String, Object> parameters);

    // ///////////////////////////////////////////////////////////////////////
    // INPUT ARGUMENT NAMES
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Argument name constant.
     */
    public static final String DEVICE_TYPE = "DeviceType";

    /**
     * Argument name constant.
     */
    public static final String DEVICE_UUID = "DeviceUUID";

    /**
     * Argument name constant.
     */
    public static final String METADATA = "Metadata";

    /**
     * Argument name constant.
     */
    public static final String FILTER = "Filter";

    /**
     * Argument name constant.
     */
    public static final String RESOURCE_URI = "ResourceURI";
    /**
     * Argument name constant.
     */
    public static final String MEDIA_SERVER_UUID = "MediaServerUUID";

    /**
     * Argument name constant.
     */
    public static final String OBJECT_ID = "ObjectID";

    /**
     * Argument name constant.
     */
    public static final String CONTAINER_ID = "ContainerID";

    /**
     * Argument name constant.
     */
    public static final String PLAYER_UUID = "PlayerUUID";

    /**
     * Argument name constant.
     */
    public static final String SORT_CRITERIA = "SortCriteria";

    /**
     * Argument name constant.
     */
    public static final String STARTING_INDEX = "StartingIndex";

    /**
     * Argument name constant.
     */
    public static final String REQUESTED_COUNT = "RequestedCount";

    /**
     * Argument name constant.
     */
    public static final String SEARCH_CRITERIA = "SearchCriteria";

    /**
     * Argument name constant.
     */
    public static final String SECONDS_TO_FORWARD = "SecondsToForward";

    /**
     * Argument name constant.
     */
    public static final String SECONDS_TO_REWIND = "SecondsToRewind";

    /**
     * Argument name constant.
     */
    public static final String IS_MUTE = "IsMute";

    /**
     * Argument name constant.
     */
    public static final String VOLUME = "Volume";

    /**
     * Argument name constant.
     */
    public static final String CALLBACK_URL = "CallbackURL";

    /**
     * Argument name constant.
     */
    public static final String SERVICE_IDS = "ServiceIDs";
}
