package com.jalrevik.control.api.common.services.upnp;

import java.util.Dictionary;

/**
 * Event posting actions; the argument names declared below must match the keys of the input
 * dictionary.
 */
public interface UPnPEventsService extends ControlAPIService {
    // ///////////////////////////
    // Service id's and types
    // ///////////////////////////
    /**
     * The Events Service id.
     */
    public static final String SERVICE_ID = "urn:com-jalrevik:serviceId:Events";
    /**
     * The Events Service type.
     */
    public static final String SERVICE_TYPE = "urn:com-jalrevik:service:Events:1";
    /**
     * The Events Service version.
     */
    public static final String SERVICE_VERSION = "1.0";

    // ///////////////////////////
    // Method names
    // ///////////////////////////
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String POST_DEVICE_EVENT_METHOD_NAME = "PostDeviceEvent";
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String POST_PLAY_EVENT_METHOD_NAME = "PostPlayEvent";

    // ///////////////////////////
    // SERVICE METHODS
    // ///////////////////////////
    Dictionary<String, Object> postDeviceEvent(Dictionary<String, Object> parameters);

    /**
     * Reads the play-event argument names declared below, which pair a media source with a media
     * player.
     */
    Dictionary<String, Object> postPlayEvent(Dictionary<String, Object> parameters);

    // ///////////////////////////////////////////////////////////////////////
    // INPUT ARGUMENT NAMES
    // ///////////////////////////////////////////////////////////////////////

    /**
     * {@link #postDeviceEvent} argument name constant.
     */
    public final static String CUSTOMER = "Customer";

    /**
     * {@link #postDeviceEvent} argument name constant.
     */
    public final static String ITEM_XML = "ItemXml";

    /**
     * {@link #postDeviceEvent} argument name constant.
     */
    public final static String TIMESTAMP = "Timestamp";

    /**
     * {@link #postDeviceEvent} argument name constant.
     */
    public final static String DESTINATION_DOMAIN_ID = "DestinationDomainId";

    /**
     * {@link #postDeviceEvent} argument name constant.
     */
    public final static String SOURCE_DOMAIN_ID = "SourceDomainId";

    /**
     * {@link #postDeviceEvent} argument name constant.
     */
    public final static String DEVICE_ID = "DeviceId";

    /**
     * {@link #postDeviceEvent} argument name constant.
     */
    public final static String FRIENDLY_NAME = "FriendlyName";

    /**
     * {@link #postDeviceEvent} argument name constant.
     */
    public final static String MANUFACTURER = "Manufacturer";

    /**
     * {@link #postDeviceEvent} argument name constant.
     */
    public final static String MODEL_NAME = "ModelName";

    /**
     * {@link #postDeviceEvent} argument name constant.
     */
    public final static String MODEL_DESCRIPTION = "ModelDescription";

    /**
     * {@link #postDeviceEvent} argument name constant.
     */
    public final static String MODEL_NUMBER = "ModelNumber";

    /**
     * {@link #postDeviceEvent} argument name constant.
     */
    public final static String SERIAL_NUMBER = "SerialNumber";

    /**
     * {@link #postPlayEvent} argument name constant.
     */
    public final static String CLIENT_DOMAIN_ID = "ClientDomainId";

    /**
     * {@link #postPlayEvent} argument name constant.
     */
    public final static String MEDIA_SOURCE_UUID = "MediaSourceUUID";

    /**
     * {@link #postPlayEvent} argument name constant.
     */
    public final static String MEDIA_PLAYER_UUID = "MediaPlayerUUID";

    /**
     * {@link #postPlayEvent} argument name constant.
     */
    public final static String MEDIA_SOURCE_FRIENDLY_NAME = "MediaSourceFriendlyName";

    /**
     * {@link #postPlayEvent} argument name constant.
     */
    public final static String MEDIA_SOURCE_MANUFACTURER = "MediaSourceManufacturer";

    /**
     * {@link #postPlayEvent} argument name constant.
     */
    public final static String MEDIA_SOURCE_MODEL_NAME = "MediaSourceModelName";

    /**
     * {@link #postPlayEvent} argument name constant.
     */
    public final static String MEDIA_PLAYER_FRIENDLY_NAME = "MediaPlayerFriendlyName";

    /**
     * {@link #postPlayEvent} argument name constant.
     */
    public final static String MEDIA_PLAYER_MANUFACTURER = "MediaPlayerManufacturer";

    /**
     * {@link #postPlayEvent} argument name constant.
     */
    public final static String MEDIA_PLAYER_MODEL_NAME = "MediaPlayerModelName";

}
