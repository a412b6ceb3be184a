/*
 * Manual run that starts a sending-only control point, registers itself as its listener, sends two
 * root-device discover requests, waits, then stops. Every message delivered to it is stored by its
 * USN header.
 */
package com.jalrevik.upnp.driver.common;

import com.jalrevik.upnp.driver.ssdp.SsdpControlPoint;
import com.jalrevik.upnp.driver.ssdp.SsdpControlPointImpl;
import com.jalrevik.upnp.driver.ssdp.SsdpListener;
import com.jalrevik.upnp.driver.ssdp.message.SsdpDiscover;
import com.jalrevik.upnp.driver.ssdp.message.SsdpMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * manual test that sends discover messages from a sending-only control point
 */

public class ZZZTestSender implements SsdpListener {

	/**
	 * Keyed by USN, so a repeated USN replaces the earlier message.
	 */
	private Map<String, SsdpMessage> messages = new HashMap<String, SsdpMessage>();

	public static void main(String[] args) {
		ZZZTestSender main = new ZZZTestSender();
		main.testXSearchForDevices();
	}

	public void testXSearchForDevices() {

		// false builds sender sockets only, so no socket is opened on the SSDP port to receive.
		SsdpControlPoint ssdp = new SsdpControlPointImpl(false);
		ssdp.addListener(this);
		ssdp.start();

		log("***** STARTED SSDP *****");

		try {
			Thread.sleep(2000); // get set before we send

			log("***** SENDING DISCOVER *****");
			ssdp.sendMessage(new SsdpDiscover("upnp:rootdevice", 3));
			ssdp.sendMessage(new SsdpDiscover("upnp:rootdevice", 3));
			log("***** DISCOVER SENT OK *****");

			// Keeps the control point running for 15 seconds before stopping it.
			Thread.sleep(15000);

		} catch (Exception e) {
			Logger.error("Exception - " + e.getMessage(), e);
		}
		log("***** STOPPING SSDP *****");
		ssdp.stop();
	}

	private void log(String string) {
		Logger.info(string);
	}

	@Override
	public void onException(Exception e) {
		Logger.error("Exception: " + e.toString(), e);
	}

	@Override
	public void onMessage(SsdpMessage message) {
		addMessage(message);
	}

	private void addMessage(SsdpMessage message) {

		String uuid = message.getHeaderValue("USN");
		messages.put(uuid, message);
	}

}
