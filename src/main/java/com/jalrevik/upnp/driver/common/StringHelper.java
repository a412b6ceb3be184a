/*
 * Turns null into an empty string and returns any other value unchanged.
 */
package com.jalrevik.upnp.driver.common;

public abstract class StringHelper {

	public static String getNullSafeValue(String value) {
		return (value == null) ? "" : value;
	}

}
