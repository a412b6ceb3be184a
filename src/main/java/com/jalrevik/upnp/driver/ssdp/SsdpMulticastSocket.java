package com.jalrevik.upnp.driver.ssdp;

import com.jalrevik.upnp.driver.common.CloseHelper;
import com.jalrevik.upnp.driver.common.Logger;
import com.jalrevik.upnp.driver.ssdp.message.SsdpInvalidMessageException;
import com.jalrevik.upnp.driver.ssdp.message.SsdpMessage;
import com.jalrevik.upnp.driver.ssdp.message.SsdpMessageFactory;
import com.jalrevik.upnp.driver.ssdp.message.SsdpSendMessageException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

/**
 * One SSDP socket on one local IPv4 address, with a thread that reads its datagrams, parses them with
 * SsdpMessageFactory and hands each message (or the parse exception) to its listener.
 * <ul>
 * <li>A sender is bound to an ephemeral port. It multicasts NOTIFY and M-SEARCH messages to the group, sends search
 * responses unicast, and receives the unicast responses to its own M-SEARCH messages.</li>
 * <li>A receiver is bound to the SSDP port and joins the group on its interface, so it receives the NOTIFY and
 * M-SEARCH messages of others.</li>
 * </ul>
 */
public class SsdpMulticastSocket implements Runnable {

	/**
	 * Large enough for any SSDP datagram (they are meant to fit into one Ethernet frame)
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Lets the system pick the port of a sender
	 */
	private static final int ANY_PORT = 0;

	private SsdpListener listener;

	private String group;

	private int port;

	private int ttl;

	private String ip;

	private boolean receiver;

	private String threadName;

	private volatile MulticastSocket socket;

	private volatile boolean running;

	/**
	 * A sender on the given local address
	 * 
	 * @param listener
	 *            receives the unicast replies to M-SEARCH
	 * @param group
	 *            the SSDP multicast group
	 * @param ttl
	 *            multicast time-to-live
	 * @param ip
	 *            local IPv4 address whose interface is used
	 */
	public SsdpMulticastSocket(SsdpListener listener, String group, int ttl, String ip) {
		this(listener, group, ANY_PORT, ttl, ip, false);
	}

	/**
	 * A receiver of the group on the interface of the given local address
	 * 
	 * @param listener
	 *            receives the messages multicast to the group
	 * @param group
	 *            the SSDP multicast group
	 * @param port
	 *            the SSDP port
	 * @param ttl
	 *            multicast time-to-live
	 * @param ip
	 *            local IPv4 address whose interface joins the group
	 */
	public SsdpMulticastSocket(SsdpListener listener, String group, int port, int ttl, String ip) {
		this(listener, group, port, ttl, ip, true);
	}

	private SsdpMulticastSocket(SsdpListener listener, String group, int port, int ttl, String ip, boolean receiver) {
		this.listener = listener;
		this.group = group;
		this.port = port;
		this.ttl = ttl;
		this.ip = ip;
		this.receiver = receiver;
		this.threadName = SsdpMulticastSocket.class.getSimpleName() + (receiver ? "-receiver-" : "-sender-") + ip;
	}

	/**
	 * Opens the socket and starts its thread. A socket that cannot be opened is reported to the listener.
	 */
	public synchronized void start() {
		// A second start while running keeps the current socket and thread.
		if (running) {
			return;
		}
		MulticastSocket s = null;
		try {
			s = createSocket();
		} catch (IOException e) {
			// createSocket closes its own socket before rethrowing, so s is still null here.
			CloseHelper.closeMulticastSocket(s);
			Logger.error(threadName + " cannot open socket: " + e.toString(), e);
			listener.onException(e);
			return;
		}
		// Both fields are set before the thread starts, so run sees this socket and running as
		// true.
		socket = s;
		running = true;

		Thread thread = new Thread(this, threadName);
		// must not keep the VM alive
		thread.setDaemon(true);
		thread.start();

		if (Logger.isInfoEnabled()) {
			Logger.info(threadName + " started on " + s.getLocalSocketAddress());
		}
	}

	private MulticastSocket createSocket() throws IOException {
		InetAddress address = NetworkInterfaces.getInetAddress(ip);
		if (address == null) {
			throw new IOException("no network interface has the address " + ip);
		}
		// Null if no interface has the address; joinGroup and sending then fall back to the
		// system's default interface.
		NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);

