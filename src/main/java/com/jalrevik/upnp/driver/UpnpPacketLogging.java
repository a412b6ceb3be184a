package com.jalrevik.upnp.driver;

public abstract class UpnpPacketLogging {
	
	/**
	 * Called for every Action in onMessage; this does nothing, so no packet log is kept.
	 */
	public static void log(Action action) {
		// packet logging is not implemented
	}
}
