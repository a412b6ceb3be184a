/*
 * Maps a non-strict XML ShiftingResponse onto a bean based on APIResponseImpl that holds a
 * frequency, a callback URL and a nested Shifting. equals and hashCode extend the inherited
 * versions with these three fields, and the nested Shifting is compared through its own equals.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Shifting;
import com.jalrevik.control.api.common.type.ShiftingResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A Java Bean that represents a ShiftingResponse returned by the API
 * 
 */
@Root(name = "ShiftingResponse", strict = false)
public class ShiftingResponseImpl extends APIResponseImpl implements ShiftingResponse {

    /**
     * Serializable class so we need a unique identifier
     */
    private static final long serialVersionUID = 2647723448404514556L;

    /**
     * This is a primitive long, so an absent element leaves it 0, and a missing value cannot be
     * told apart from an explicit zero.
     */
    @Element(required = false)
    private long              frequency;

    @Element(required = false)
    private String            callbackURL;

    /**
     * Optional nested element: null when absent, printed as null and hashed as 0.
     */
    @Element(required = false)
    private Shifting          shifting;

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ShiftingResponse#getFrequency()
     */
    public long getFrequency() {
        return frequency;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.ShiftingResponse#setFrequency(long)
     */
    public void setFrequency(long frequency) {
        // Any long is accepted, including negative values.
        this.frequency = frequency;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.ShiftingResponse#getCallbackURL()
     */
    public String getCallbackURL() {
        return callbackURL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.ShiftingResponse#setCallbackURL(java
     * .lang .String)
     */
    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ShiftingResponse#getShifting()
     */
    public Shifting getShifting() {
        return shifting;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.ShiftingResponse#setShifting(com.jalrevik
     * .control.api.common.type.Shifting)
     */
    public void setShifting(Shifting shifting) {
        this.shifting = shifting;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final String cls = this.getClass().getSimpleName();
        // The parts are printed with shifting first, then frequency, then callback; an empty
        // response gives "ShiftingResponseImpl shifting [null],  frequency [0], callbackURL
        // [null]".
        final String shft = " shifting [" + this.shifting + "], ";
        final String freq = " frequency [" + this.frequency + "], ";
        final String callback = "callbackURL [" + this.callbackURL + "]";

        return cls + shft + freq + callback;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((shifting == null) ? 0 : shifting.hashCode());
        // The cast keeps only the low 32 bits, so a frequency of 4294967297 (2 to the 32 plus 1)
        // contributes 1, the same as a frequency of 1; equals still tells the two apart.
        result = prime * result + (int)frequency;
        result = prime * result + ((callbackURL == null) ? 0 : callbackURL.hashCode());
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
        // The inherited comparison runs first; only if it passes are the type check and the three
        // fields tried.
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof ShiftingResponseImpl)) {
            return false;
        }
        ShiftingResponseImpl other = (ShiftingResponseImpl)obj;
        if (shifting == null) {
            if (other.shifting != null) {
                return false;
            }
        } else if (!shifting.equals(other.shifting)) {
            return false;
        }
        // This is a primitive comparison, so frequency needs no null handling.
        if (frequency != other.frequency) {
            return false;
        }
        if (callbackURL == null) {
            if (other.callbackURL != null) {
                return false;
            }
        } else if (!callbackURL.equals(other.callbackURL)) {
            return false;
        }
        return true;
    }

}
