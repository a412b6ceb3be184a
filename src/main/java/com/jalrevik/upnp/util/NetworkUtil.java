package com.jalrevik.upnp.util;

import com.jalrevik.upnp.BaseDriver;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.osgi.framework.BundleContext;

/**
 * A utility class for obtaining common networking values. (Where to get
 * addresses from, ports etc)
 * 
 * Resolution order:
 * 
 * OSGi properties (only applies if you set from bundle context properties)
 * System property set on command line
 * Defaul value inside this class
 * 
 */
public class NetworkUtil {

	/**
	 * Property to obtain the local http port
	 */
	public static final String DEFAULT_PORT_KEY = "org.osgi.service.http.port";

	
	/**
	 * Set default port to be 9990.
	 */
	public static final String DEFAULT_PORT = "9990";
	
	/**
	 * Property to obtain ifPort
	 */
	public static final String DEFAULT_IF_PORT_KEY = "com.jalrevik.upnp.ifport";
	
	/**
	 * Property to obtain ifAddress
	 */
	public static final String DEFAULT_IF_ADDRESS = "com.jalrevik.upnp.ifaddress";
	
	/**
	 * Property to obtain ifProtocol
	 */
	public static final String DEFAULT_IF_PROTOCOL_KEY = "com.jalrevik.upnp.ifprotocol";
	
	/**
	 * String that specifies which prefixes should be ignored
	 */
	public static final String IGNORE_INTERFACE_PREFIXES = "com.jalrevik.upnp.ifignoreprefix";
	
	
	/**
	 * Parallels prefix , want to ignore these
	 */
	private static final String PARALLELS_PREFIX = "vnic";
	
	/**
	 * Specifies whether to compress service descriptions
	 */
	public static final String COMPRESS_SERVICE_DESCRIPTIONS = "com.jalrevik.upnp.compress.descriptions";

	public static final String DEFAULT_IF_PROTOCOL = "http";
	
	public static final String PROTOCOL_DELIMITER = "://";

	public static final String COLON = ":";
	
