package com.jalrevik.upnp.driver.ssdp;

import com.jalrevik.upnp.driver.ssdp.message.SsdpMessage;

/**
 * Hands one SSDP message to one listener, on the thread that runs it
 */
public class SsdpNotifyOnMessage implements Runnable {
	private SsdpListener listener;
	private SsdpMessage message;

	public SsdpNotifyOnMessage(SsdpListener listener, SsdpMessage message) {
		this.listener = listener;
		this.message = message;
	}

	/**
	 * Whatever the listener throws goes to the thread or executor running this.
	 */
	public void run() {
		listener.onMessage(message);
	}
}
