/*
 * Holds one domain as read from an XML "Domain" element: its name, id and liveness flag, which the
 * XML must contain, plus an optional list of active devices, a description and friends-domain
 * details. Values come in through the XML mapping or the setters and go out through the getters,
 * and no field is checked or derived. equals and hashCode cover all seven fields, so two domains
 * are equal exactly when every field matches, and toString lists them all on one line.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Device;
import com.jalrevik.control.api.common.type.Domain;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false, name="Domain")
public class DomainImpl implements Domain {
	private static final long serialVersionUID = -4574211185721885713L;

	/**
	 * Required element: reading XML without it fails, unlike the optional elements below.
	 */
	@Element
	private String domainName;

	@Element
	private String domainId;

	@Element
	private boolean isAlive;

	/**
	 * Optional; null when the XML has no such list, which toString then prints as "activeDevices
	 * [null]".
	 */
	@ElementList(required=false)
	private List<Device> activeDevices;

	@Element(required=false)
	private String description;

	/**
	 * Optional primitive, so a missing element leaves it false rather than null.
	 */
	@Element(required=false)
	private boolean isFriendsDomain;

	@Element(required=false)
	private String friendsName;

	/**
	 * @return the domainName
	 */
	public String getDomainName() {
		return domainName;
	}

	/**
	 * @param domainName the domainName to set
	 */
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Domain#getDomainId()
	 */
	@Override
	public String getDomainId() {
		return domainId;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Domain#setDomainId(java.lang.String)
	 */
	@Override
	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Domain#isAlive()
	 */
	@Override
	public boolean isAlive() {
		return isAlive;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Domain#setAlive(boolean)
	 */
	@Override
	public void setAlive(boolean isAlive) {
		this.isAlive = isAlive;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Domain#getActiveDevices()
	 */
	@Override
	public List<Device> getActiveDevices() {
		return activeDevices;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Domain#setActiveDevices(java.util.List)
	 */
	@Override
	public void setActiveDevices(List<Device> activeDevices) {
		this.activeDevices = activeDevices;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Domain#isFriendsDomain()
	 */
	@Override
	public boolean isFriendsDomain() {
		return isFriendsDomain;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Domain#setFriendsDomain(boolean)
	 */
	@Override
	public void setFriendsDomain(boolean isFriendsDomain) {
		this.isFriendsDomain = isFriendsDomain;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Domain#getFriendsName()
	 */
	@Override
	public String getFriendsName() {
		return friendsName;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Domain#setFriendsName(java.lang.String)
	 */
	@Override
	public void setFriendsName(String friendsName) {
		this.friendsName = friendsName;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The simple name is read at run time, so a subclass prints its own name in front of the
		// same fields.
		String simpleName = this.getClass().getSimpleName();
		String domainNamePart = " domainName [" + domainName + "], ";
		String domainIdPart = "domainId [" + domainId + "] ";
		String descriptionPart = "description [" + description + "] ";
		String friendsNamePart = "friendsName [" + friendsName + "] ";
		String isAlivePart = "isAlive [" + isAlive + "] ";
		String isFriendsDomainPart = "isFriendsDomain [" + isFriendsDomain +"] ";
		String activeDevicesPart = "activeDevices [" + activeDevices + "] ";

		return simpleName + domainNamePart + domainIdPart + descriptionPart + friendsNamePart + isAlivePart + isFriendsDomainPart + activeDevicesPart;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Starts at 1 and folds each field in with the multiplier 31 in a fixed order, so the same
		// field values always give the same hash; null strings and lists add 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((activeDevices == null) ? 0 : activeDevices.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((domainId == null) ? 0 : domainId.hashCode());
		result = prime * result + ((domainName == null) ? 0 : domainName.hashCode());
		result = prime * result + ((friendsName != null)?friendsName.hashCode():0);
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (isAlive ? 1231 : 1237);
		// The negated test gives the same mapping as the line above: true gives 1231 and false
		// gives 1237.
		result = prime * result + (!isFriendsDomain ? 1237 : 1231);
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
		// instanceof rather than a class comparison, so a subclass instance can compare equal to a
		// DomainImpl with the same fields.
		if (!(obj instanceof DomainImpl))
			return false;
		DomainImpl other = (DomainImpl) obj;
		// Each nullable field matches only when both sides are null or both are equal by equals,
		// which keeps this in step with the null-as-0 rule in hashCode.
		if (activeDevices == null) {
			if (other.activeDevices != null)
				return false;
		}
		else if (!activeDevices.equals(other.activeDevices))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		}
		else if (!description.equals(other.description))
			return false;
		if (domainId == null) {
			if (other.domainId != null)
				return false;
		}
		else if (!domainId.equals(other.domainId))
			return false;
		if (domainName == null) {
			if (other.domainName != null)
				return false;
		}
		else if (!domainName.equals(other.domainName))
			return false;
		if (friendsName == null) {
			if (other.friendsName != null)
				return false;
		}
		else if (!friendsName.equals(other.friendsName))
			return false;
		// The primitive flags are compared last, after all nullable fields.
		if (isAlive != other.isAlive)
			return false;
		if (isFriendsDomain != other.isFriendsDomain)
			return false;
		return true;
	}

}
