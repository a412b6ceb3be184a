package com.jalrevik.upnp;

/**
 * HTTP SUBSCRIBE method is used to renew an event subscription
 *
 */
public class HttpRenewSubscription extends HttpUnsubscribe {
	/**
	 * Reuses HttpUnsubscribe's URI and SID setup, then sends SUBSCRIBE with a fixed 1800 second
	 * timeout request.
	 */
	public final static String METHOD_NAME = "SUBSCRIBE";

	public HttpRenewSubscription(final String uri, final String sid) {
		super(uri, sid);
		init();
	}
	
	void init() {
		this.addHeader("TIMEOUT","Second-1800"); 
	}
	
	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
}
