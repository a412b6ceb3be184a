/*
 * Static helpers that shut down a multicast socket or executor and do nothing when given null.
 */
package com.jalrevik.upnp.driver.common;

import java.net.MulticastSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class CloseHelper {

	private static final int TERMINATE_WAIT_MILLISECONDS = 500;

	/**
	 * close the given socket if it is not null
	 */
	public static void closeMulticastSocket(MulticastSocket socket) {
		if (socket != null) {
			socket.close();
		}
	}

	public static void closeExecutorService(ExecutorService executor) {
		closeExecutorService(executor, TERMINATE_WAIT_MILLISECONDS);
	}

	/**
	 * The wait value is passed as milliseconds, so the one-argument form waits at most 500 ms.
	 */
	public static void closeExecutorService(ExecutorService executor, int secondsToWait) {
		if (executor != null) {
			executor.shutdown();
			long l = secondsToWait;
			try {
				executor.awaitTermination(l, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				executor.shutdownNow();
			}
			// Runs whether or not the wait finished in time, so tasks still running are cancelled
			// before returning.
			executor.shutdownNow();
		}
	}

}
