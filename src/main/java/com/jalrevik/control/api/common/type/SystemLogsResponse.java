package com.jalrevik.control.api.common.type;

/*
* Contains generic system logs
 */
public interface SystemLogsResponse extends APIResponse {
    /**
     * All logs are held in one string.
     */
    String getSystemLogs();

    void setSystemLogs(String logs);
}
