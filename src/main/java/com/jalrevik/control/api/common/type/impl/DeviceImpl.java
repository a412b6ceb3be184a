/*
 * Describes one device: its identity, names, URLs and type, its sharing, channel and shift-source
 * flags, model details, icons, services and a free-form map of string properties. Simple XML maps
 * it to an XML element named Device. populateValuesFromDeviceMap fills most fields from a map
 * keyed by UPnP-style names such as UPnP.device.friendlyName. getDeviceAsMap goes the other way,
 * flattening part of the fields into strings under field-like keys. equals and hashCode cover the
 * same eighteen fields, leaving out versionPlatform, channelId, channelClientId and
 * channelUsername, so devices that differ only in those compare equal.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Device;
import com.jalrevik.control.api.common.type.Icon;
import com.jalrevik.control.api.common.type.Service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * Basic impl of {@link Device}.
 *
 */
@Root(name = "Device", strict = false)
public class DeviceImpl implements Device {

  /**
   * populateValuesFromDeviceMap reads this key to set the channel flag, parsing its value as a
   * boolean.
   */
  private static final String CHANNEL_HEADER = "UPnP.device.X_JALREVIK_CHANNEL";
   
  
  /**
   * This key and the next two feed channelId, channelClientId and channelUsername, and each is
   * copied only when present in the map.
   */
  private static final String CHANNEL_ID_HEADER = "UPnP.device.X_CHANNEL_ID";
  private static final String CHANNEL_CLIENT_ID_HEADER = "UPnP.device.X_CLIENT_ID";
  private static final String CHANNEL_USERNAME_HEADER = "UPnP.device.X_USERNAME";
  /**
   * Used for the shared flag only when the SHIFTED_HEADER_NETWORKING key is absent or null in the
   * map.
   */
  private static final String SHIFTED_HEADER_UPnP = "UPnP.device.X_JALREVIK_SHIFTED";
  private static final String SHIFTED_HEADER_NETWORKING = "x_jalrevik_shifted";
  
  private static final long serialVersionUID = 1L;

  @Element(required = false)
  private String UUID;

  @Element(required = false)
  private String friendlyName;

  @Element(required = false)
  private String baseURI;

  @Element(required = false)
  private String deviceURL;

  @Element(required = false)
  private String deviceType;

  @Element(required = false)
  private String sharedTo;

  @Element(required = false)
  private String capabilityRating;
  
  @Element(required = false)
  private String versionPlatform;

  /**
   * Simple XML writes this map as key/value entries. The constructor makes it non-null, and
   * getProperty and setProperty depend on that.
   */
  @ElementMap(required=false)
  private Map<String, String> properties;
  
  @ElementArray(required = false)
  private Icon[] icons;

  @ElementList(required = false)
  private List<Service> services;
   
  /**
   * channel, shared and usedAsShiftSource lack required=false, so Simple requires each of these
   * elements when reading a Device. A document missing any of them fails to deserialize.
   */
  @Element
  private boolean channel;
  
  @Element
  private boolean shared;
  
  @Element(required = false)
  private String serialNumber;
  
  @Element(required = false)
  private String manufacturer;
  
  @Element(required = false)
  private String modelName;
  
  @Element(required = false)
  private String modelNumber;
  
  @Element(required = false)
  private String modelDescription;

  @Element
  private boolean usedAsShiftSource;
  
  @Element(required = false)
  private String channelId;
  
  @Element(required = false)
  private String channelClientId;
  
  @Element(required = false)
  private String channelUsername;
  
  /**
   * Each instance gets its own empty HashMap, so setProperty works at once without a prior
   * setProperties call. After setProperties(null), getProperty and setProperty throw
   * NullPointerException.
   */
  public DeviceImpl() {
    this.properties = new HashMap<String, String>();
  }

  /* (non-Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getCapabilityRating()
   */
  @Override
  public String getCapabilityRating() {
    return capabilityRating;
  }

  public void setCapabilityRating(String capabilityRating) {
    this.capabilityRating = capabilityRating;
  }

  /* (non-Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getVersionPlatform()
   */
  @Override
  public String getVersionPlatform() {
    return versionPlatform;
  }

  public void setVersionPlatform(String versionPlatform) {
    this.versionPlatform = versionPlatform;
  }

