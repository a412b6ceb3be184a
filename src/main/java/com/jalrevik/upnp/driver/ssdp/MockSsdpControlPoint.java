package com.jalrevik.upnp.driver.ssdp;

import com.jalrevik.upnp.driver.common.Logger;
import com.jalrevik.upnp.driver.ssdp.message.SsdpAlive;
import com.jalrevik.upnp.driver.ssdp.message.SsdpAliveHeader;
import com.jalrevik.upnp.driver.ssdp.message.SsdpByeBye;
import com.jalrevik.upnp.driver.ssdp.message.SsdpByeByeHeader;
import com.jalrevik.upnp.driver.ssdp.message.SsdpMessage;
import com.jalrevik.upnp.driver.ssdp.message.SsdpMessageFactory;
import com.jalrevik.upnp.driver.ssdp.message.SsdpSendMessageException;

import java.net.UnknownHostException;

/**
 * Delivers fabricated alive and byebye messages straight to listeners without touching the
 * network.
 */
public class MockSsdpControlPoint extends AbstractSsdpControlPoint {

	public MockSsdpControlPoint() {
		super();
	}

	public void run() {
		// nothing to do
	}

	/**
	 * Notifies the listeners of an SSDP alive message
	 * 
	 * @param usn
	 *            the unique service name of the device
	 * @param location
	 *            the location of the device description
	 */
	public void sendAlive(String usn, String location) throws UnknownHostException {
		// Send an alive notify
		SsdpAlive message = new SsdpAlive();
		message.set(SsdpAliveHeader.HOST, SsdpControlPoint.SSDP_MULTICAST_ADDRESS + ":" + SsdpControlPoint.SSDP_PORT);
		message.set(SsdpAliveHeader.CACHE_CONTROL, "1800");
		message.set(SsdpAliveHeader.LOCATION, location);
		message.set(SsdpAliveHeader.NT, "upnp:rootdevice");
		message.set(SsdpAliveHeader.NTS, "ssdp:alive");
		message.set(SsdpAliveHeader.SERVER, "Microsoft-Windows-NT/5.1 UPnP/1.0 MockSsdpControlPoint/1.0");
		// The USN takes the form "<usn>::upnp:rootdevice". For example, "uuid:abc" becomes
		// "uuid:abc::upnp:rootdevice".
		message.set(SsdpAliveHeader.USN, usn + "::upnp:rootdevice");

		Logger.log("***** message: " + message);

		notifyListeners(message);
	}

	/**
	 * Notifies the listeners of an SSDP byebye message.
	 * 
	 * @param usnData
	 *            the unique service name of the device
	 */
	public void sendByeBye(String usnData) {
		SsdpByeBye message = new SsdpByeBye();
		message.set(SsdpByeByeHeader.HOST, SsdpControlPoint.SSDP_MULTICAST_ADDRESS + ":" + SsdpControlPoint.SSDP_PORT);
		message.set(SsdpByeByeHeader.NT, "upnp:rootdevice");
		message.set(SsdpByeByeHeader.NTS, "ssdp:byebye");
		// Used exactly as given, with no "::upnp:rootdevice" suffix, unlike sendAlive.
		message.set(SsdpByeByeHeader.USN, usnData);
		notifyListeners(message);
	}

	public void sendMessage(SsdpMessage message) throws SsdpSendMessageException {
		try {
			// The conversion is kept only to check that the message can become a datagram.
			// Failures surface as SsdpSendMessageException, just as a real send would.
			SsdpMessageFactory.toDatagramPacket(message); // lets check in the test it can actually be converted to a packet
			Logger.log("SSDP|MESSAGE_SENT|[not really sent!] MockSsdpControlPoint asked to send broadcast message: " + message); // but don't actually do anything
		} catch (Exception e) {
			SsdpSendMessageException ee = new SsdpSendMessageException(message, e);
			Logger.log("SSDP|SEND_MESSAGE_ERROR|MockSsdpControlPoint", ee);
			throw ee;
		}
	}

}
