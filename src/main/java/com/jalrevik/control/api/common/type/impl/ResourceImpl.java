/*
 * Holds one media resource read from or written to a "Resource" XML element through Simple XML
 * annotations: a url, a protocolInfo string, a size and a map of string properties. The getters
 * and setters read and write the fields directly. equals and hashCode both cover all four fields,
 * so two instances with the same values, including the same map entries, compare equal and hash
 * alike.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Resource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * Basic impl of {@link Resource}.
 */
@Root(strict=false, name="Resource")
public class ResourceImpl implements Resource {

	private static final long serialVersionUID = 1L;

	@Element(required=false)
	private String url;

	@Element(required=false)
	private String protocolInfo;

	/**
	 * Primitive, so a missing element leaves 0.
	 */
	@Element(required=false)
	private long size;

	@ElementMap(required=false)
	private Map<String, String> properties;

	/**
	 * Starts with an empty map so getProperty and setProperty work on a fresh instance.
	 */
	public ResourceImpl() {
		this.properties = new HashMap<String, String>();
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Resource#getUrl()
	 */
	@Override
	public String getUrl() {
		return url;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Resource#setUrl(java.lang.String)
	 */
	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Resource#getProtocolInfo()
	 */
	@Override
	public String getProtocolInfo() {
		return protocolInfo;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Resource#setProtocolInfo(java.lang.String)
	 */
	@Override
	public void setProtocolInfo(String protocolInfo) {
		this.protocolInfo = protocolInfo;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Resource#getSize()
	 */
	@Override
	public long getSize() {
		return size;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Resource#setSize(long)
	 */
	@Override
	public void setSize(long size) {
		this.size = size;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Resource#getProperty(java.lang.String)
	 */
	@Override
	public String getProperty(String propertyName) {
		// Returns null both for an absent key and for a key stored with a null value, since
		// HashMap accepts null keys and values.
		return properties.get(propertyName);
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Resource#setProperty(java.lang.String, java.lang.String)
	 */
	@Override
	public void setProperty(String key, String property) {
		// A key already present is overwritten, so each name maps to exactly one value.
		properties.put(key, property);
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Resource#getPropertyNames()
	 */
	@Override
	public Set<String> getPropertyNames() {
		// The key set is a live view of the map: later setProperty calls show up in it, and
		// removing a name from it removes that property.
		return properties.keySet();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ResourceImpl [url=").append(url)
		.append(", protocolInfo=").append(protocolInfo)
		.append(", size=").append(size)
		.append(", properties=").append(properties)
		.append("]");
		return builder.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((properties == null) ? 0 : properties.hashCode());
		result = prime * result + ((protocolInfo == null) ? 0 : protocolInfo.hashCode());
		// Folds the 64-bit size into 32 bits by XOR of its high and low halves, as Long.hashCode
		// does; for size 4294967301 (high half 1, low half 5) the result is 4.
		result = prime * result + (int) (size ^ (size >>> 32));
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof also rejects null, and lets a subclass instance compare equal when these four
		// fields match.
		if (!(obj instanceof ResourceImpl))
			return false;
		ResourceImpl other = (ResourceImpl) obj;
		// Each field is compared null-safely: two nulls count as equal, a null against a non-null
		// as different, otherwise equals decides.
		if (properties == null) {
			if (other.properties != null)
				return false;
		} else if (!properties.equals(other.properties))
			return false;
		if (protocolInfo == null) {
			if (other.protocolInfo != null)
				return false;
		} else if (!protocolInfo.equals(other.protocolInfo))
			return false;
		if (size != other.size)
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}

}
