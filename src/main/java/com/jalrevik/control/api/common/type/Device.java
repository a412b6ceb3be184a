package com.jalrevik.control.api.common.type;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The Interface Device.
 */
public interface Device extends Serializable {

    /** The Constant MEDIA_SERVER. */
    public static final String MEDIA_SERVER = DeviceType.MEDIA_SERVER.getValue();
    
    /** The Constant MEDIA_RENDERER. */
    public static final String MEDIA_RENDERER = DeviceType.MEDIA_RENDERER.getValue();

    /**
     * Gets the device type.
     * 
     * @return the device type
     */
    String getDeviceType();

    /**
     * Sets the device type.
     * 
     * @param deviceType
     *            the new device type
     */
    void setDeviceType(String deviceType);

    /**
     * Gets the friendly name.
     * 
     * @return the friendly name
     */
    String getFriendlyName();

    /**
     * Sets the friendly name.
     * 
     * @param friendlyName
     *            the new friendly name
     */
    void setFriendlyName(String friendlyName);

    /**
     * Gets the manufacturer.
     * 
     * @return the manufacturer
     */
    String getManufacturer();

    /**
     * Sets the manufacturer.
     * 
     * @param manufacturer
     *            the new manufacturer
     */
    void setManufacturer(String manufacturer);

    /**
     * Gets the model description.
     * 
     * @return the model description
     */
    String getModelDescription();

    /**
     * Sets the model description.
     * 
     * @param modelDescription
     *            the new model description
     */
    void setModelDescription(String modelDescription);

    /**
     * Gets the model name.
     * 
     * @return the model name
     */
    String getModelName();

    /**
     * Sets the model name.
     * 
     * @param modelName
     *            the new model name
     */
    void setModelName(String modelName);

    /**
     * Gets the model number.
     * 
     * @return the model number
     */
    String getModelNumber();

    /**
     * Sets the model number.
     * 
     * @param modelNumber
     *            the new model number
     */
    void setModelNumber(String modelNumber);

    /**
     * Gets the uUID.
     * 
     * @return the uUID
     */
    String getUUID();

    /**
     * Sets the uUID.
     * 
     * @param uuid
     *            the new uUID
     */
    void setUUID(String uuid);

    /**
     * Gets the base uri.  The base uri is the portion of the deviceURL that accounts
     * for behind the router scenarios where a host header cannot be used.
     * 
     * @return the base uri
     */
    String getBaseURI();

    /**
     * Sets the base uri.
     * 
     * @param baseURI
     *            the base uri
     */
    void setBaseURI(String baseURI);

    /**
     * Gets the device url.  The device url is the XML fully qualified URL.
     * 
     * @return the device url
     */
    String getDeviceURL();

    /**
     * Sets the device url.
     * 
     * @param deviceURL
     *            the new device url
     */
    void setDeviceURL(String deviceURL);

    /**
     * Gets the services.
     * 
     * @return the services
     */
    List<Service> getServices();

    /**
     * Sets the services.
     * 
     * @param services
     *            the new services
     */
    void setServices(List<Service> services);

    /**
     * Gets the serial number.
     * 
     * @return the serial number
     */
    String getSerialNumber();

    /**
     * Sets the serial number.
     * 
     * @param serialNumber
     *            the new serial number
     */
    void setSerialNumber(String serialNumber);

    /**
     * Gets the icons.
     * 
     * @return the icons
     */
    Icon[] getIcons();

    /**
     * Sets the icons.
     * 
     * @param icons
     *            the new icons
     */
    void setIcons(Icon[] icons);

    /**
     * The user is a Channel User.
     * 
     * @return the Channel User.
     */
    boolean isChannel();

    /**
     * Sets the channel User flag.
     * 
     * @param channel
     *            the channel value.
     */
    void setChannel(boolean channel);

    /**
     * Gets the capability rating.
     * 
     * @return the capability rating
     */
    String getCapabilityRating();

    /**
     * Sets various properties about the device that aren't normal UPnP.
     * 
     * @param key
     *            the key
     * @param value
     *            the value
     */
    void setProperty(String key, String value);

    /**
     * The property about the device.
     * 
     * @param key
     *            the key
     * @return the property
     */
    String getProperty(String key);

    /**
     * Device properties all in a single Map.
     * 
     * @return the properties
     */
    Map<String, String> getProperties();

    /**
     * Sets the properties into a single Map.
     * 
     * @param properties
     *            the properties
     */
    void setProperties(Map<String, String> properties);

    
    /**
     * Who the device is shared to, as a single string.
     */
    public String getSharedTo();

    
    public void setSharedTo(String sharedTo);

    
    /**
     * Ask the device what versions of the platform it supports.
     * @return String colon separated containing the string & display version.
     */
    public String getVersionPlatform();

    
    /**
     * Flattens the device into string keys and values; populateValuesFromDeviceMap reads a map
     * back into the device.
     */
    Map<String, String> getDeviceAsMap();

    
    /**
     * Values are Objects, so callers may pass nested or non-string data; the implementation
     * decides how each key is read.
     */
    void populateValuesFromDeviceMap(Map<String, Object> deviceMap);

    /**
     * Channel fields apply when isChannel is true.
     */
    public String getChannelId();

    public void setChannelId(String channelId);

    
    public String getChannelClientId();

    public String getChannelUsername();

    /**
     * The parameter is named boosterId and holds the channel's client id.
     */
    public void setChannelClientId(String boosterId);

    public void setChannelUsername(String username);

    
    /**
     * True when the device is shared to another user, in line with getSharedTo.
     */
    public boolean isShared();

    void setShared(boolean shared);

    
    /**
     * True when this device is the source of a shift.
     */
    public boolean isUsedAsShiftSource();

    public void setUsedAsShiftSource(boolean usedAsSource);
}