	private static final String OPEN_SSL_PREFIX = "tun";
	private static final String JUNIPER_PREFIX = "jnc";
	//---------------------------------------------------------------------------------//
	/**
	 * Gets the local inetAddress
	 */
	public static InetAddress getLocalInetAddress() {
		InetAddress inetAddress = null;

		boolean hasAddress = false;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = networkInterface
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					
					InetAddress address = enumIpAddr.nextElement();
					if (shouldIncludeAddress(networkInterface, address)){
						hasAddress = true;
						inetAddress = address;
						break;
					}
					
				}
				if (hasAddress) {
					break;
				}
			}
		} catch (Exception ex) {

		}

		if (inetAddress == null) {
			try {
				inetAddress = InetAddress.getLocalHost();
			} catch (UnknownHostException e) {
				BaseDriver.logWarn("Failed to get hold off localhost address", e);
			}
		}

		return inetAddress;

	}
	//---------------------------------------------------------------------------------//
	/**
	 * Gets the local IP address
	 */
	public static String getLocalIpAddress() {

		// The com.jalrevik.upnp.ifaddress system property overrides detection; a bundle context
		// property is not consulted here.
		String address = System.getProperty(DEFAULT_IF_ADDRESS);
		if (address == null) {
			InetAddress inetAddress = getLocalInetAddress();
			if (inetAddress != null) {
				address = inetAddress.getHostAddress();
			}

			if (address == null) {
				BaseDriver.logWarn("Failed to get hold off localhost address");
				// Last resort so callers always get a non-null address string.
				address = "127.0.0.1";
			}
		}
		return address;
	}
	
	/**
	 * Wrapper method that will retrieve the local host addresses without including excluded addresses
	 */
	public static InetAddress[] getLocalHostInetAddresses()
			throws IOException {
		
		return getLocalHostInetAddresses(false);
	}
	
	
	//---------------------------------------------------------------------------------//
	/**
	 * Gets all local inet addresses
	 * @param includeExcludedAddresses Indicates whether all addresses should be returned or should some be excluded
	 */
	public static InetAddress[] getLocalHostInetAddresses(boolean includeExcludedAddresses)
			throws IOException {

		List<InetAddress> inetAddressList = new ArrayList<InetAddress>();

		// NetworkInterface.getNetworkInterfaces may return null when no interfaces are found,
		// which would throw here.
		Enumeration<NetworkInterface> networkInterfaceEnum = NetworkInterface
				.getNetworkInterfaces();
		while (networkInterfaceEnum.hasMoreElements()) {
			NetworkInterface networkInterface = networkInterfaceEnum
					.nextElement();
			Enumeration<InetAddress> inetAddressEnum = networkInterface
					.getInetAddresses();
			while (inetAddressEnum.hasMoreElements()) {
				InetAddress inetAddress = inetAddressEnum.nextElement();
				
				//include the address?
				if(includeExcludedAddresses || shouldIncludeAddress(networkInterface,inetAddress)){
					inetAddressList.add(inetAddress);	
				}
			}
		}

		return inetAddressList
				.toArray(new InetAddress[inetAddressList.size()]);

	}
	//------------------------------------------------------------------------//
	/**
	 * Takes inet address and interface and returns if it should be included in server resolution
	 * can be overriden by properties
	 * 
	 * Discards loopback/link local/multicast addresses, only accepts ipv4
	 * 
	 */
	private static boolean shouldIncludeAddress(
			NetworkInterface networkInterface, InetAddress inetAddress) {

		boolean shouldInclude = false;

		// Only IPv4 unicast addresses qualify, and interfaces whose names start with vnic, tun,
		// jnc or a configured prefix are skipped.
		if (inetAddress instanceof Inet4Address
				&& !inetAddress.isLoopbackAddress()
				&& !inetAddress.isLinkLocalAddress()
				&& !inetAddress.isMulticastAddress()
				&& !networkInterface.getName().startsWith(PARALLELS_PREFIX)
				&& !networkInterface.getName().startsWith(OPEN_SSL_PREFIX)
				&& !networkInterface.getName().startsWith(JUNIPER_PREFIX)
				&& !isInterfaceNameInExlusionList(networkInterface.getName())) {

			shouldInclude = true;
		}

		return shouldInclude;

	}
	//---------------------------------------------------------------------------------//
	private static boolean isInterfaceNameInExlusionList(String interfaceName){
		boolean isInExlusionList = false;
		// The prefix list is read from the system property on every call, so changes take effect
		// without a restart.
		String exclusionList = System.getProperty(IGNORE_INTERFACE_PREFIXES);
		if ( exclusionList != null ){
			String[] exclusions = exclusionList.split(",");
			for (String exclusionPrefix: exclusions){
				// Blank entries, as in "a,,b", are skipped, otherwise an empty prefix would match
				// every interface.
				if ( exclusionPrefix != null && exclusionPrefix.trim().length() > 0 && interfaceName.startsWith(exclusionPrefix.trim())){
					isInExlusionList = true;
					break;
				}
			}
		}
		
		return isInExlusionList;
	}
	//---------------------------------------------------------------------------------//
	/**
	 * Returns http://ipaddress:port. Port will be system - injected
	 */
	public static String getLocalHttpAddressAndPort() {
		String localInetAddress = getLocalIpAddress();
		if (localInetAddress != null) {
			localInetAddress = "http://" + localInetAddress + ":"
					+ getLocalPort();

		}
		return localInetAddress;
	}
	
	/**
	 * Will return protocol://ipaddress:port using the configuration
	 */
	public static String getConfiguredAddressAndPort() {
		
		StringBuilder localInetAddress= new StringBuilder();
		
		//protocol
		localInetAddress.append(getIfProtocol(null));
		localInetAddress.append(PROTOCOL_DELIMITER);
		
		//address
		localInetAddress.append(getLocalIpAddress());
		localInetAddress.append(COLON);
		
		//port
		localInetAddress.append(getIfPort(null));
		
		return localInetAddress.toString();
	}
	
	/**
	 * Bundle context property first, then system property, then the given default, which may be
	 * null.
	 */
	public static String getIfAddress(BundleContext bundleContext, String defaultAddress) {
		String hardWiredAddress = null;
		if (bundleContext != null) {
			hardWiredAddress = bundleContext.getProperty(DEFAULT_IF_ADDRESS);			
		}
		if (hardWiredAddress == null) {
			hardWiredAddress = System.getProperty(DEFAULT_IF_ADDRESS, defaultAddress);
		}
		return hardWiredAddress;
	}
	
	public static String getIfPort(BundleContext bundleContext) {
		return getIfPort(bundleContext, getLocalPort());
	}
	
	public static String getIfPort(BundleContext bundleContext, String defaultPort) {
		String hardWiredPort = null;
		if (bundleContext != null) {
			hardWiredPort = bundleContext.getProperty(DEFAULT_IF_PORT_KEY);			
		}
		if (hardWiredPort == null) {
			hardWiredPort = System.getProperty(DEFAULT_IF_PORT_KEY, defaultPort);
		}
		return hardWiredPort;
	}

	public static String getIfProtocol(BundleContext bundleContext) {
		return getIfProtocol(bundleContext, DEFAULT_IF_PROTOCOL);
	}
	
	public static String getIfProtocol(BundleContext bundleContext, String defaultProtocol) {
		String hardWiredProtocol = null;
		if (bundleContext != null) {
			hardWiredProtocol = bundleContext.getProperty(DEFAULT_IF_PROTOCOL_KEY);			
		}
		if (hardWiredProtocol == null) {
			hardWiredProtocol = System.getProperty(DEFAULT_IF_PROTOCOL_KEY, defaultProtocol);
		}
		return hardWiredProtocol;
	}

	
	//---------------------------------------------------------------------------------//
	public static String getLocalPort() {
		return System.getProperty(DEFAULT_PORT_KEY, DEFAULT_PORT);
	}
	
	public static boolean doCompressStoredServiceDescription() {
		// Defaults to true; any value other than a case-insensitive "true" turns compression off.
		return Boolean.valueOf(System.getProperty(COMPRESS_SERVICE_DESCRIPTIONS,Boolean.TRUE.toString()));
	}
	//---------------------------------------------------------------------------------//
	
	public static void main(String[] args) throws Exception {
		
	System.out.println("local ip address: " + getLocalIpAddress());
		
		System.out.println("localhost inet addresses:");
		InetAddress[] addressList = getLocalHostInetAddresses();
		for (InetAddress address : addressList) {
			System.out.println(address.getHostAddress());
		}
		
	System.out.println("Is in address list " + isInterfaceNameInExlusionList("fred"));	
	}
	
}
