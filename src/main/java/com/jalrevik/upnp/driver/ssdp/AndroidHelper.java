/*
 * Detects an Android runtime by looking for "android" in the java.vendor property, falling back to
 * java.vendor.url.
 */
package com.jalrevik.upnp.driver.ssdp;

public abstract class AndroidHelper {

	private static final String JAVA_VENDOR = "java.vendor";

	private static final String JAVA_VENDOR_URL = "java.vendor.url";

	private static final String ANDROID = "android";

	public static boolean isAndroid() {
		boolean result = systemPropertyContains(JAVA_VENDOR, ANDROID);
		if (!result) {
			result = systemPropertyContains(JAVA_VENDOR_URL, ANDROID);
		}
		return result;
	}

	public static boolean systemPropertyContains(String sysPropertyName, String str) {
		boolean result = false;
		String value = System.getProperty(sysPropertyName);
		if (value != null) {
			// Only the property value is lowercased, so the search text must be lowercase. For
			// example, "The Android Project" becomes "the android project" and matches.
			value = value.toLowerCase();
			if (value.contains(str)) {
				result = true;
			}
		}
		return result;
	}

}
