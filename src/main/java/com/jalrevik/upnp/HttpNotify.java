/*
 * Request with a body for Apache HttpClient that sends the UPnP NOTIFY method. The client writes
 * the name returned by getMethod into the request line.
 */
package com.jalrevik.upnp;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * HttpNotify is a HttpRequest that executes the UPnP NOTIFY METHOD
 *
 */
public class HttpNotify extends HttpEntityEnclosingRequestBase {
	
	public final static String METHOD_NAME = "NOTIFY";
	
	public HttpNotify() {
        super();
    }
	
	public HttpNotify(final URI uri) {
		super();
		setURI(uri);
	}
	
	public HttpNotify(final String uri) {
		super();
		setURI(URI.create(uri));
	}
	
	@Override
	public String getMethod() {
		return METHOD_NAME;
	}

}
