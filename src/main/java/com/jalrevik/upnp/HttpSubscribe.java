/*
 * Builds a UPnP event SUBSCRIBE request for a device URL. The HttpGet base supplies URI handling,
 * getMethod swaps in SUBSCRIBE, and init adds the NT, thirty-minute TIMEOUT, angle-bracketed
 * CALLBACK and HOST headers once, at construction.
 */
package com.jalrevik.upnp;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.methods.HttpGet;

/**
 * Trivial subscribe request.
 */
public class HttpSubscribe extends HttpGet {

    public static final String INFINITE = "Second-infinite";
    public static final String NTS_HEADER = "NTS";
    public static final String SID_HEADER = "SID";
    public static final String HOST = "HOST";
    public static final String METHOD_NAME = "SUBSCRIBE";
    public static final String NT_HEADER = "NT";
    public static final String CALLBACK_HEADER = "CALLBACK";

	public static final String TIMEOUT_30_MIN = "Second-1800";
    public static final String TIMEOUT_HEADER = "TIMEOUT";

	String callbackUrl;
	
	public HttpSubscribe(String uri, String callbackUrl) {
		super(uri);
		this.callbackUrl = callbackUrl;
		init();
	}

	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
	
	void init() {
		addHeader(NT_HEADER, "upnp:event");
		addHeader(TIMEOUT_HEADER, TIMEOUT_30_MIN);
		addHeader(CALLBACK_HEADER, "<" + this.callbackUrl + ">");
		try {
			URL url = getURI().toURL();
			int port = url.getPort();
			addHeader(HOST, url.getHost()+ ":" + (port == -1 ? "80" : port));
		} catch (MalformedURLException e) {
		}
	}

	public void setCallbackUri(String uri) {
		this.callbackUrl = uri;
	}
	
	public String getCallbackUri() {
		return this.callbackUrl;
	}
}
