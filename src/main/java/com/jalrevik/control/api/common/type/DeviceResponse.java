/*
 * API result holding a list of Device entries plus errors.
 */
package com.jalrevik.control.api.common.type;

import java.util.List;

public interface DeviceResponse extends APIResponse {

    public List<Device> getDevices();

    public void setDevices(List<Device> devices);

}
