/*
 * API response carrying current connections, total connections and device count, all three held as
 * Strings rather than numbers.
 */
package com.jalrevik.control.api.common.type;

public interface JalrevikStateResponse extends APIResponse {
    String getCurrentConnections();

    String getDeviceCount();

    String getTotalConnections();

    void setCurrentConnections(String connections);

    void setDeviceCount(String deviceCount);

    void setTotalConnections(String connections);
}
