/*
 * Callback for SSDP messages and exceptions delivered by a control point.
 */
package com.jalrevik.upnp.driver.ssdp;

import com.jalrevik.upnp.driver.ssdp.message.SsdpMessage;

public interface SsdpListener {
	public void onException(Exception e);

	public void onMessage(SsdpMessage message);
}
