/*
 * Carries the description of one image: its MIME type, width, height, depth, size and URL. Simple
 * XML binds these to an "Icon" element whose elements may all be missing and whose unknown
 * elements are skipped on reading. The accessors read and write the fields directly with no
 * checks, so zero or negative numbers are kept as given. equals and hashCode cover all six fields,
 * which keeps the two consistent.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Icon;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Basic impl of {@link Icon}.
 */
@Root(strict=false, name="Icon")
public class IconImpl implements Icon {

	private static final long serialVersionUID = 1L;

	@Element(required=false)
	private String mimeType;

	/**
	 * The numbers are primitives, so a missing element leaves 0.
	 */
	@Element(required=false)
	private int width;

	@Element(required=false)
	private int height;

	@Element(required=false)
	private int depth;

	@Element(required=false)
	private int size;

	/**
	 * Kept as a plain string; nothing here checks that it parses as a URL.
	 */
	@Element(required=false)
	private String url;

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Icon#getMimeType()
	 */
	@Override
	public String getMimeType() {
		return mimeType;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Icon#setMimeType(java.lang.String)
	 */
	@Override
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Icon#getWidth()
	 */
	@Override
	public int getWidth() {
		return width;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Icon#setWidth(int)
	 */
	@Override
	public void setWidth(int width) {
		this.width = width;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Icon#getHeight()
	 */
	@Override
	public int getHeight() {
		return height;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Icon#setHeight(int)
	 */
	@Override
	public void setHeight(int height) {
		this.height = height;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Icon#getDepth()
	 */
	@Override
	public int getDepth() {
		return depth;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Icon#setDepth(int)
	 */
	@Override
	public void setDepth(int depth) {
		this.depth = depth;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Icon#getSize()
	 */
	@Override
	public int getSize() {
		return size;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Icon#setSize(int)
	 */
	@Override
	public void setSize(int size) {
		this.size = size;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Icon#getURL()
	 */
	@Override
	public String getURL() {
		return url;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Icon#setURL(java.lang.String)
	 */
	@Override
	public void setURL(String url) {
		this.url = url;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Output looks like "IconImpl [mimeType=image/png, width=48, height=48, depth=24, size=0,
		// url=null]"; a null string prints as null.
		builder.append("IconImpl [mimeType=").append(mimeType)
		.append(", width=").append(width)
		.append(", height=").append(height)
		.append(", depth=").append(depth)
		.append(", size=").append(size)
		.append(", url=").append(url)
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
		// Fields are folded in name order. For a fresh icon every term adds 0, so the result is 31
		// multiplied six times: 887503681.
		result = prime * result + depth;
		result = prime * result + height;
		result = prime * result + ((mimeType == null) ? 0 : mimeType.hashCode());
		result = prime * result + size;
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result + width;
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
		// instanceof admits subclasses, which are then compared only on the fields declared here.
		if (!(obj instanceof IconImpl))
			return false;
		IconImpl other = (IconImpl) obj;
		// The int fields are compared first, so icons differing in depth or height are rejected
		// before any string comparison.
		if (depth != other.depth)
			return false;
		if (height != other.height)
			return false;
		// Two null MIME types count as equal; a null and a non-null never do.
		if (mimeType == null) {
			if (other.mimeType != null)
				return false;
		} else if (!mimeType.equals(other.mimeType))
			return false;
		if (size != other.size)
			return false;
		// Compared by exact string value, so URLs differing only in letter case or encoding are
		// unequal.
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		if (width != other.width)
			return false;
		return true;
	}

}
