package com.jalrevik.control.api.common.type;

/**
 * The Enum DeviceType.
 */
public enum DeviceType {
	
	/** The media server. */
	MEDIA_SERVER("urn:schemas-upnp-org:device:MediaServer"),
	
	/** The media renderer. */
	MEDIA_RENDERER("urn:schemas-upnp-org:device:MediaRenderer"),
	
	/** UNKNOWN **/
	UNKNOWN("UNKNOWN");

	

	/** value: Value set when Enum Initialized. */
	private String value;


	/**
	 * Instantiates a new device type.
	 *
	 * @param value the value
	 */
	private DeviceType(String value) {
		// Full UPnP device type URN without the version suffix, for example
		// "urn:schemas-upnp-org:device:MediaServer".
		this.value = value;
	}


	/**
	 * Gets the value the Enum was initialized with.
	 *
	 * @return the String value
	 */
	public String getValue() {
		return value;
	}
	
	
	/**
	 * Converts the String passed in into a DeviceType, returns UNKNOWN,
	 * if the type cannot be determined.
	 * 
	 * Case Insensitive.
	 *
	 * @param name the name
	 * @return the device type based on Enum Name
	 */
	public static DeviceType getByName(String name) {
	    // Defaults to UNKNOWN, so null or unmatched names never return null.
	    DeviceType returnType = UNKNOWN;
	    if(name != null) {
    		for (DeviceType type : DeviceType.values()) {
    			// Matches the enum constant name, not the URN, so "media_server" gives
    			// MEDIA_SERVER.
    			if (type.name().equalsIgnoreCase(name)) {
    			    returnType = type;
    				break;
    			}
    		}
	    }
		return returnType;
	}


	/**
	 * Converts the String passed in into a DeviceType, returns UNKNOWN,
	 * if the type cannot be determined based on the Device Type Value.
	 * 
	 * Matches on the prefix to the device type so should return a valid type even if the version is wrong.
	 *
	 * @param value the value
	 * @return the device type
	 */
	public static DeviceType getDeviceTypeByValue(String value) {
	    // A value that matches no type leaves UNKNOWN in place.
	    DeviceType returnType = UNKNOWN;
		for (DeviceType type : DeviceType.values()) {
			// Tests whether the argument starts with the stored URN, so a version suffix is
			// ignored. A null value throws NullPointerException.
			if (value.startsWith(type.getValue())) {
			    returnType = type;
				break;
			}
		}
		return returnType;
	}
}
