/*
 * Maps an XML "PagingResponse" element onto four counters describing one page of a paged result:
 * the current offset, the last record returned, the total number of items and the page size. Every
 * element is optional, and a missing one leaves its counter at 0. The class does not extend the
 * shared response base, so hashCode and equals work on these four values alone.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.PagingResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false, name="PagingResponse")
public class PagingResponseImpl implements PagingResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, so code in the same package can read and change this and the other counters
	 * without the accessors.
	 */
	@Element(required=false)
	long currentOffset;

	@Element(required=false)
	long lastRecordReturned;

	@Element(required=false)
	long maxNumberOfItems;

	@Element(required=false)
	long pageSize;

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.PagingResponse#getCurrentOffset()
	 */
	@Override
	public long getCurrentOffset() {
		return currentOffset;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.PagingResponse#setCurrentOffset(long)
	 */
	@Override
	public void setCurrentOffset(long currentOffset) {
		this.currentOffset = currentOffset;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.PagingResponse#getLastRecordReturned()
	 */
	@Override
	public long getLastRecordReturned() {
		return lastRecordReturned;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.PagingResponse#setLastRecordReturned(long)
	 */
	@Override
	public void setLastRecordReturned(long lastRecordReturned) {
		this.lastRecordReturned = lastRecordReturned;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.PagingResponse#getMaxNumberOfItems()
	 */
	@Override
	public long getMaxNumberOfItems() {
		return maxNumberOfItems;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.PagingResponse#setMaxNumberOfItems(long)
	 */
	@Override
	public void setMaxNumberOfItems(long maxNumberOfItems) {
		this.maxNumberOfItems = maxNumberOfItems;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.PagingResponse#getPageSize()
	 */
	@Override
	public long getPageSize() {
		return pageSize;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.PagingResponse#setPageSize(long)
	 */
	@Override
	public void setPageSize(long pageSize) {
		this.pageSize = pageSize;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints the counters in field order on one line; a fresh instance gives
		// "PagingResponseImpl ( currentOffset = 0, lastRecordReturned = 0, maxNumberOfItems = 0,
		// pageSize = 0 )".
		StringBuffer sb = new StringBuffer("PagingResponseImpl ( ");
		sb
		.append("currentOffset = ").append(currentOffset).append(", ")
		.append("lastRecordReturned = ").append(lastRecordReturned).append(", ")
		.append("maxNumberOfItems = ").append(maxNumberOfItems).append(", ")
		.append("pageSize = ").append(pageSize).append(" )");

		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each long is folded into an int by xoring its high and low halves, as Long.hashCode
		// does; for currentOffset = 4294967296 (1 shifted left by 32) the xor gives 4294967297 and
		// the int cast keeps 1.
		result = prime * result + (int) (currentOffset ^ (currentOffset >>> 32));
		result = prime * result + (int) (lastRecordReturned ^ (lastRecordReturned >>> 32));
		result = prime * result + (int) (maxNumberOfItems ^ (maxNumberOfItems >>> 32));
		result = prime * result + (int) (pageSize ^ (pageSize >>> 32));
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
		// instanceof lets a subclass with the same four counters compare equal to a
		// PagingResponseImpl.
		if (!(obj instanceof PagingResponseImpl))
			return false;
		PagingResponseImpl other = (PagingResponseImpl) obj;
		if (currentOffset != other.currentOffset)
			return false;
		if (lastRecordReturned != other.lastRecordReturned)
			return false;
		if (maxNumberOfItems != other.maxNumberOfItems)
			return false;
		if (pageSize != other.pageSize)
			return false;
		return true;
	}

	
	
	
}
