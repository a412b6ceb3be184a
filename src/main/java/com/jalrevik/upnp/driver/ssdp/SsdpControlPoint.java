package com.jalrevik.upnp.driver.ssdp;

import com.jalrevik.upnp.driver.ssdp.message.SsdpMessage;
import com.jalrevik.upnp.driver.ssdp.message.SsdpSendMessageException;

/**
 * An Interface that represents a way of sending / receiving SSDP packets. Usually a real physical SSDP package will speak with the UPnP network. Could be replaced with a mocked concrete impl
 * that acts like a real UPnp network too.
 */

public interface SsdpControlPoint {

	public static final String SSDP_MULTICAST_ADDRESS = "239.255.255.250";

	/**
	 * Standard SSDP multicast group and port.
	 */
	public static final int SSDP_PORT = 1900;

	/**
	 * Multicast time-to-live used for sender and receiver sockets.
	 */
	public static final int DEFAULT_TTL = 4;

	public void start(); // starts the device in a thread

	public void stop(); // stops our sub services and closes down the socket

	public void addListener(SsdpListener listener); // add a listener to dynamically decide what we do with incoming SSDP messages

	public void removeListener(SsdpListener listener); // remove the listener

	public void sendMessage(SsdpMessage message) throws SsdpSendMessageException;
}
