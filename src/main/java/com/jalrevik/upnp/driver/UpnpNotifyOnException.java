/*
 * Runnable that, when run, passes one exception to one UpnpEventListener; its constructor also
 * renames the creating thread.
 */
package com.jalrevik.upnp.driver;

public class UpnpNotifyOnException implements Runnable {
	private UpnpEventListener listener;
	private Exception e;
	
	public UpnpNotifyOnException(UpnpEventListener listener, Exception e) {
		this.listener = listener;
		this.e = e;
		Thread.currentThread().setName(UpnpNotifyOnException.class.getName());
	}
	
	public void run() {
		listener.onException(e);
	}
}
