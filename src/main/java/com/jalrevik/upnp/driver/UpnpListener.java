package com.jalrevik.upnp.driver;

/**
 * Receives changes to the set of known root devices.
 */
public interface UpnpListener {
	
	/**
	 * A device has been found.
	 */
	public void deviceFound(Device device);

	/**
	 * A device was previously found but is now not available. 
	 */
	public void deviceLost(Device device);
}
