/*
 * Keeps a synchronized list of listeners and fans each non-null message or exception out to every
 * registered listener. For each listener it hands one wrapped task to
 * AbstractUpnpCore.executeThread. It also implements SsdpListener itself, so anything reported to
 * it is relayed to its own listeners the same way.
 */
package com.jalrevik.upnp.driver.ssdp;

import com.jalrevik.upnp.driver.AbstractUpnpCore;
import com.jalrevik.upnp.driver.ssdp.message.SsdpMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractSsdpControlPoint implements SsdpControlPoint, SsdpListener {

	/**
	 * Implements the core logic of notification & listener handling for <code>SsdpControlPoint</code>
	 */

	protected List<SsdpListener> listeners;

	public AbstractSsdpControlPoint() {
		super();
		listeners = Collections.synchronizedList(new ArrayList<SsdpListener>());
	}

	public void start() {
	}

	public void stop() {

	}

	public void addListener(SsdpListener listener) {
		// Null listeners are dropped, and a listener added twice is notified twice.
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeListener(SsdpListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	public void onMessage(SsdpMessage message) {
		this.notifyListeners(message);
	}

	public void notifyListeners(SsdpMessage message) {
		if (message != null) {
			// Iterating a synchronized list needs a lock on the list itself, or a concurrent add
			// or remove could break the loop.
			synchronized (listeners) {
				for (Iterator<SsdpListener> i = listeners.iterator(); i.hasNext();) {
					SsdpListener l = i.next();
					AbstractUpnpCore.executeThread(new SsdpNotifyOnMessage(l, message));
				}
			}
		}
	}

	public void onException(Exception e) {
		this.notifyListeners(e);
	}

	public void notifyListeners(Exception e) {
		if (e != null) {
			synchronized (listeners) {
				for (Iterator<SsdpListener> i = listeners.iterator(); i.hasNext();) {
					SsdpListener l = (SsdpListener) i.next();
					AbstractUpnpCore.executeThread(new SsdpNotifyOnException(l, e));
				}
			}
		}
	}

}
