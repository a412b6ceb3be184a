/*
 * Extends the errors-carrying base response with two optional announce fields, a frequency and a
 * callback URL, which Simple XML fills straight into the annotated fields and writes back under
 * their own names. Because strict=false, any element with no matching field here is skipped when
 * reading. The getters and setters are plain field access. hashCode and equals first defer to the
 * base class, so the inherited error list takes part in both, and then add the two fields declared
 * here.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.AnnounceResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A Java Bean that represents an AnnounceResponse returned by the API
 */
@Root(name = "AnnounceResponse", strict = false)
public class AnnounceResponseImpl extends APIResponseImpl implements AnnounceResponse {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so a missing element leaves 0.
     */
    @Element(required = false)
    private long              frequency;

    /**
     * Optional reference type, so a missing element leaves null rather than an empty string.
     */
    @Element(required = false)
    private String            callbackURL;

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.AnnounceResponse#getFrequency()
     */
    public long getFrequency() {
        return frequency;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.AnnounceResponse#setFrequency(long)
     */
    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.AnnounceResponse#getCallbackURL()
     */
    public String getCallbackURL() {
        return callbackURL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.AnnounceResponse#setCallbackURL(java.lang.String)
     */
    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Only the two fields of this class are printed; the inherited errors do not appear. A
        // null callbackURL prints as "callbackURL [null]".
        final String cls = this.getClass().getSimpleName();
        final String freq = " frequency [" + this.frequency + "], ";
        final String callback = "callbackURL [" + this.callbackURL + "]";

        return cls + freq + callback;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // Seeding with the base hash brings the errors in. With no errors the base gives 31 * 1 +
        // 0 = 31; frequency 0 then gives 961 and a null callbackURL gives 29791.
        int result = super.hashCode();
        // Folds the 64-bit value into 32 bits by XOR-ing its high and low halves, the same result
        // Long.hashCode gives. For example, 5 stays 5, and 2^32 (high half 1, low half 0) folds to
        // 1.
        result = prime * result + (int)(frequency ^ (frequency >>> 32));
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
        // The base equals returns false for null, for anything that is not an APIResponseImpl, and
        // for differing error lists, so none of those needs checking again here.
        if (!super.equals(obj)) {
            return false;
        }
        // Still needed because the base check also accepts other response subclasses, and the cast
        // below requires this class.
        if (!(obj instanceof AnnounceResponseImpl)) {
            return false;
        }
        AnnounceResponseImpl other = (AnnounceResponseImpl)obj;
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
