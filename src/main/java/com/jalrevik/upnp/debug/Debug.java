/*
 * Holds a logger named for the driver package and a start time, t0, which reset() sets to the
 * current clock reading in milliseconds.
 */
package com.jalrevik.upnp.debug;

import java.util.logging.Logger;

/**
 * Debug --
 * 
 *          General debugging tools for this package.
 */

public class Debug {
	private static Logger logger;
	static final boolean DEBUG = false;

	static long t0 = 0;

	static {
		logger = Logger.getLogger("com.jalrevik.upnp.driver");
	}

	public static final void reset() {
		t0 = System.currentTimeMillis();
	}

	public static final void dprint(String s) {
	}

	public static final void dprint(String s, Throwable th) {
	}
}
