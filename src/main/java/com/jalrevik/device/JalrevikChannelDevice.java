/*
 * Declares string keys for UPnP device descriptions: client id, channel id, channel and username.
 */
package com.jalrevik.device;

public interface JalrevikChannelDevice {

	public static final String CLIENT_ID_KEY = "UPnP.device.X_CLIENT_ID"; 

	public static final String CHANNEL_ID = "UPnP.device.X_CHANNEL_ID";

	public static final String CHANNEL_KEY = "UPnP.device.X_JALREVIK_CHANNEL";
	
	public static final String USERNAME_KEY = "UPnP.device.X_USERNAME";

}
