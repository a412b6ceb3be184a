/*
 * Static helpers that read the current time as epoch milliseconds and format such values as text.
 */
package com.jalrevik.upnp.driver.common;

import java.text.DateFormat;
import java.util.Date;

public abstract class TimeHelper {

	public static long getNow() {
		return new Date().getTime();
	}

	public static String toString(long time) {
		return new Date(time).toString();
	}

	public static String toTimeString(long time, DateFormat df) {
		String result = "";
		// -1 marks a missing time and yields an empty string instead of a formatted date.
		if (time == -1L) {
			result = "";
		} else {
			Date d = new Date(time);
			result = df.format(d);
		}
		return result;
	}

}
