/*
 * Lists the local addresses that SsdpControlPointImpl opens sockets on, and looks up an address
 * object by its text form. getInterfaces walks every interface and keeps addresses whose text has
 * no colon and which are not loopback. It then drops any address listed in the
 * basedriver.ignoreNetworkInterfaces system property, which getIgnoreInterfaces parses.
 */
package com.jalrevik.upnp.driver.ssdp;

import com.jalrevik.upnp.driver.common.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public abstract class NetworkInterfaces {

	public static final String BASEDRIVER_IGNORE_INTERFACES = "basedriver.ignoreNetworkInterfaces";

	public static List<String> getInterfaces() {
		List<String> interfaces = new ArrayList<String>();
		try {
			List<String> ignoreInterfaces = getIgnoreInterfaces();
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			for (NetworkInterface netint : Collections.list(nets)) {
				Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
				for (InetAddress inetAddress : Collections.list(inetAddresses)) {
					String ip = inetAddress.getHostAddress();
					if (!ip.contains(":") && !inetAddress.isLoopbackAddress()) {
						if (!isIgnored(ignoreInterfaces, ip)) {
							if (Logger.isInfoEnabled()) {
								Logger.info("network interface - ip: " + inetAddress.getHostAddress() + " name: " + inetAddress.getHostName() + " isLinkLocal: "
										+ inetAddress.isLinkLocalAddress() + " isLoopback: " + inetAddress.isLoopbackAddress());
							}
							interfaces.add(ip);
						}
					}
				}
			}
		} catch (SocketException e) {
			// On failure the addresses gathered so far are still returned, possibly none.
			Logger.error("Exception - " + e.getMessage(), e);
		}
		return interfaces;
	}

	protected static boolean isIgnored(List<String> ignoreList, String ip) {
		boolean isIgnored = false;
		if (ignoreList != null && ignoreList.size() > 0) {
			for (String ignore : ignoreList) {
				if (ignore.equals(ip)) {
					isIgnored = true;
					break;
				}
			}
		}
		return isIgnored;
	}

	protected static List<String> getIgnoreInterfaces() {
		List<String> ignoreInterfaces = new ArrayList<String>();
		String ignore = System.getProperty(BASEDRIVER_IGNORE_INTERFACES);
		if (ignore != null) {
			String[] interfaces = ignore.trim().split(",");
			if (interfaces != null) {
				for (int i = 0; i < interfaces.length; i++) {
					String theInterface = interfaces[i].trim();
					if (theInterface.length() > 0) {
						ignoreInterfaces.add(theInterface);
					}
				}
			}
		}
		return ignoreInterfaces;
	}

	/**
	 * Finds the address with the given ip on any network interface
	 * 
	 * @param findIp
	 *            the ip to look for
	 * @return the matching address, or null if none is found
	 */
	public static InetAddress getInetAddress(String findIp) {

		// Unlike getInterfaces, this searches every address, including loopback, IPv6 and ignored
		// ones, and returns the first match.
		try {
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			for (NetworkInterface netint : Collections.list(nets)) {
				Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();

				for (InetAddress address : Collections.list(inetAddresses)) {
					String ip = address.getHostAddress();
					if (ip.equals(findIp)) {
						return address;
					}

				}
			}
		} catch (SocketException e) {
			Logger.error("Exception - " + e.getMessage(), e);
		}
		return null;

	}

}