  /* (non-Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#populateValuesFromDeviceMap(java.util.Map)
   */
  @Override
  public void populateValuesFromDeviceMap(Map<String, Object> deviceMap) {
    // A null map leaves every field untouched.
    if (deviceMap != null) {
      // Each value is cast to String, so a non-String value under any key read here throws
      // ClassCastException. These first three fields are set unconditionally, so a missing key
      // overwrites an earlier value with null; the later fields change only when their key is
      // present.
      setDeviceType((String) deviceMap.get("UPnP.device.type"));
      setFriendlyName((String) deviceMap.get("UPnP.device.friendlyName"));
      setUUID((String) deviceMap.get("UPnP.device.UDN"));
      
      // The networking key takes precedence over the UPnP one. For example, x_jalrevik_shifted
      // "false" together with the UPnP key "true" gives shared false, because the first non-null
      // value wins.
      String shiftedValue = (String) deviceMap.get(SHIFTED_HEADER_NETWORKING);      
      if (shiftedValue == null) {
        //try the upnp header
        shiftedValue = (String) deviceMap.get(SHIFTED_HEADER_UPnP);         
      }
      if (shiftedValue != null) {
        // parseBoolean accepts "true" in any letter case and treats any other text, such as "yes"
        // or "1", as false. If neither key is present, shared keeps its previous value.
        setShared(Boolean.parseBoolean(shiftedValue));
      }
        
      
      
      String channelValue = (String) deviceMap.get(CHANNEL_HEADER);
      if (channelValue != null) {
        // Uses the same parsing rule as the shared flag, and an absent key leaves channel
        // unchanged.
        setChannel(Boolean.parseBoolean(channelValue));                                       
      }
      
      String channelIdValue = (String) deviceMap.get(CHANNEL_ID_HEADER);
      if (channelIdValue != null) {
        setChannelId(channelIdValue);
      }
      
      String channelClientIdValue = (String) deviceMap.get(CHANNEL_CLIENT_ID_HEADER);
      if (channelClientIdValue != null) {
        setChannelClientId(channelClientIdValue);
      }
      
      String channelUsernameValue = (String) deviceMap.get(CHANNEL_USERNAME_HEADER);
      if (channelUsernameValue != null) {
        setChannelUsername(channelUsernameValue);
      }
      
      // Like the fields after it, this is copied only when its key is present. Repeated calls with
      // partial maps therefore add values rather than clearing ones already set.
      String capabilityRatingValue = (String) deviceMap.get("UPnP.device.X_CAPABILITY_RATING");
      if (capabilityRatingValue != null) {        
        setCapabilityRating(capabilityRatingValue);
      }
      
      String versionPlatformValue = (String) deviceMap.get("UPnP.device.X_VERSION_PLATFORM");
      if (versionPlatformValue != null) {
        setVersionPlatform(versionPlatformValue);
      }
      
      String serialNumberValue = (String) deviceMap.get("UPnP.device.serialNumber");
      if (serialNumberValue != null) {   
        setSerialNumber(serialNumberValue);
      }
      
      String manufactuerValue = (String) deviceMap.get("UPnP.device.manufacturer");
      if (manufactuerValue != null) {   
        setManufacturer(manufactuerValue);
      }
      
      String modelNameValue = (String) deviceMap.get("UPnP.device.modelName");
      if (modelNameValue != null) {   
        setModelName(modelNameValue);
      }
      
      String modelNumberValue = (String) deviceMap.get("UPnP.device.modelNumber");
      if (modelNumberValue != null) {   
        setModelNumber(modelNumberValue);
      }
      
      String modelDescriptionValue = (String) deviceMap.get("UPnP.device.modelDescription");
      if (modelDescriptionValue != null) {   
        setModelDescription(modelDescriptionValue);
      }
    }
  }

