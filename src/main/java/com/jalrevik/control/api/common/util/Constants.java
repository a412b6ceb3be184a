package com.jalrevik.control.api.common.util;

import com.jalrevik.ApplicationVersion;
import com.jalrevik.control.api.common.ResourceHandler;

public class Constants
{
    /** The default length of time for a device notification lease */
    public static final long DEFAULT_LEASE_FREQUENCY_SECONDS = Long.parseLong(System.getProperty(
            "com.jalrevik.control.api.default.lease.frequency.seconds", "900"));
    /** The minimum time to live we can receive per notification cannot be below this value. */
    public static final long TIME_TO_LIVE_MINIMUM_LEASE_SECONDS = 180;

    /** The time between checks to see if the notification has timed out. Must be less then the default lease */
    public static final long PURGER_FREQUENCY_IN_SECONDS = 120;

    public static final int DEVICE_NOTIFICATION_TIMEOUT_SECONDS = 5;

    public static final int PLAYER_EVENT_NOTIFICATION_TIMEOUT_SECONDS = 5;

    /** The Refresh Handler URI Address */
    public static final String REFRESH_HANDLER_URI = "/ctl/Announce/Refresh?";

    /** Is this running in Cloud mode */
    public static final boolean IS_CLOUD_MODE = Boolean.parseBoolean(System.getProperty(
            "com.jalrevik.control.api.cloud.mode", "false"));

    /**
     * By default we use the hosts IP address for the callback urls, this can be overridden by setting this property, for
     * instance you may want to set this to a GRID url.
     */
    public static final String REFRESH_ADDRESS = System.getProperty("com.jalrevik.control.api.refresh.address",
            APIUtil.getHost());
    
    /** Redirect URL after the channel installation is complete. */
    public static final String CHANNEL_INSTALL_REDIRECT_URL = System.getProperty("com.jalrevik.control.api.channel.redirect.url", "http://dev.vendor.example/channelinstallcompletepage/");

    /**
     * Package-private and fixed when the class loads. Later changes to the property are not picked
     * up.
     */
    static final String REFRESH_URL = REFRESH_ADDRESS + REFRESH_HANDLER_URI;

    /** Are we sending events to be consumed by the ctl console */
    public static final boolean IS_SEND_EVENTS = Boolean.parseBoolean(System.getProperty(
            "com.jalrevik.control.api.send.events", "true"));

    /**
     * A non-numeric property value becomes -1 through APIUtil.getInt, and a warning is logged.
     */
    public static final int ANNOUNCE_THREAD_POOLE_MIN_SIZE = APIUtil.getInt(System.getProperty(
            "com.jalrevik.announce.thread.poole.min.size", "100"));

    public static final int ANNOUNCE_THREAD_POOLE_MAX_SIZE = APIUtil.getInt(System.getProperty(
            "com.jalrevik.announce.thread.poole.max.size", "200"));

    public static final int ANNOUNCE_THREAD_POOLE_MAX_WAIT_SECONDS = APIUtil.getInt(System.getProperty(
            "com.jalrevik.announce.thread.poole.max.wait.seconds", "60"));

    public static final int ANNOUNCE_THREAD_POOLE_MAX_QUEUE_SIZE = APIUtil.getInt(System.getProperty(
            "com.jalrevik.announce.thread.poole.max.queue.size", "100"));

    /**
     * Get the version platform name property.
     * 
     * @return
     */
    public static String getVersionPlatformName()
    {
        // Falls back to PROD when no version is known. The property overrides either choice.
        return System.getProperty("com.jalrevik.application.version.platform", ResourceHandler.getVersion() == null? ApplicationVersion.PROD.name() : ResourceHandler.getVersion().getApplicationVersion().name());
    }
    
    /**
     * Get the osgi address for the server we are talking to.
     * 
     * @return
     */
    public static String getMobileServerHost()
    {
        return System.getProperty("com.jalrevik.osgi.server.address", ResourceHandler.getVersion() == null? "https://m.vendor.example" : ResourceHandler.getVersion().getApplicationVersion().getOsgiServerAddress());
    }
    

    /**
     * Get the serve name for the mobile rest server we are talking to.
     * 
     * @return
     */
    public static String getMobileRestHost()
    {
        // $METHOD$ is a placeholder that callers replace with the API method name.
        return getMobileServerHost() + "/mobileapi/v1/$METHOD$.json?token=YOUR_MOBILE_API_TOKEN";
    }
    
    /**
     * Get the server name we use for callbacks
     * @return
     */
    public static String getMobileCallbackHost()
    {
        return getMobileServerHost() + "/boosterCallback/";
    }

    /**
     * Get the serve name for the event server (Distribute Events)
     * 
     * @return
     */
    public static String getMobileEventsHost()
    {
        return getMobileServerHost() + "/eventserver";
    }

    /**
     * Get the serve name for the core rest server we are talking to.
     * 
     * @return
     */
    public static String getCoreRestServer()
    {
        return System.getProperty("com.jalrevik.serverbase", ResourceHandler.getVersion() == null? "https://client.vendor.example" : ResourceHandler.getVersion().getApplicationVersion().getServerBaseURL());
    }
    
    /**
     * Get the serve name for the core rest server we are talking to.
     * 
     * @return
     */
    public static String getCoreRestHost()
    {
        return getCoreRestServer() + "/api/v1/$METHOD$.json?token=YOUR_CORE_API_TOKEN";
    }
    
    /**
     * Get the bootstrap address on the core rest server.
     * 
     * @return
     */
    public static String getCoreBoostrapHost()
    {
        return getCoreRestServer() + "/client.do?";
    }
}
