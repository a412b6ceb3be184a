/*
 * Builds an UNSUBSCRIBE request that carries the subscription's SID header plus a HOST header, the
 * same way the subscribe request builds it.
 */
package com.jalrevik.upnp;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.methods.HttpGet;

public class HttpUnsubscribe extends HttpGet {
    public static final String SID_HEADER = "SID";
    public static final String METHOD_NAME = "UNSUBSCRIBE";
	String sid;
	
	public HttpUnsubscribe(String uri, String sid) {
		super(uri);
		this.sid = sid;
		addHeader(SID_HEADER, sid);
		try {
			URL url = getURI().toURL();
			int port = url.getPort();
			// The port defaults to 80 when the URL has none; a URI that can't become a URL leaves
			// HOST out.
			addHeader("HOST", url.getHost()+ ":" + (port == -1 ? "80" : port));
		} catch (MalformedURLException e) {
		}
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
	
	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
	
	public String getSid() {
		return this.sid;
	}
}
