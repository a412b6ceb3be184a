/*
 * Runnable that, when run, reports one found Device to one UpnpListener; its constructor also
 * renames the creating thread.
 */
package com.jalrevik.upnp.driver;

public class UpnpNotifyFoundDevice implements Runnable {
	private UpnpListener listener;
	private Device device;

	public UpnpNotifyFoundDevice(UpnpListener listener, Device device) {
		this.listener = listener;
		this.device = device;
		Thread.currentThread().setName(UpnpNotifyFoundDevice.class.getName());
	}

	public void run() {
		listener.deviceFound(device);
	}

}
