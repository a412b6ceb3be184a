package com.jalrevik.upnp.driver.common;

import java.util.logging.Level;

public class Logger {

	public static final boolean DEBUG = false;

	/**
	 * All messages go through the shared "com.jalrevik.upnp.driver" logger, so its level set in
	 * java.util.logging controls what appears.
	 */
	private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("com.jalrevik.upnp.driver");

	public static final void log(String str) {
	}

	public static final void log(String str, Throwable t) {
	}

	/**
	 * Lets callers skip building costly info strings when INFO is not loggable.
	 */
	public static final boolean isInfoEnabled() {
		return logger.isLoggable(Level.INFO);
	}

	public static final void info(String message) {
		logger.log(Level.INFO, "SSDP: " + message);
	}

	public static final void warning(String message) {
		logger.log(Level.WARNING, "SSDP: " + message);
	}

	public static final void error(String message, Throwable t) {
		logger.log(Level.SEVERE, "SSDP: " + message, t);
	}

}