		// unbound, so that options can be set before bind
		MulticastSocket s = new MulticastSocket(null);
		try {
			// Without this, a second receiver on the SSDP port would fail to bind.
			s.setReuseAddress(true);
			if (receiver) {
				// Several sockets (of this or other programs) share the SSDP port
				s.bind(new InetSocketAddress(port));
				s.joinGroup(new InetSocketAddress(InetAddress.getByName(group), port), networkInterface);
			} else if (AndroidHelper.isAndroid()) {
				// An Android device's Wi-Fi address comes and goes with the network, so the socket is not tied to it;
				// the interface set below still carries the multicasts
				s.bind(new InetSocketAddress(ANY_PORT));
			} else {
				// Bound to the address: datagrams leave with it as their source, and replies to it come back here
				s.bind(new InetSocketAddress(address, ANY_PORT));
			}
			if (networkInterface != null) {
				s.setNetworkInterface(networkInterface);
			}
			// ttl must be within 0..255, or setTimeToLive throws IllegalArgumentException.
			s.setTimeToLive(ttl);
		} catch (IOException e) {
			CloseHelper.closeMulticastSocket(s);
			throw e;
		}
		return s;
	}

	/**
	 * Reads datagrams until the socket is closed
	 */
	public void run() {
		// The socket is read once, so a restart that replaces the field does not reach this
		// thread.
		MulticastSocket s = socket;
		// One buffer serves every datagram; each one is decoded into a String before the next
		// receive overwrites it.
		byte[] buffer = new byte[BUFFER_SIZE];
		while (running && s != null) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				s.receive(packet);
			} catch (IOException e) {
				// stop() closes the socket, which ends receive with an exception
				if (running && socket == s) {
					Logger.error(threadName + " receive failed: " + e.toString(), e);
					listener.onException(e);
				}
				break;
			}
			// Parse errors go to the listener and the loop continues; only a receive failure ends
			// it.
			try {
				// Only the received bytes, decoded as UTF-8 (like the messages sent)
				String data = new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8");
				// The message carries the datagram's source address and port and, below, this
				// socket's local address.
				SsdpMessage message = SsdpMessageFactory.parse(data, packet.getAddress().getHostAddress(), packet.getPort());
				message.setDiscoveryIp(ip);
				listener.onMessage(message);
			} catch (SsdpInvalidMessageException e) {
				listener.onException(e);
			} catch (UnsupportedEncodingException e) {
				listener.onException(e);
			}
		}
		synchronized (this) {
			// a later start() may already run a new socket and thread
			if (socket == s) {
				running = false;
			}
		}
	}

	/**
	 * Closes the socket, which also ends its thread
	 */
	public synchronized void stop() {
		// running is cleared before the close, so run() takes the receive exception that follows
		// as a stop, not a failure.
		running = false;
		MulticastSocket s = socket;
		socket = null;
		// closing also leaves the group
		CloseHelper.closeMulticastSocket(s);
	}

	/**
	 * Sends the message to its host and port: the group for NOTIFY and M-SEARCH, the searcher for a search response
	 * 
	 * @param message
	 * @throws SsdpSendMessageException
	 */
	public void sendMessage(SsdpMessage message) throws SsdpSendMessageException {
		// Read once into a local, since stop() may set the field to null at any time.
		MulticastSocket s = socket;
		// Also null when start() could not open the socket.
		if (s == null) {
			throw new SsdpSendMessageException("Socket not open: " + threadName + " message: " + message);
		}
		try {
			DatagramPacket packet = SsdpMessageFactory.toDatagramPacket(message);
			s.send(packet);
		} catch (SsdpInvalidMessageException e) {
			throw new SsdpSendMessageException(message, e);
		} catch (IOException e) {
			throw new SsdpSendMessageException(message, e);
		}
	}

	/**
	 * @param subnet
	 *            as SsdpMessage.getSubnet gives it, e.g. 10.30.1
	 * @return true if this socket's address is in the subnet
	 */
	public boolean isSameSubnet(String subnet) {
		// Plain string comparison; ip goes through the same getSubnet that produces the argument.
		return SsdpMessage.getSubnet(ip).equals(subnet);
	}

	public String getIp() {
		return ip;
	}

	public String getThreadName() {
		return threadName;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(threadName);
		sb.append(" group: ").append(group).append(" port: ").append(port).append(" ttl: ").append(ttl).append(" running: ").append(running);
		return sb.toString();
	}

}
