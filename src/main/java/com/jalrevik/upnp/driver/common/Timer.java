package com.jalrevik.upnp.driver.common;

import java.util.Date;

/**
 * A class used to time how long an event takes<br>
 * <br>
 * Can be started and stopped and will track using a NOW() call<br>
 */
public class Timer {

	/**
	 * Platform line separator, so the XML output uses native line endings.
	 */
	public static final String NEW_LINE = System.getProperty("line.separator");

	String _name; // A name we can associate with the timed event
	long _took; // How long it took
	long _stop; // When we stopped
	long _start; // when we started
	int _qty = 1; // iterations

	public Timer() {
	}

	/**
	 * Called to create and it will call Start to start the Timer
	 * 
	 * @param sName
	 *            To identify what this timer was for
	 */

	public Timer(String sName) {
		_name = sName;
		_took = 0;
		_stop = 0;
		_start = 0;
		_qty = 1;
		start();
	}

	/**
	 * Used to start an ongoing timer
	 */
	public void start() {
		// Setting stop equal to start means an unstopped timer reports the start time as its stop
		// time.
		_start = _stop = new Date().getTime();
	}

	/**
	 * Used to stop an ongoing timer
	 * Takes the time and subtractes the start from stop to workout how long the timed event took
	 */
	public void stop() {
		_stop = new Date().getTime();
		// Elapsed wall-clock milliseconds. For example, start 1000 and stop 1250 gives 250.
		// Calling stop again measures from the same start.
		_took = _stop - _start;
	}

	/**
	 * Must not be zero, because toXmlString divides the time taken by this value.
	 */
	public void setQuantity(int nQuantity) {
		_qty = nQuantity;
	}

	/**
	 * Returns how long the timer took so far
	 */
	public long getTimeTaken() {
		return _took;
	}

	/**
	 * Return the name of the event this timer timed
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Used to return the timed data in an xml packet along the lines of
	 * <timer>
	 * <event>event name</event>
	 * <start>start time</start>
	 * <stop>stop time</stop>
	 * <timetaken>how long it took</timetaken>
	 * <quantity>iterations</quantity>
	 * <timeforeach>time taken per iteration</timeforeach>
	 * </timer>
	 */
	public String toXmlString() {
		StringBuilder buf = new StringBuilder();
		buf.append("<timer>").append(NEW_LINE);
		buf.append("\t<event>").append(getName()).append("</event>").append(NEW_LINE);
		buf.append("\t<start>").append(_start).append("</start>").append(NEW_LINE);
		buf.append("\t<stop>").append(_stop).append("</stop>").append(NEW_LINE);
		buf.append("\t<timetaken>").append(_took).append("</timetaken>").append(NEW_LINE);
		buf.append("\t<quantity>").append(_qty).append("</quantity>").append(NEW_LINE);
		// Integer division truncates. For example, 250 ms over 3 iterations gives 83.
		buf.append("\t<timeforeach>").append(_took / _qty).append("</timeforeach>").append(NEW_LINE);
		buf.append("</timer>").append(NEW_LINE);
		return buf.toString();
	}

	/**
	 * Used to return in string fashion the time it took, where start and stop are not neded with no qty counts
	 */
	@Override
	public String toString() {

		StringBuilder buf = new StringBuilder();
		buf.append(getName()).append(" took ").append(getTimeTaken()).append(" milliseconds");
		return buf.toString();
	}
}
