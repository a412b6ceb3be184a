package com.jalrevik.control.api.common.services.upnp;

import java.util.Dictionary;

/**
 * Channel actions exchanged as dictionaries keyed by the constants below; SERVICE_ID and
 * SERVICE_TYPE must match the values the device advertises.
 */
public interface UPnPChannelsService extends ControlAPIService {
    // ///////////////////////////
    // Service id's and types
    // ///////////////////////////
    /**
     * The Channels Service id.
     */
    public static final String SERVICE_ID = "urn:com-jalrevik:serviceId:Channels";
    /**
     * The Channels Service type.
     */
    public static final String SERVICE_TYPE = "urn:com-jalrevik:service:Channels:1";
    /**
     * The Channel Service version.
     */
    public static final String SERVICE_VERSION = "1.0";

    // ///////////////////////////
    // Method names
    // ///////////////////////////
    /**
     * Input variables are the specified in this declaration; the output variables are "ChannelPreferences" and also "Result".
     */
    public static final String GET_CHANNEL_PREFERENCES_METHOD_NAME = "GetChannelPreferences";
    /**
     * Input variables are the specified in this declaration; the output variables are "ChannelIds" and also "Result".
     */
    public static final String GET_PUBLIC_CHANNELS_METHOD_NAME = "GetPublicChannels";
    /**
     * Input variables are the specified in this declaration; the output variables are "ChannelIds" and also "Result".
     */
    public static final String GET_USER_CHANNELS_METHOD_NAME = "GetUserChannels";
    /**
     * Input variables are the specified in this declaration; the output variables are "ChannelId" "ChannelName", "ChannelPreferences", "Tags", and also "Result".
     */
    public static final String INSTALL_CHANNEL_METHOD_NAME = "InstallChannel";
    /**
     * Input variables are the specified in this declaration; the output variables are "ChannelId" "ChannelName", "ChannelPreferences", "Tags", and also "Result".
     */
    public static final String INSTALL_LEASED_CHANNEL_METHOD_NAME = "InstallLeasedChannel";
    /**
     * Input variables are the specified in this declaration; the output variables are "ChannelId" "ChannelName", "ChannelPreferences", "Tags", and also "Result".
     */
    public static final String REMOVE_CHANNEL_METHOD_NAME = "RemoveChannel";
    /**
     * Input variables are the specified in this declaration; the output variable is "Result".
     */
    public static final String SET_CHANNEL_PREFERENCES_METHOD_NAME = "SetChannelPreferences";

    // ///////////////////////////
    // Input
    // ///////////////////////////
    /**
     * Input argument for UPnP actions. The channel id which identifies the channel that is being addressed in this action.
     */
    public static final String CHANNEL_ID = "ChannelId";
    /**
     * Input argument for UPnP actions. The channel key which uniquely identifies a channel.
     */
    public static final String CHANNEL_KEY = "ChannelKey";

    /**
     * Input argument for UPnP actions. The time-to-live (ttl) period of a leased channel.
     */
    public static final String TIME_TO_LIVE = "TimeToLive";

    /**
     * Input argument for UPnP actions. The boolean flag to indicate if a channel should be installed permanently or not.
     */
    public static final String PERMANENT_LEASE = "PermanentLease";

    // ///////////////////////////
    // Output
    // ///////////////////////////
    /**
     * Ouput argument for UPnP actions.
     */
    public static final String CHANNEL_NAME = "ChannelName";

    /**
     * Input/Output argument for UPnP actions and responses. The opaque string blob representing a user's preferences for this channel.
     */
    public static final String CHANNEL_PREFERENCES = "ChannelPreferences";

    /**
     * Output argument for UPnP actions.
     */
    public static final String TAGS = "Tags";

    /**
     * Ouput argument for UPnP actions.
     */
    public static final String CHANNEL_IDS = "ChannelIds";

    /**
     * Output argument for UPnP actions.
     */
    public static final String DOMAIN_IDS = "DomainIds";

    // ///////////////////////////
    // SERVICE METHODS
    // ///////////////////////////
    Dictionary<String, Object> getChannelPreferences(Dictionary<String, Object> parameters);

    /**
     * Output dictionary carries "ChannelIds" and "Result".
     */
    Dictionary<String, Object> getPublicChannels(Dictionary<String, Object> parameters);

    Dictionary<String, Object> getUserChannels(Dictionary<String, Object> parameters);

    /**
     * Output dictionary carries "ChannelId", "ChannelName", "ChannelPreferences", "Tags" and
     * "Result".
     */
    Dictionary<String, Object> installChannel(Dictionary<String, Object> parameters);

    /**
     * Reads TIME_TO_LIVE and PERMANENT_LEASE as well as the install inputs.
     */
    Dictionary<String, Object> installLeasedChannel(Dictionary<String, Object> parameters);

    /**
     * Returns the same outputs as an install, describing the removed channel.
     */
    Dictionary<String, Object> removeChannel(Dictionary<String, Object> parameters);

    /**
     * No action name constant is declared for this method, unlike the others in this interface.
     */
    Dictionary<String, Object> safeInstallChannel(Dictionary<String, Object> parameters);

    /**
     * CHANNEL_PREFERENCES is both an input here and an output of getChannelPreferences; only
     * "Result" is returned.
     */
    Dictionary<String, Object> setChannelPreferences(Dictionary<String, Object> parameters);
}
