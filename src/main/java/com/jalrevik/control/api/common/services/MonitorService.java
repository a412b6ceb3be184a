/*
 * Declares read-only monitoring queries per customer and user domain, returning system logs,
 * system state and platform state responses.
 */
package com.jalrevik.control.api.common.services;

import com.jalrevik.control.api.common.type.JalrevikStateResponse;
import com.jalrevik.control.api.common.type.SystemLogsResponse;
import com.jalrevik.control.api.common.type.SystemStateResponse;

public interface MonitorService {

    SystemLogsResponse getSystemLogs(String customer, String userDomainId);

    SystemStateResponse getSystemState(String customer, String userDomainId);

    JalrevikStateResponse getJalrevikState(String customer, String userDomainId);
}
