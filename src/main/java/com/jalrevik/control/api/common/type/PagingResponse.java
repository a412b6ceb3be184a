package com.jalrevik.control.api.common.type;

import java.io.Serializable;

/**
 * Represents the paging information contained in a response
 */
public interface PagingResponse extends Serializable {
        
    /**
     * Gets the offset of this response
     * 
     * @return the response offset
     */
    long getCurrentOffset();
    
    /**
     * Gets the size of the reponse
     * 
     * @return the response size
     */
    long getPageSize();
    
    /**
     * Gets the offset of the last record of the response
     * 
     * @return the offet of the last record
     */
    long getLastRecordReturned();
    
    /**
     * Gets the maximum number of items accessable via a paging request at this point.
     * 
     * @return the maximum number of items retrievable
     */
    long getMaxNumberOfItems();
    
    /**
     * Sets the offset of this response
     * 
     * @param offset the response offset
     */
    void setCurrentOffset(long offset);
    
    /**
     * Sets the response size
     * 
     * @param size the response size
     */
    void setPageSize(long size);
    
    /**
     * Sets the offset of the last record returned in this response
     * 
     * @param offset the last records offset
     */
    void setLastRecordReturned(long offset);
    
    /**
     * Sets the maximum number of items accessable via a paging request at this point.
     * 
     * @param numberOfRecords the maximum number of items retrievable
     */
    void setMaxNumberOfItems(long numberOfRecords);
}
