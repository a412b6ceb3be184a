/*
 * Extends the errors-carrying base response with a frequency, a callback URL, a configuration URL
 * and a nested channels element, all optional and read and written by Simple XML directly into the
 * fields, with unknown elements skipped because strict=false. The nested channels value is a bean
 * of its own, so this object's toString, hashCode and equals reach down through it into each
 * channel's metadata. hashCode and equals start from the base class, so the inherited error list
 * is part of both, followed by the four fields declared here.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Channels;
import com.jalrevik.control.api.common.type.ChannelsResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A Java Bean that represents a ChannelsResponse returned by the API
 */
@Root(name = "ChannelsResponse", strict = false)
public class ChannelsResponseImpl extends APIResponseImpl implements ChannelsResponse {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so a missing element leaves 0.
     */
    @Element(required = false)
    private long              frequency;

    @Element(required = false)
    private String            callbackURL;

    @Element(required = false)
    private String            configurationURL;

    /**
     * Nested element; null when absent. The getter and setter share the same instance with the
     * caller.
     */
    @Element(required = false)
    private Channels          channels;

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelsResponse#getFrequency()
     */
    public long getFrequency() {
        return frequency;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelsResponse#setFrequency(long)
     */
    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelsResponse#getCallbackURL()
     */
    public String getCallbackURL() {
        return callbackURL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.ChannelsResponse#setCallbackURL(java.lang.String)
     */
    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelsResponse#getConfigurationURL()
     */
    public String getConfigurationURL() {
        return configurationURL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.ChannelsResponse#setConfigurationURL(java.lang.String)
     */
    public void setConfigurationURL(String configurationURL) {
        this.configurationURL = configurationURL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.ChannelsResponse#getChannels()
     */
    public Channels getChannels() {
        // Returns the held instance itself, so changing it changes this response's equals and
        // hashCode.
        return channels;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.ChannelsResponse#setChannels(com.jalrevik
     * .control.api.common.type.Channels)
     */
    public void setChannels(Channels channels) {
        this.channels = channels;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final String cls = this.getClass().getSimpleName();
        // String concatenation calls the nested toString, which prints every channel; a null
        // channels value prints as "null".
        final String chnls = " channels [" + this.channels + "], ";
        final String freq = " frequency [" + this.frequency + "], ";
        final String callback = "callbackURL [" + this.callbackURL + "], ";
        final String config = "configurationURL [" + this.configurationURL + "]";

        return cls + chnls + freq + callback + config;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // Starting from the base hash brings the errors in. With no errors and every field here
        // left at its default, the chain runs 31, 961, 29791, 923521, and ends at 28629151.
        int result = super.hashCode();
        result = prime * result + ((channels == null) ? 0 : channels.hashCode());
        // Folds the long into an int the same way Long.hashCode does, for example 2^32 becomes 1.
        result = prime * result + (int)(frequency ^ (frequency >>> 32));
        result = prime * result + ((callbackURL == null) ? 0 : callbackURL.hashCode());
        result = prime * result + ((configurationURL == null) ? 0 : configurationURL.hashCode());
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
        // The base equals already rules out null, non-response objects and differing error lists.
        if (!super.equals(obj)) {
            return false;
        }
        // Needed because the base check also accepts other response subclasses, and the cast below
        // requires this class.
        if (!(obj instanceof ChannelsResponseImpl)) {
            return false;
        }
        ChannelsResponseImpl other = (ChannelsResponseImpl)obj;
        // Delegates to the nested object's equals, which compares the channel arrays element by
        // element.
        if (channels == null) {
            if (other.channels != null) {
                return false;
            }
        } else if (!channels.equals(other.channels)) {
            return false;
        }
        // Primitive compare, so an absent frequency on one side equals an explicit 0 on the other.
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
        if (configurationURL == null) {
            if (other.configurationURL != null) {
                return false;
            }
        } else if (!configurationURL.equals(other.configurationURL)) {
            return false;
        }
        return true;
    }

}
