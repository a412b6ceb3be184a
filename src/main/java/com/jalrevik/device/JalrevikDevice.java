package com.jalrevik.device;

/**
 * UPnP device type string plus the description keys for the platform version and capability
 * rating.
 */
public interface JalrevikDevice {

	public static final String DEVICE_TYPE = "urn:com-jalrevik:device:Jalrevik:1";
	
	public static final String VERSION_PLATFORM = "UPnP.device.X_VERSION_PLATFORM";
	
	public static final String CAPABILITY_RATING = "UPnP.device.X_CAPABILITY_RATING";
	
	/**
	 * 
	 * @return the version of the platform (Android, iOS etc)
	 */
	public String getVersionPlatform();
	
	/**
	 * 
	 * @return a numerical ranking of the devices capabilities i.e. to how powerful the device is
	 */
	public int getCapabilityRanking();
	
}
