/*
 * Res holds one resource element of a DIDL object: its URL, protocol info, size kept as text, and
 * any further attributes by name. DIDLUtils writes each property name from getPropertyNames as an
 * attribute of the res tag and the URL as its text.
 */
package com.jalrevik.upnp.didl;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class Res {
	private String url;
	private String protocolInfo;
	private String size;
	
	/**
	 * Keys are attribute names; because Properties is a Hashtable, put throws on a null key or
	 * value.
	 */
	private Properties props = new Properties();

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getProtocolInfo() {
		return protocolInfo;
	}

	public void setProtocolInfo(String protocolInfo) {
		this.protocolInfo = protocolInfo;
	}
	
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getProperty(final String key) {
		return props.getProperty(key);
	}
	public void setProperty(final String key, final String value) {
		props.put(key, value);
	}
	
	/**
	 * This is the map's live key view, so removing a name from the returned set also removes that
	 * property.
	 */
	public Set<?> getPropertyNames() {
		return props.keySet();
	}
	
	/**
	 * Prints each extra property on its own line after url, protocolInfo and size.
	 */
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Res [url=");
		builder.append(url);
		builder.append(",\nprotocolInfo=");
		builder.append(protocolInfo);
		builder.append(",\nsize=");
		builder.append(size);
		builder.append(", props=(");
		if (props != null) {

			Iterator<?> iter = props.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String)iter.next();
				builder.append('\n').append(key).append('=').append(props.getProperty(key));
			}
		}
		builder.append(")]");
		return builder.toString();
	}

	
	
}
