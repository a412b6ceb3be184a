/*
 * Holds three string constants: two UPnP device description keys and one lowercase networking key.
 */
package com.jalrevik.device;

public interface JalrevikShiftedDevice {

	public static final String SHIFTED = "UPnP.device.X_JALREVIK_SHIFTED";
	
	public static final String SHIFTED_TO = "UPnP.device.X_JALREVIK_SHIFTED_TO";
	
	public static final String NETWORKING_SHIFTED_KEY = "x_jalrevik_shifted";
	
}
