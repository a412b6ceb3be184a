package com.jalrevik.upnp.didl;

import java.io.Serializable;
import java.util.Properties;
import java.util.Set;

/**
 * Common part of a DIDL-Lite item or container: the fixed attributes and elements, any other
 * dc: or upnp: element as a named property, and the res elements.
 */
public abstract class DIDLObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String parentId;
	private String title;
	private boolean restricted;
	protected String upnpClass;
	private String imageUrl;
	private Res[] res;

	/**
	 * Extra elements keyed by their qualified name, e.g. "upnp:artist". Insertion order is not
	 * preserved.
	 */
	private Properties properties = new Properties();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isRestricted() {
		return restricted;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	public String getUpnpClass() {
		return upnpClass;
	}

	public void setUpnpClass(String upnpClass) {
		this.upnpClass = upnpClass;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Null when no property with this key was set.
	 */
	public String getProperty(final String key) {
		return properties.getProperty(key);
	}

	public void setProperty(final String key, final String value) {
		// Properties rejects null keys and null values, so both must be non-null.
		properties.put(key, value);
	}

	/**
	 * This is the live key set of the properties: later setProperty calls show in it, and removing
	 * a key from it removes the property.
	 */
	public Set<?> getPropertyNames() {
		return properties.keySet();
	}

	/**
	 * Null when the object has no res element.
	 */
	public Res[] getRes() {
		return res;
	}

	/**
	 * The array is stored as given, not copied, so later changes to it show through getRes.
	 */
	public void setRes(Res[] res) {
		this.res = res;
	}

	/**
	 * res is shown as its length only, 0 when null, so a null res never throws here.
	 */
	public String toString() {
		return "id: " + id + ", parentId: " + parentId + ", title: " + title +
				", restricted: " + restricted + ", upnpClass: " + upnpClass +
				", imageUrl: " + imageUrl + ", properties: " + properties +
				", res: " + (res == null ? 0 : res.length);
	}
}
