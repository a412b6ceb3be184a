package com.jalrevik.upnp;

import com.jalrevik.upnp.client.UPnPDeviceListener;

import org.osgi.service.upnp.UPnPDevice;

/**
 * This notifier is used internally by the @UPnPDeviceTracker
 * 
 * It is a runnable that is used to execute the device listener's deviceLost methods in a thread 
 * and therefore avoid blocking the main thread
 * 
 */
public class UPnPDeviceLostNotifier implements Runnable {

	private UPnPDeviceListener listener;
	private UPnPDevice device;
	
	public UPnPDeviceLostNotifier(UPnPDeviceListener listener, UPnPDevice device) {
		this.listener = listener;
		this.device = device;
	}

	/**
	 * Exceptions from deviceLost are logged and swallowed so one listener cannot disturb the
	 * thread running it or the others.
	 */
	public void run() {
		try {
			listener.deviceLost(device);
		} catch (Exception e) {
			BaseDriver.logError("Error notifying listener of lost device", e);
		}	
	}
}
