package com.jalrevik.control.api.common.type;

import java.util.List;

/**
 * A response that represents information on querying a device for nodes
 */
public interface NodeResponse extends APIResponse {
    
    /**
     * Gets the nodes on the device
     * 
     * @return the node list
     */
    List<Node> getNodes();
    
    /**
     * Sets the nodes on the response
     * 
     * @param nodes the node list
     */
    void setNodes(List<Node> nodes);
    
    /**
     * Gets the paging response of this response
     * 
     * @return the paging response
     */
    PagingResponse getPagingResponse();
    
    /**
     * Sets the paging response
     * 
     * @param response the paging response
     */
    void setPagingResponse(PagingResponse response);
}
