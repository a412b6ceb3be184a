package com.jalrevik.upnp.util;

import com.jalrevik.upnp.BaseDriver;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * Polls the local IPv4 addresses every 30 seconds and calls the callback when the filtered set
 * changes.
 */
public class NetworkMonitor extends Thread {

	static final boolean DEBUG = false;
	static final long CHECK_FREQUENCY = 1000 * 30;	//30 seconds
	
	private static final String BASEDRIVER_IGNORE_NETWORK_INTERFACES_TOKEN = "basedriver.ignoreNetworkInterfaces";
	private static final String INVALID_NETWORK_INTERFACES_TOKEN = "com.jalrevik.network.invalidNetworkInterfaces";
	private static final String ROOT_TOKEN = "com.jalrevik.network.";
	 
	 /** Are we running */
	boolean running;
	//---------------------------------------------------------------------------------//
	/** The callback */
	NetworkMonitorCallback callback;
	
	//---------------------------------------------------------------------------------//
	/** The current inet address(s) */
	InetAddress[] currentInetAddresses;
	
	//---------------------------------------------------------------------------------//
	public NetworkMonitor(NetworkMonitorCallback callback) {
		this.callback = callback;
		
		//initialise the inet addresses
		try {
			currentInetAddresses = NetworkUtil.getLocalHostInetAddresses();
		} catch (IOException e) {
			currentInetAddresses = new InetAddress[0];
		}
	}
	//---------------------------------------------------------------------------------//
	public static List<String> getInvalidNetworkInterfaces() {
		//get the property
		String invalidInterfaces = System.getProperty(INVALID_NETWORK_INTERFACES_TOKEN, null);
		// The com.jalrevik.network property wins; the basedriver property is read only when it is
		// unset.
		if (invalidInterfaces == null) {
			//check base driver
			invalidInterfaces = System.getProperty(BASEDRIVER_IGNORE_NETWORK_INTERFACES_TOKEN, null);
		}
		String[] interfaceStrArray = null;
		if (invalidInterfaces != null) {
			//split the string into a list
			interfaceStrArray = invalidInterfaces.split(",");
			//trim the whitespace from the elements
			for (int i = 0; i < interfaceStrArray.length; i++) {
				interfaceStrArray[i] = interfaceStrArray[i].trim();
			}
		}
		
		// Entries are trimmed and compared against host address strings; a fixed-size list comes
		// back when the property is set.
		return interfaceStrArray == null ? new ArrayList<String>() : Arrays.asList(interfaceStrArray);
	}
	//---------------------------------------------------------------------------------//
	public void stopMonitor() {
		running = false;
	}
	//---------------------------------------------------------------------------------//
	@Override
	public void run() {
		running = true;
		
		//grab the list of invalid inet addresses
		List<String> invalidInetAddresses = getInvalidNetworkInterfaces();
		try {
			// The first check waits 15 seconds, half the normal interval.
			Thread.sleep(CHECK_FREQUENCY / 2);
		} catch (InterruptedException e) {
			//do nothing
		}
		
		long lastNetworkCheckMillis = System.currentTimeMillis();
		while (running) {
			try {
				// When the lookup throws, this stays null and the enhanced for loop below throws,
				// which is caught and logged by the outer handler.
				InetAddress[] newInetAddresses = null;
				try {
					newInetAddresses = NetworkUtil.getLocalHostInetAddresses();
				} catch (Exception e) {
					
					BaseDriver.log(2, "Unable to get local host addresses", e);
				}

				dprint("newInetAddresses:");
				dprint(Arrays.asList(newInetAddresses).toString());
				
				List<InetAddress> newInetAddressesList = new ArrayList<InetAddress>();
				
				//handle the invalid addresses
				for (InetAddress newInetAddress : newInetAddresses) {
					//add to the new list?
					if (!invalidInetAddresses.contains(newInetAddress.getHostAddress())) {
						newInetAddressesList.add(newInetAddress);
					}
				}
				
				//convert back to an array
				newInetAddresses = newInetAddressesList.toArray(new InetAddress[newInetAddressesList.size()]);
				
				dprint("new InetAddress list");
				dprint(Arrays.asList(newInetAddresses).toString());
				
				//convert the addresses to a list to check for membership
				List<InetAddress> currentInetAddressesList = Arrays.asList(currentInetAddresses);
				
				dprint("current InetAddresses");
				dprint(currentInetAddressesList.toString());
				
				
				boolean hasNetworkChanged = false;
				
				// An empty filtered list is never reported as a change and leaves the current
				// addresses as they are, so a brief loss of all interfaces doesn't trigger the
				// callback.
				if (newInetAddressesList.size() == 0) {
					//skip
				}
				else if (!CollectionUtils.isEqualCollection(currentInetAddressesList, newInetAddressesList)) {
					hasNetworkChanged = true;
				}
				else {
					//also report a change once more than a minute has passed since the last check
					if (System.currentTimeMillis() - lastNetworkCheckMillis > 1000 * 60) {
						hasNetworkChanged = true;
					} 
				}
					
				if (hasNetworkChanged) {
					callback.networkChanged();
					// Updated after the callback, so a callback that throws leaves the old
					// addresses and the change is reported again on the next pass.
					currentInetAddresses = newInetAddresses;
				}
			} catch (Exception e) {
				dprint("NetworkMonitor failed: " + e.getMessage());
				e.printStackTrace();
			} finally {
				// Runs even after a failure, so every pass restarts the one-minute window and
				// sleeps the full interval.
				lastNetworkCheckMillis = System.currentTimeMillis();
				
				//pause before next check
				try {
					// An interrupt only cuts the sleep short; the loop ends only once stopMonitor
					// clears running.
					Thread.sleep(CHECK_FREQUENCY);
				} catch (InterruptedException e) {
				}
			}
			
		}
	}
	//---------------------------------------------------------------------------------//
	void dprint(String msg) {
		if (DEBUG) {
			System.out.println(msg);
		}
	}
	
}
