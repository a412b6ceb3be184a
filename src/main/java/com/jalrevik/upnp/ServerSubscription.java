package com.jalrevik.upnp;

/**
 * A class that represents an event subscription from a remote control point to a service of a
 * device exported by this driver.
 */
public class ServerSubscription {

	/**
	 * The UDN of the exported device
	 */
	private String deviceId;

	/**
	 * The id of the subscribed service
	 */
	private String serviceId;

	/**
	 * The host:port of the subscriber, sent as the HOST header of each NOTIFY
	 */
	private String remoteHost;

	/**
	 * The CALLBACK URLs of the subscriber, tried in order
	 */
	private String[] eventDeliveryUrl;

	/**
	 * The time, in milliseconds, at which the subscription expires
	 */
	private long expiryTime;

	/**
	 * The SEQ of the next event: 0 for the initial event, then 1, 2, ...
	 */
	private int eventKey = 0;

	public ServerSubscription(String deviceId, String serviceId, String remoteHost,
			String[] eventDeliveryUrl, long subscribeTime) {
		this.deviceId = deviceId;
		this.serviceId = serviceId;
		this.remoteHost = remoteHost;
		this.eventDeliveryUrl = eventDeliveryUrl;
		// The expiry is counted from the moment of construction.
		setSubscribeTime(subscribeTime);
	}

	/**
	 * (Re)starts the subscription for the given number of milliseconds from now
	 */
	public synchronized void setSubscribeTime(long subscribeTime) {
		// Counted from this call, so a renewal grants the full period again. Example: 1800000
		// gives an expiry 30 minutes from now.
		expiryTime = System.currentTimeMillis() + subscribeTime;
	}

	public synchronized boolean hasExpired() {
		// Strictly later: at the expiry millisecond itself the subscription is still live.
		return System.currentTimeMillis() > expiryTime;
	}

	/**
	 * Returns the SEQ for the event about to be sent and advances it
	 */
	public synchronized int getEventKey() {
		// Post-increment: the first call returns 0 and leaves 1. Synchronized, so two events never
		// get the same key.
		return eventKey++;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public String[] getEventDeliveryUrl() {
		return eventDeliveryUrl;
	}
}
