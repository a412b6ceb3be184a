/*
 * Serializable response holding a master flag and a master Device, each with getter and setter.
 */
package com.jalrevik.control.api.common.type;

import java.io.Serializable;

public interface JalrevikDeviceResponse extends Serializable {
    Device getMasterDevice();

    boolean isMaster();

    void setMaster(boolean b);

    void setMasterDevice(Device device);
}
