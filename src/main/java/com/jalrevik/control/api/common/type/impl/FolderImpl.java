package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Folder;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Basic impl of {@link Folder}: a {@link NodeImpl} with a child count.
 */
@Root(strict=false, name="Folder")
public class FolderImpl extends NodeImpl implements Folder {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive, so a missing element leaves 0.
	 */
	@Element(required=false)
	private int numberOfChildren;

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Folder#getNumberOfChildren()
	 */
	@Override
	public int getNumberOfChildren() {
		return numberOfChildren;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Folder#setNumberOfChildren(int)
	 */
	@Override
	public void setNumberOfChildren(int numberOfChildren) {
		this.numberOfChildren = numberOfChildren;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Wraps the node's own text, so the output shows both class names.
		builder.append("FolderImpl [ numberOfChildren=").append(numberOfChildren)
		.append(", ").append(super.toString()).append(" ] ");
		return builder.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the node hash, so two folders that are equal under equals also share this
		// hash.
		int result = super.hashCode();
		result = prime * result + numberOfChildren;
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// NodeImpl.equals has already checked that both are of the same class.
		if (!super.equals(obj))
			return false;
		// The cast cannot fail here, since the node equals only passes objects of exactly this
		// class.
		FolderImpl other = (FolderImpl) obj;
		if (numberOfChildren != other.numberOfChildren)
			return false;
		return true;
	}

}
