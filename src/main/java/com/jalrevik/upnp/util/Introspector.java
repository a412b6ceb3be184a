/*
 * Lower-cases a name's first character; null, empty, and names starting with two capitals come
 * back unchanged.
 */
package com.jalrevik.upnp.util;

public class Introspector {

	public static String decapitalize(String name) {
		if (name == null || name.length() == 0) {
			return name;
		}
		// For example, "URL" stays "URL", while "Name" becomes "name".
		if (name.length() > 1 && Character.isUpperCase(name.charAt(0))
				&& Character.isUpperCase(name.charAt(1))) {
			return name;
		}
		return name.substring(0, 1).toLowerCase() + name.substring(1);
	}
}
