package com.jalrevik.upnp;

/**
 * An exception thrown when there is an error subscribing to events from a device
 *
 */
public class ClientSubscriptionException extends Exception {

	/**
	 * Thrown when a device or service cannot be subscribed; the cause, when given, is the wrapped
	 * failure.
	 */
	private static final long serialVersionUID = 1L;

	public ClientSubscriptionException(String message) {
		super(message);
	}

	public ClientSubscriptionException(Throwable cause) {
		super(cause);
	}

	public ClientSubscriptionException(String message, Throwable cause) {
		super(message, cause);
	}

}
