package com.jalrevik.upnp.driver.ssdp;

/**
 * Hands one exception to one listener, on the thread that runs it
 */
public class SsdpNotifyOnException implements Runnable {
	private SsdpListener listener;
	private Exception e;

	public SsdpNotifyOnException(SsdpListener listener, Exception e) {
		this.listener = listener;
		this.e = e;
	}

	/**
	 * Whatever the listener throws goes to the thread or executor running this.
	 */
	public void run() {
		listener.onException(e);
	}
}
