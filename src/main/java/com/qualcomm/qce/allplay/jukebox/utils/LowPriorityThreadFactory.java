package com.qualcomm.qce.allplay.jukebox.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 *	ThreadFactory implementation class to create threads with low priority.
 */
public class LowPriorityThreadFactory implements ThreadFactory {

	/*
	 * (non-Javadoc)
	 * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
	 */
	@Override
	public Thread newThread(Runnable r) {
		// Keeps the default factory's thread naming and its non-daemon setting; only the priority
		// changes.
		final Thread t = Executors.defaultThreadFactory().newThread(r);
		// One step below normal, so with the standard constants this is 5 - 1 = 4.
		t.setPriority(Thread.NORM_PRIORITY-1);
		return t;
	} // End of method newThread(Runnable)

} // End of class LowPriorityThreadFactory