  /* (non-Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#isShared()
   */
  @Override
  public boolean isShared() {
    return shared;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setShared(boolean)
   */
  @Override
  public void setShared(boolean isShared) {
    this.shared = isShared;
  }
  
  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getUUID()
   */
  @Override
  public String getUUID() {
    return UUID;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setUUID(java.lang.String)
   */
  @Override
  public void setUUID(String uuid) {
    this.UUID = uuid;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getFriendlyName()
   */
  @Override
  public String getFriendlyName() {
    return friendlyName;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setFriendlyName(java.lang.String)
   */
  @Override
  public void setFriendlyName(String friendlyName) {
    this.friendlyName = friendlyName;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getSharedTo()
   */
  @Override
  public String getSharedTo() {
    return sharedTo;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setSharedTo(java.lang.String)
   */
  @Override
  public void setSharedTo(String sharedTo) {
    this.sharedTo = sharedTo;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getDeviceType()
   */
  @Override
  public String getDeviceType() {
    return deviceType;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setDeviceType(java.lang.String)
   */
  @Override
  public void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }

  @Override
  public boolean isChannel() {
    return channel;
  }

  @Override
  public void setChannel(boolean isChannel) {
    this.channel = isChannel;
  }
  
  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getChannelId()
   */
  @Override
  public String getChannelId() {
    return channelId;
  }
  
  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setChannelId(java.lang.String)
   */
  @Override
  public void setChannelId(String channelId) {
    this.channelId = channelId;
  }
  
  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getChannelClientId()
   */
  @Override
  public String getChannelClientId() {
    return channelClientId;
  }
  
  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setChannelClientId(java.lang.String)
   */
  @Override
  public void setChannelClientId(String channelClientId) {
    this.channelClientId = channelClientId;
  }
  
  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getChannelUsername()
   */
  @Override
  public String getChannelUsername() {
    return channelUsername;
  }
  
  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setChannelUsername(java.lang.String)
   */
  @Override
  public void setChannelUsername(String channelUsername) {
    this.channelUsername = channelUsername;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getIcons()
   */
  @Override
  public Icon[] getIcons() {
    // Returns the stored array reference itself, so changes a caller makes to its elements show up
    // here and in equals.
    return icons;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setIcons(com.jalrevik.control.api.common.type.Icon[])
   */
  @Override
  public void setIcons(Icon[] icons) {
    this.icons = icons;
  }
  
  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getServices()
   */
  @Override
  public List<Service> getServices() {
    return services;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setServices(java.util.List)
   */
  @Override
  public void setServices(List<Service> services) {
    this.services = services;
  }
  
  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getProperties()
   */
  @Override
  public Map<String, String> getProperties() {
    // Returns the live map, so edits made through it are seen by getProperty, toString, equals and
    // hashCode.
    return properties;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setProperties(java.util.Map)
   */
  @Override
  public void setProperties(Map<String, String> properties) {
    // Replaces the map wholesale, with no copy; later setProperty calls write into the caller's
    // map.
    this.properties = properties;
  }
  
  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getProperty(java.lang.String)
   */
  @Override
  public String getProperty(String key) {
    // Delegates to the map and returns null for an unknown key. setProperty on an existing key
    // replaces its value.
    return properties.get(key);
  }
  
  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setProperty(java.lang.String, java.lang.String)
   */
  @Override
  public void setProperty(String key, String value) {
    properties.put(key, value);
  }
  
  
  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getBaseURI()
   */
  @Override
  public String getBaseURI() {
    return baseURI;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setBaseURI(java.lang.String)
   */
  @Override
  public void setBaseURI(String baseURI) {
    this.baseURI = baseURI;
  }
  
  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getDeviceURL()
   */
  @Override
  public String getDeviceURL() {
    return deviceURL;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setDeviceURL(java.lang.String)
   */
  @Override
  public void setDeviceURL(String deviceURL) {
    this.deviceURL = deviceURL;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getSerialNumber()
   */
  @Override
  public String getSerialNumber() {
    return serialNumber;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setSerialNumber(java.lang.String)
   */
  @Override
  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getManufacturer()
   */
  @Override
  public String getManufacturer() {
    return manufacturer;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setManufacturer(java.lang.String)
   */
  @Override
  public void setManufacturer(String manufacturer) {
    this.manufacturer = manufacturer;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getModelName()
   */
  @Override
  public String getModelName() {
    return modelName;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setModelName(java.lang.String)
   */
  @Override
  public void setModelName(String modelName) {
    this.modelName = modelName;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getModelNumber()
   */
  @Override
  public String getModelNumber() {
    return modelNumber;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setModelNumber(java.lang.String)
   */
  @Override
  public void setModelNumber(String modelNumber) {
    this.modelNumber = modelNumber;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#getModelDescription()
   */
  @Override
  public String getModelDescription() {
    return modelDescription;
  }

  /* (non - Javadoc)
   * @see com.jalrevik.control.api.common.type.Device#setModelDescription(java.lang.String)
   */
  @Override
  public void setModelDescription(String modelDescription) {
    this.modelDescription = modelDescription;
  }

  @Override
  public boolean isUsedAsShiftSource() {
    return usedAsShiftSource;
  }

  @Override
  public void setUsedAsShiftSource(boolean isUsedAsShiftSource) {
    this.usedAsShiftSource = isUsedAsShiftSource;
  }

  @Override
  public Map<String,String> getDeviceAsMap() {
    // Builds a new map on each call. getStringValue turns nulls into "", and booleans become
    // "true" or "false", so no value is null; a device without a friendlyName yields
    // friendlyName="". Icons, services, properties, versionPlatform and the three channel strings
    // are left out.
    Map<String, String> map = new HashMap<String,String>();
    map.put("UUID", getStringValue(UUID));
    map.put("friendlyName", getStringValue(friendlyName));
    map.put("baseURI", getStringValue(baseURI));
    map.put("deviceURL", getStringValue(deviceURL));
    map.put("deviceType", getStringValue(deviceType));
    map.put("isShared", getStringValue(baseURI));
    map.put("isShared", Boolean.toString(shared));
    map.put("sharedTo", getStringValue(sharedTo));
    // The three flags are always written, so the map has an entry for each even on a freshly built
    // device.
    map.put("usedAsShiftSource", Boolean.toString(usedAsShiftSource));
    map.put("isChannel", Boolean.toString(channel));
    map.put("capabilityRating", getStringValue(capabilityRating));
    map.put("serialNumber", getStringValue(serialNumber));
    map.put("manufacturer", getStringValue(manufacturer));
    map.put("modelName", getStringValue(modelName));
    map.put("modelNumber", getStringValue(modelNumber));
    map.put("modelDescription", getStringValue(modelDescription));
    return map;
  }

  /**
   * Maps null to "" and returns any other string unchanged; getDeviceAsMap uses it so callers
   * never meet null values.
   */
  private String getStringValue(String str) {
    if (str == null) {
      return "";
    } else {
      return str;
    }
  }
  
  @Override
  public String toString() {
    // Prints one run of scalar fields, then blocks for icons, services and properties, with each
    // entry on its own line using that entry's toString. Null collections print as empty blocks.
    // versionPlatform and the channel id, client id and username are not printed.
    final StringBuffer sb = new StringBuffer("Device: [");
    sb.append("UUID: ").append(UUID).append(", ");
    sb.append("friendlyName: ").append(friendlyName).append(", ");
    sb.append("baseURI: ").append(baseURI).append(", ");
    sb.append("deviceURL: ").append(deviceURL).append(", ");
    sb.append("deviceType: ").append(deviceType).append(", ");
    sb.append("isShared: ").append(shared).append(", ");
    sb.append("sharedTo: ").append(sharedTo).append(", ");
    sb.append("usedAsShiftSource: ").append(usedAsShiftSource).append(", ");
    sb.append("isChannel: ").append(channel).append(", ");
    sb.append("capabilityRating: ").append(capabilityRating).append(", ");
    sb.append("serialNumber: ").append(serialNumber).append(", ");
    sb.append("manufacturer: ").append(manufacturer).append(", ");
    sb.append("modelName: ").append(modelName).append(", ");
    sb.append("modelNumber: ").append(modelNumber).append(", ");
    sb.append("modelDescription: ").append(modelDescription).append(", ");
    sb.append("\nicons (  ");
    if (icons != null) {
      for (Icon icon : icons) {
        sb.append('\n').append(icon);
      }
    }
    sb.append("\n)");
    sb.append("\nserviceIds (  ");
    if (services != null) {
      for (Service service : services) {
        sb.append('\n').append(service);
      }
    }
    sb.append("\n)");
    sb.append("\nproperties ( ");
    if (properties != null) {
      // Property order follows HashMap iteration and is not fixed, so two equal devices can print
      // their properties in different orders.
      for (String key : properties.keySet()) {
        sb.append('\n').append(key).append('=').append(properties.get(key));
      }
    }
    sb.append("\n)");
    sb.append(']');
    return sb.toString();
  }
 

  
  @Override
  public int hashCode() {
    // Combines exactly the fields that equals compares; keep the two sets in step, or equal
    // devices could hash differently.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((UUID == null) ? 0 : UUID.hashCode());
    result = prime * result + ((baseURI == null) ? 0 : baseURI.hashCode());
    result = prime * result + ((capabilityRating == null) ? 0 : capabilityRating.hashCode());
    result = prime * result + ((channel) ? 1231 : 1237);
    result = prime * result + ((deviceType == null) ? 0 : deviceType.hashCode());
    result = prime * result + ((deviceURL == null) ? 0 : deviceURL.hashCode());
    result = prime * result + ((friendlyName == null) ? 0 : friendlyName.hashCode());
    // Arrays.hashCode hashes element by element and gives 0 for null, matching Arrays.equals
    // below; the result depends on each Icon's own hashCode.
    result = prime * result + Arrays.hashCode(icons);
    // Map and List hash by content, so devices with equal property entries and equal service lists
    // hash alike.
    result = prime * result + ((properties == null) ? 0 : properties.hashCode());
    result = prime * result + ((services == null) ? 0 : services.hashCode());
    result = prime * result + ((shared) ? 1231 : 1237);
    // The condition is written negated but still gives 1231 for true and 1237 for false, like the
    // other flags.
    result = prime * result + ((!usedAsShiftSource) ? 1237 : 1231);
    result = prime * result + ((sharedTo == null) ? 0 : sharedTo.hashCode());
    result = prime * result + ((serialNumber == null) ? 0 : serialNumber.hashCode());
    result = prime * result + ((manufacturer == null) ? 0 : manufacturer.hashCode());
    result = prime * result + ((modelName == null) ? 0 : modelName.hashCode());
    result = prime * result + ((modelNumber == null) ? 0 : modelNumber.hashCode());
    result = prime * result + ((modelDescription == null) ? 0 : modelDescription.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null) {
      return false;
    }
    // The instanceof test lets a subclass instance equal a DeviceImpl with the same field values.
    if (!(obj instanceof DeviceImpl)) {
      return false;
    }
    DeviceImpl other = (DeviceImpl) obj;
    if (UUID == null) {
      if (other.UUID != null)
        return false;
    } else if (!UUID.equals(other.UUID))
      return false;
    if (baseURI == null) {
      if (other.baseURI != null)
        return false;
    } else if (!baseURI.equals(other.baseURI))
      return false;
    
    if (capabilityRating == null) {
      if (other.capabilityRating != null)
        return false;
    } else if (!capabilityRating.equals(other.capabilityRating))
      return false;
    if (channel != other.channel)
      return false;
    if (deviceType == null) {
      if (other.deviceType != null)
        return false;
    } else if (!deviceType.equals(other.deviceType))
      return false;
    if (deviceURL == null) {
      if (other.deviceURL != null)
        return false;
    } else if (!deviceURL.equals(other.deviceURL))
      return false;
    if (friendlyName == null) {
      if (other.friendlyName != null)
        return false;
    } else if (!friendlyName.equals(other.friendlyName))
      return false;
    // Compares element by element: two null arrays are equal, but a null and an empty array are
    // not.
    if (!Arrays.equals(icons,other.icons)) {
      return false;
    }
    if (properties == null) {
      if (other.properties != null)
        return false;
    } else if (!properties.equals(other.properties))
      return false;
    // List.equals compares in order, so the same services in a different order make two devices
    // unequal.
    if (services == null) {
      if (other.services != null)
        return false;
    } else if (!services.equals(other.services))
      return false;
    if (shared != other.shared)
      return false;
    if (sharedTo == null) {
      if (other.sharedTo != null)
        return false;
    } else if (!sharedTo.equals(other.sharedTo))
      return false;
    // From here the null-safe comparison goes through areEqual, which gives the same result as the
    // explicit blocks above.
    if (!areEqual(serialNumber, other.serialNumber)) {
      return false;
    }
    if (!areEqual(manufacturer, other.manufacturer)) {
      return false;
    }
    if (!areEqual(modelName, other.modelName)) {
      return false;
    }
    if (!areEqual(modelNumber, other.modelNumber)) {
      return false;
    }
    if (!areEqual(modelDescription, other.modelDescription)) {
      return false;
    }
    
    if (usedAsShiftSource != other.usedAsShiftSource) {
      return false;
    }
    
    return true;
  }

  /**
   * Returns true when both are null, false when only obj1 is null, and otherwise the result of
   * obj1.equals(obj2).
   */
  private boolean areEqual(Object obj1, Object obj2) {
    return (obj1 == null) ? (obj2 == null) : obj1.equals(obj2);
  }

}
