/*
 * Holds an XML response, read by the Simple XML framework, that carries a required master flag and
 * an optional nested Device. Because the root is non-strict, unknown child elements are skipped
 * when reading. equals and hashCode both use exactly these two fields, so responses that are equal
 * also hash alike.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Device;
import com.jalrevik.control.api.common.type.JalrevikDeviceResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Java Bean that represents the JalrevikDeviceResponse object return by the API
 * 
 */
@Root(name = "JalrevikDeviceResponse", strict = false)
public class JalrevikDeviceResponseImpl implements JalrevikDeviceResponse {

    /**
     * Serializable class so we need a unique stamp at runtime
     */
    private static final long serialVersionUID = 1L;

    /**
     * This element has no required=false, so it must be present when reading; a document without
     * it fails to deserialize rather than defaulting to false.
     */
    @Element
    boolean                   master;

    /**
     * Optional: when the element is absent the field stays null, which toString prints as null and
     * the equality methods treat as a value of its own.
     */
    @Element(required = false)
    Device                    masterDevice;

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    public Device getMasterDevice() {
        return masterDevice;
    }

    public void setMasterDevice(Device masterDevice) {
        this.masterDevice = masterDevice;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("JalrevikDeviceResponseImpl [master=");
        builder.append(master);
        builder.append(", masterDevice=");
        builder.append(masterDevice);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A boolean adds 1231 for true and 1237 for false; for example, true with a null device
        // gives 31*1+1231 = 1262, then 31*1262+0 = 39122.
        result = prime * result + (master ? 1231 : 1237);
        result = prime * result + ((masterDevice == null) ? 0 : masterDevice.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof JalrevikDeviceResponseImpl))
            return false;
        JalrevikDeviceResponseImpl other = (JalrevikDeviceResponseImpl)obj;
        if (master != other.master) {
            return false;
        }
        if (masterDevice == null) {
            if (other.masterDevice != null)
                return false;
        } else if (!masterDevice.equals(other.masterDevice))
            return false;
        return true;
    }

}
