package com.jalrevik.control.api.common.type;

/*
* A response object which holds system related information
 */
public interface SystemStateResponse extends APIResponse {
    // Returns the number of threads running
    String getCurrentThreadCount();
    
    // Returns the system free memory
    String getFreeMemory();
    
    // Returns the number of peak thread which were running
    String getPeakThreadCount();
    
    // Returns the system total memory available
    String getTotalMemory();
    
    // Returns the system uptime
    String getUptime();

    /**
     * Every value in this response is a string, so callers must parse them to get numbers or
     * durations.
     */
    void setCurrentThreadCount(String count);

    void setFreeMemory(String memory);

    void setPeakThreadCount(String count);

    void setTotalMemory(String memory);

    void setUptime(String uptime);
}
