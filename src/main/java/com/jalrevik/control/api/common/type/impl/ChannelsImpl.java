/*
 * Holds the channel list of a response as an optional array of metadata beans together with an
 * optional preferences string, both filled directly by Simple XML, with unknown elements skipped
 * because strict=false. The accessors pass references straight through without copies. toString,
 * hashCode and equals treat the array by content, so they depend on the matching methods of each
 * element, which is how whole channel lists compare.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.ChannelMetadata;
import com.jalrevik.control.api.common.type.Channels;

import java.util.Arrays;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

/**
 * A Java Bean that represents the Channels of a domain returned by the API
 */
@Root(name = "Channels", strict = false)
public class ChannelsImpl implements Channels {

    private static final long serialVersionUID = 1L;

    /**
     * An absent element leaves the array null, which is not the same as an empty array.
     */
    @ElementArray(required = false)
    private ChannelMetadata[] channelMetaData;

    /**
     * Kept as an opaque string; nothing here parses it.
     */
    @Element(required = false)
    private String            channelPreferences;

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Channels#getChannelMetaData()
     */
    public ChannelMetadata[] getChannelMetaData() {
        // Returns the stored array, not a copy, so writes into it change this object.
        return channelMetaData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.Channels#setChannelMetadata(com.jalrevik
     * .control.api.common.type.ChannelMetadata[])
     */
    public void setChannelMetadata(ChannelMetadata[] channelMetaData) {
        this.channelMetaData = channelMetaData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Channels#getChannelPreferences()
     */
    public String getChannelPreferences() {
        return channelPreferences;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.Channels#setChannelPreferences(java.lang.String)
     */
    public void setChannelPreferences(String channelPreferences) {
        this.channelPreferences = channelPreferences;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final String cls = this.getClass().getSimpleName();
        // Arrays.toString calls toString on each element, so every channel's fields are printed in
        // full, and a null array prints "null".
        final String metaData = " channelMetaData [" + Arrays.toString(this.channelMetaData) + "] ";
        final String preferences = " channelPreferences [" + this.channelPreferences + "]";

        return cls + metaData + preferences;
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
        // Uses each element's hashCode. With a null array and null preferences, the chain gives 31
        // * 1 + 0 = 31 and then 31 * 31 + 0 = 961.
        result = prime * result + Arrays.hashCode(channelMetaData);
        result = prime * result + ((channelPreferences == null) ? 0 : channelPreferences.hashCode());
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
        if (!(obj instanceof ChannelsImpl)) {
            return false;
        }
        ChannelsImpl other = (ChannelsImpl)obj;
        // Element-wise equals: two null arrays match, null and an empty array do not, and arrays
        // of the same length match only if every pair of elements at the same position is equal.
        if (!Arrays.equals(channelMetaData, other.channelMetaData)) {
            return false;
        }
        if (channelPreferences == null) {
            if (other.channelPreferences != null) {
                return false;
            }
        } else if (!channelPreferences.equals(other.channelPreferences)) {
            return false;
        }
        return true;
    }

}
