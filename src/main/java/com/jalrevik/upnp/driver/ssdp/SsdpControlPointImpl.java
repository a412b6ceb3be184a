/*
 * Runs SSDP over real multicast sockets. It opens one sender per address from NetworkInterfaces
 * and, when receiver is true, also one socket per address on the SSDP port, each built with a
 * reference to this control point. Sockets exist only between start and stop, so sendMessage needs
 * a prior start. stop clears both lists so a later start builds fresh sockets.
 */
package com.jalrevik.upnp.driver.ssdp;

import com.jalrevik.upnp.driver.ssdp.message.SsdpDiscoverResponse;
import com.jalrevik.upnp.driver.ssdp.message.SsdpMessage;
import com.jalrevik.upnp.driver.ssdp.message.SsdpSendMessageException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * SsdpControlPoint provides the ability to receive multicast SSDP packet and discover devices on the network
 */
public class SsdpControlPointImpl extends AbstractSsdpControlPoint {

	/**
	 * Fixed at construction; false means start opens senders only.
	 */
	private boolean receiver;

	private List<SsdpMulticastSocket> multicastSenders;

	private List<SsdpMulticastSocket> multicastReceivers;

	public SsdpControlPointImpl() {
		this(true);
	}

	public SsdpControlPointImpl(boolean receiver) {
		this.receiver = receiver;
		multicastSenders = Collections.synchronizedList(new ArrayList<SsdpMulticastSocket>());
		multicastReceivers = Collections.synchronizedList(new ArrayList<SsdpMulticastSocket>());
	}

	public void start() {

		super.start();

		// Set before any socket is created; this changes a process-wide property.
		System.setProperty("java.net.preferIPv4Stack", "true");

		List<String> interfaces = NetworkInterfaces.getInterfaces();
		for (String ip : interfaces) {
			// Sender sockets get no port argument, unlike receivers, which use SSDP_PORT 1900.
			SsdpMulticastSocket multicastSender = new SsdpMulticastSocket(this, SSDP_MULTICAST_ADDRESS, DEFAULT_TTL, ip);
			multicastSenders.add(multicastSender);

			if (receiver) {
				SsdpMulticastSocket multicastReceiver = new SsdpMulticastSocket(this, SSDP_MULTICAST_ADDRESS, SSDP_PORT, DEFAULT_TTL, ip);
				multicastReceivers.add(multicastReceiver);
			}
		}

		// All sockets are built before any is started, and senders start before receivers.
		synchronized (multicastSenders) {
			for (Iterator<SsdpMulticastSocket> i = multicastSenders.iterator(); i.hasNext();) {
				SsdpMulticastSocket multicastSender = (SsdpMulticastSocket) i.next();
				multicastSender.start();
			}
		}
		if (receiver) {
			synchronized (multicastReceivers) {
				for (Iterator<SsdpMulticastSocket> i = multicastReceivers.iterator(); i.hasNext();) {
					SsdpMulticastSocket multicastReceiver = (SsdpMulticastSocket) i.next();
					multicastReceiver.start();
				}
			}
		}

	}

	/**
	 * Method which stops our ssdp multicast sockets and this object
	 */

	public void stop() {
		super.stop();

		synchronized (multicastSenders) {
			for (Iterator<SsdpMulticastSocket> i = multicastSenders.iterator(); i.hasNext();) {
				SsdpMulticastSocket multicastSender = (SsdpMulticastSocket) i.next();
				multicastSender.stop();
			}
		}

		if (receiver) {
			synchronized (multicastReceivers) {
				for (Iterator<SsdpMulticastSocket> i = multicastReceivers.iterator(); i.hasNext();) {
					SsdpMulticastSocket multicastReceiver = (SsdpMulticastSocket) i.next();
					multicastReceiver.stop();
				}
			}
		}

		// Clearing lets start be called again without keeping the stopped sockets.
		multicastSenders.clear();
		multicastReceivers.clear();
	}

	public void sendMessage(SsdpMessage message) throws SsdpSendMessageException {
		StringBuilder exceptionMessage = null;
		String destinationSubnet = message.getSubnet();
		synchronized (multicastSenders) {
			for (Iterator<SsdpMulticastSocket> i = multicastSenders.iterator(); i.hasNext();) {
				SsdpMulticastSocket multicastSender = (SsdpMulticastSocket) i.next();

				// A discover response leaves only through senders on the destination's subnet; any
				// other message leaves through every sender.
				if (!(message instanceof SsdpDiscoverResponse) || multicastSender.isSameSubnet(destinationSubnet)) {
					// The same message object is rewritten with each sender's ip before that send,
					// so its location matches the address it leaves from.
					message.overrideLocation(multicastSender.getIp());

					try {
						multicastSender.sendMessage(message);
					} catch (SsdpSendMessageException e) {
						// A failing sender does not stop the loop. Failures are gathered after
						// every sender is tried, so two of three failing give one exception with
						// two lines.
						if (exceptionMessage == null) {
							exceptionMessage = new StringBuilder();
						}
						exceptionMessage.append("Exception: " + e.toString() + " multicastSender: " + multicastSender.getThreadName()).append("\n");
					}
				}
			}

			// With no senders, or none on the subnet, nothing is sent and no exception is thrown.
			if (exceptionMessage != null) {
				throw new SsdpSendMessageException(exceptionMessage.toString());
			}
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(" multicastSenders: ").append(multicastSenders).append(" multicastReceivers: ").append(multicastReceivers).append(" listeners: ").append(listeners.size());
		return sb.toString();
	}

}
