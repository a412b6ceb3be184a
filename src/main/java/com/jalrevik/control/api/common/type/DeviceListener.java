package com.jalrevik.control.api.common.type;

/**
 * The listener interface for receiving device actions.
 */
public interface DeviceListener {
	
	/**
	 * Fired If a device is discovered or becomes available to be used.
	 *
	 * @param device the device
	 */
	public void deviceDiscovered(Device device);
	
	/**
	 * Fired When a device is lost or can no longer be used.
	 *
	 * @param device the device
	 */
	public void deviceLost(Device device);

}
