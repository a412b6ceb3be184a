/*
 * Maps a non-strict XML state response onto three optional text fields holding counts, on a base
 * of APIResponseImpl. The counts are kept as the strings that were read, with no parsing, so "5"
 * and "05" are different values to equals and hashCode. Both of those methods work only from the
 * three fields declared here, taken in the same order, and equals uses a shared null-aware
 * comparison helper.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.JalrevikStateResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Java Bean that represents the JalrevikStateResponse return by the API
 * 
 */
@Root(name = "JalrevikStateResponse", strict = false)
public class JalrevikStateResponseImpl extends APIResponseImpl implements JalrevikStateResponse {

    /**
     * Serializable class so we need a unique identifier
     */
    private static final long serialVersionUID = 9101966800687559401L;

    /**
     * Each count is optional; a missing element leaves the field null rather than zero.
     */
    @Element(required = false)
    private String            deviceCount;

    @Element(required = false)
    private String            currentConnections;

    @Element(required = false)
    private String            totalConnections;

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.JalrevikStateResponse#getDeviceCount()
     */
    public String getDeviceCount() {
        return deviceCount;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.JalrevikStateResponse#setDeviceCount(java
     * .lang. String)
     */
    public void setDeviceCount(String deviceCount) {
        this.deviceCount = deviceCount;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.JalrevikStateResponse#getCurrentConnections
     * ()
     */
    public String getCurrentConnections() {
        return currentConnections;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.JalrevikStateResponse#setCurrentConnections
     * (java .lang.String)
     */
    public void setCurrentConnections(String currentConnections) {
        this.currentConnections = currentConnections;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.JalrevikStateResponse#getTotalConnections()
     */
    public String getTotalConnections() {
        return totalConnections;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.JalrevikStateResponse#setTotalConnections
     * (java .lang.String)
     */
    public void setTotalConnections(String totalConnections) {
        this.totalConnections = totalConnections;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // getSimpleName makes a subclass print its own name. Each part has a leading space and a
        // trailing comma, so counts of 3, 1 and 7 render as "JalrevikStateResponseImpl deviceCount
        // [3],  currentConnections [1],  totalConnections [7], " with doubled spaces and a
        // trailing comma.
        final String cls = this.getClass().getSimpleName();
        final String dc = " deviceCount [" + this.deviceCount + "], ";
        final String cc = " currentConnections [" + this.currentConnections + "], ";
        final String tc = " totalConnections [" + this.totalConnections + "], ";

        return cls + dc + cc + tc;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        // The hash is seeded with 1, and a null field contributes 0, so a response with all three
        // fields null hashes to 31*(31*(31*1+0)+0)+0 = 29791.
        result = prime * result + (deviceCount == null ? 0 : deviceCount.hashCode());
        result = prime * result + (currentConnections == null ? 0 : currentConnections.hashCode());
        result = prime * result + (totalConnections == null ? 0 : totalConnections.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // instanceof also admits subclasses, which are then compared on these three fields alone.
        if (!(obj instanceof JalrevikStateResponseImpl)) {
            return false;
        }
        JalrevikStateResponseImpl other = (JalrevikStateResponseImpl)obj;

        if (!areEqual(this.deviceCount, other.deviceCount)) {
            return false;
        }
        if (!areEqual(this.currentConnections, other.currentConnections)) {
            return false;
        }

        if (!areEqual(this.totalConnections, other.totalConnections)) {
            return false;
        }

        return true;
    }

    /**
     * Two nulls count as equal and null against a value is unequal; otherwise the first value's
     * own equals decides.
     */
    private boolean areEqual(Object thisValue, Object thatValue) {
        return thisValue == null ? thatValue == null : thisValue.equals(thatValue);
    }
}
