/*
 * Models one entry of a content tree. It holds its own id and the id of its parent, a restricted
 * flag, a name, creator, creation date and UPnP class string, an image URL, a map of extra string
 * properties and an optional list of resources. Simple XML binds the fields to a "Node" element,
 * skipping unknown elements and tolerating missing ones. FolderImpl extends it, adds a child count
 * and folds this class's hashCode and equals into its own. equals here matches only objects of
 * exactly the same class, which keeps that subclass comparison well defined.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Node;
import com.jalrevik.control.api.common.type.Resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * Basic impl of {@link Node}; the base of the folder and item beans, whose elements it shares.
 */
@Root(strict=false, name="Node")
public class NodeImpl implements Node {

	private static final long serialVersionUID = 1L;

	@Element(required=false)
	private String id;

	@Element(required=false)
	private String parentId;

	/**
	 * No method here assigns this flag; it gets its value from the XML binding, and a new node
	 * reports false.
	 */
	@Element(required=false)
	private boolean restricted;

	@Element(required=false)
	private String name;

	@Element(required=false)
	private String creator;

	/**
	 * Held as text with no parsing or format check, so comparison and hashing treat it as a plain
	 * string.
	 */
	@Element(required=false)
	private String createdDate;

	@Element(required=false)
	private String upnpClass;

	@Element(required=false)
	private String imageUrl;

	/**
	 * Unlike the map in the event bean, values here are limited to strings.
	 */
	@ElementMap(required=false)
	private Map<String, String> properties;

	/**
	 * Optional; stays null until resources are set.
	 */
	@ElementList(required=false)
	private List<Resource> resources;

	/**
	 * Starts with an empty map so getProperty and setProperty work on a fresh instance.
	 */
	public NodeImpl() {
		// resources is left null here, so callers of getResources must allow for null.
		this.properties = new HashMap<String, String>();
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#getId()
	 */
	@Override
	public String getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#setId(java.lang.String)
	 */
	@Override
	public void setId(String id) {
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#getParentId()
	 */
	@Override
	public String getParentId() {
		return parentId;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#setParentId(java.lang.String)
	 */
	@Override
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#isRestricted()
	 */
	@Override
	public boolean isRestricted() {
		return restricted;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#setName(java.lang.String)
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#getCreator()
	 */
	@Override
	public String getCreator() {
		return creator;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#setCreator(java.lang.String)
	 */
	@Override
	public void setCreator(String creator) {
		this.creator = creator;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#getCreatedDate()
	 */
	@Override
	public String getCreatedDate() {
		return createdDate;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#setCreatedDate(java.lang.String)
	 */
	@Override
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#getUPNPClass()
	 */
	@Override
	public String getUPNPClass() {
		return upnpClass;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#setUPNPClass(java.lang.String)
	 */
	@Override
	public void setUPNPClass(String upnpClass) {
		this.upnpClass = upnpClass;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#getImageUrl()
	 */
	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#setImageUrl(java.lang.String)
	 */
	@Override
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#getProperty(java.lang.String)
	 */
	@Override
	public String getProperty(String propertyName) {
		// Returns null both for an unknown name and for one stored with a null value.
		return properties.get(propertyName);
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#setProperty(java.lang.String, java.lang.String)
	 */
	@Override
	public void setProperty(String key, String property) {
		properties.put(key, property);
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#getPropertyNames()
	 */
	@Override
	public Set<String> getPropertyNames() {
		// Returns the map's live key view: removing a name from it removes that property, and
		// later setProperty calls show up in it.
		return properties.keySet();
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#getResources()
	 */
	@Override
	public List<Resource> getResources() {
		return resources;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Node#setResources(java.util.List)
	 */
	@Override
	public void setResources(List<Resource> resources) {
		// Stores the caller's list itself, so later changes to that list change this node and its
		// hashCode.
		this.resources = resources;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// properties and resources print through their own toString, so each Resource shows in its
		// own format.
		builder.append("NodeImpl [id=").append(id)
		.append(", parentId=").append(parentId)
		.append(", restricted=").append(restricted)
		.append(", name=").append(name)
		.append(", creator=").append(creator)
		.append(", createdDate=").append(createdDate)
		.append(", upnpClass=").append(upnpClass)
		.append(", imageUrl=").append(imageUrl)
		.append(", properties=").append(properties)
		.append(", resources=").append(resources)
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
		// Fields are folded in name order, and the same ten fields appear in equals, so equal
		// nodes get equal hashes. Every field is mutable, so a node changed while stored in a hash
		// set or as a map key will no longer be found.
		result = prime * result + ((createdDate == null) ? 0 : createdDate.hashCode());
		result = prime * result + ((creator == null) ? 0 : creator.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((imageUrl == null) ? 0 : imageUrl.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((parentId == null) ? 0 : parentId.hashCode());
		result = prime * result + ((properties == null) ? 0 : properties.hashCode());
		result = prime * result + ((resources == null) ? 0 : resources.hashCode());
		// Booleans hash as 1231 for true and 1237 for false, as in Boolean.hashCode.
		result = prime * result + (restricted ? 1231 : 1237);
		result = prime * result + ((upnpClass == null) ? 0 : upnpClass.hashCode());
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
		// Same class only: a folder never equals an audio item with the same fields.
		if (getClass() != obj.getClass())
			return false;
		// The class check above guarantees the cast succeeds.
		NodeImpl other = (NodeImpl) obj;
		if (!areEqual(createdDate, other.createdDate))
			return false;
		if (!areEqual(creator, other.creator))
			return false;
		if (!areEqual(id, other.id))
			return false;
		if (!areEqual(imageUrl, other.imageUrl))
			return false;
		if (!areEqual(name, other.name))
			return false;
		if (!areEqual(parentId, other.parentId))
			return false;
		// Map and list equality compare content; two resource lists are equal only with the same
		// elements in the same order.
		if (!areEqual(properties, other.properties))
			return false;
		if (!areEqual(resources, other.resources))
			return false;
		if (restricted != other.restricted)
			return false;
		if (!areEqual(upnpClass, other.upnpClass))
			return false;
		return true;
	}

	/**
	 * areEqual(null, null) is true. areEqual(null, "a") and areEqual("a", null) are false, the
	 * latter through "a".equals(null).
	 */
	private static boolean areEqual(Object obj1, Object obj2) {
		return (obj1 == null) ? (obj2 == null) : obj1.equals(obj2);
	}

}
