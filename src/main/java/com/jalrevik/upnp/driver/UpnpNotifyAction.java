/*
 * Runnable that, when run, hands one Action to one UpnpEventListener; its constructor also renames
 * the thread that creates it.
 */
package com.jalrevik.upnp.driver;

public class UpnpNotifyAction implements Runnable {
	private UpnpEventListener listener;
	private Action action;
	
	public UpnpNotifyAction(UpnpEventListener listener, Action action) {
		this.listener = listener;
		this.action = action;
		Thread.currentThread().setName(UpnpNotifyAction.class.getName());
	}
	
	
	public void run() {
		listener.action(action);
	}
}
