/*
 * Event listener that prints each notification to standard output: the device and service ids,
 * then one line per event key and value.
 */
package com.jalrevik.upnp;

import java.util.Dictionary;
import java.util.Enumeration;

import org.osgi.service.upnp.UPnPEventListener;

public class UPnPEventListenerImpl implements UPnPEventListener {

	public void notifyUPnPEvent(String deviceId, String serviceId,
			Dictionary events) {
		StringBuffer sb = new StringBuffer();
		sb.append("\n\tCalled with: ").append(deviceId).append(", serviceId: ").append(serviceId);
		
		// Keys are taken as strings; a key of another type fails at the cast in the loop.
		Enumeration<String> e = events.keys();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			sb.append("\n\t").append(key).append(" : ").append(events.get(key));
		}
		System.out.println(sb.toString());
		
	}

}
