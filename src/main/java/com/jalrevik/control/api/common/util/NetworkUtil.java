package com.jalrevik.control.api.common.util;

import com.jalrevik.control.api.common.ResourceHandler;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * This class is solely to centralize all the network information required
 * by the different services.
 */
public class NetworkUtil {

	// key for the localip properties
	private static final String DEFAULT_IF_ADDRESS = "com.jalrevik.upnp.ifaddress";
	
	public static final String DEFAULT_IF_PROTOCOL_KEY = "com.jalrevik.upnp.ifprotocol";
	public static final String DEFAULT_IF_PROTOCOL = "http";
	public static final String DEFAULT_PORT_KEY = "org.osgi.service.http.port";
	public static final String DEFAULT_PORT = "80";
	
	
	public static String getLocalIpAddress() {
		String address = System.getProperty(DEFAULT_IF_ADDRESS);

		if (address == null) {
			boolean hasAddress = false;
	
			try {
				Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
				while (en.hasMoreElements()) {
					NetworkInterface intf = en.nextElement();
					Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
					while (enumIpAddr.hasMoreElements()) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						// Takes the first IPv4 address that is not loopback, link-local or
						// multicast, on an interface whose name does not start with vnic, tun or
						// jnc. The order follows the platform's enumeration.
						if (inetAddress instanceof Inet4Address && 
							!inetAddress.isLoopbackAddress() && 
							!inetAddress.isLinkLocalAddress() && 
							!inetAddress.isMulticastAddress() &&
							!intf.getName().startsWith("vnic") &&
							!intf.getName().startsWith("tun") &&
							!intf.getName().startsWith("jnc")) {
	
							hasAddress = true;
							address = inetAddress.getHostAddress();
							break;
						}
					}
					// The inner break leaves only the address loop, so the flag is needed to stop
					// the interface loop too.
					if (hasAddress) 
						break;
				}
			} catch (Exception e) {
				
			}
		}
		
		// Reached when the scan found no match or threw, since any exception there leaves address
		// null.
		if (address == null) {
			try {
				address = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				LogUtil.logWarn(ResourceHandler.getLog(), "Failed to get hold off localhost address", e);				
				address = "127.0.0.1";
			}
		}

		return address;
	}

	public static String getLocalPort() {
		return System.getProperty(NetworkUtil.DEFAULT_PORT_KEY, NetworkUtil.DEFAULT_PORT);
	}    
	
	public static String getProtocol() {
		return System.getProperty(NetworkUtil.DEFAULT_IF_PROTOCOL_KEY, NetworkUtil.DEFAULT_IF_PROTOCOL);
	}
	    	    
		
	
}
