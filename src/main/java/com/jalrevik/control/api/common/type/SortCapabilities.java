package com.jalrevik.control.api.common.type;

/*
* A generic return object holding the sort capabilities
*/
public interface SortCapabilities extends APIResponse {
    /**
     * The sort capabilities are returned as a single string, not as a list.
     */
    String getSortCapabilities();

    void setSortCapabilities(String capabilities);
}
