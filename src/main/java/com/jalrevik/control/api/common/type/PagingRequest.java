package com.jalrevik.control.api.common.type;

import java.io.Serializable;

/**
 * An object that describes the paging requirements for a list of response values
 */
public interface PagingRequest extends Serializable {
	
	/**
	 * Offsets count from zero, so offset 0 with page size 10 covers records 0 to 9.
	 */
	public static final long MIN_OFFSET = 0;
	/**
	 * This is the largest page a single request may ask for; a request with page size 10000 and
	 * offset 20000 covers records 20000 to 29999.
	 */
	public static final long MAX_PAGE_SIZE = 10000;
    
    /**
     * Gets the request offset. This represents the offset of the first result
     * which will be returned to the user.
     * 
     * @return the start offset
     */
    long getOffset();
    
    /**
     * Gets the request page size
     * 
     * @return the request page size
     */
    long getPageSize();
    
    /**
     * Sets the request offset. This represents the offset of the first result
     * which will be returned to the user.
     * 
     * @param offset the start offset
     */
    void setOffset(long offset);
    
    /**
     * Sets the request page size
     * 
     * @param pageSize the request page size
     */
    void setPageSize(long pageSize);
}
