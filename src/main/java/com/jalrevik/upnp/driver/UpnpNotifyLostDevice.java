/*
 * Runnable that reports one lost Device to one UpnpListener, then counts down the given latch so a
 * waiting caller sees this notification finish. It renames the running thread and logs any null
 * input. It skips the listener call when listener or device is null, yet still counts down
 * whenever a latch is present.
 */
package com.jalrevik.upnp.driver;

import com.jalrevik.upnp.driver.common.Logger;

import java.util.concurrent.CountDownLatch;

public class UpnpNotifyLostDevice implements Runnable {
	private UpnpListener listener;
	private Device device;
	private CountDownLatch doneSignal;

	public UpnpNotifyLostDevice(CountDownLatch doneSignal, UpnpListener listener, Device device) {
		this.listener = listener;
		this.device = device;
		this.doneSignal = doneSignal;
	}

	public void run() {
		Thread current;
		current = Thread.currentThread();
		if (current != null) {
			current.setName(UpnpNotifyLostDevice.class.getName());
		}
		if ((listener == null) || (device == null) || (doneSignal == null)) {
			Logger.log("NULL found during notify lost device! listener: " + listener + " device: " + device + " doneSignal: " + doneSignal);
		}
		
		if ((listener != null) && (device != null)) {
			listener.deviceLost(device);
		}
		Logger.log("UpnpNotifyLostDevice doneSignal.countDown()");
		if (doneSignal != null) {
			doneSignal.countDown();
		}
	}

}
