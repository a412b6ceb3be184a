package com.jalrevik.upnp;

import com.jalrevik.upnp.client.UPnPDeviceListener;

import org.osgi.service.upnp.UPnPDevice;

/**
 * This notifier is used internally by the @UPnPDeviceTracker
 * 
 * It is a runnable that is used to execute the device listener's deviceDiscovered
 * method in a thread and therefore avoid blocking the main thread
 * 
 */
public class UPnPDeviceDiscoveredNotifier implements Runnable {

	private UPnPDeviceListener listener;
	private UPnPDevice device;
	
	public UPnPDeviceDiscoveredNotifier(UPnPDeviceListener listener, UPnPDevice device) {
		this.listener = listener;
		this.device = device;
	}
	
	/**
	 * Catching Exception keeps a failing listener from killing the executor thread; the error is
	 * only logged and the other listeners are still notified.
	 */
	public void run() {
		try {
			listener.deviceDiscovered(device);
		} catch (Exception e) {
			BaseDriver.logError("Error notifying listener of new device", e);
		}	
	}
}
