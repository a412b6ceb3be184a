/*
 * Maps a non-strict XML element holding one optional sort capabilities string onto a bean based on
 * APIResponseImpl, with equals and hashCode extending the inherited versions by that one field.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.SortCapabilities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Transfer object representing the API's SortCapabilties return represented as
 * a Java Bean
 * 
 * 
 */
@Root(name = "SortCapabilities", strict = false)
public class SortCapabilitiesImpl extends APIResponseImpl implements SortCapabilities {
    /**
     * Serializable class so we need a unique stamp at runtime
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kept as one raw string; a missing element leaves it null, and nothing splits or validates
     * it.
     */
    @Element(required = false)
    private String            sortCapabilities;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.SortCapabilities#getSortCapabilities()
     */
    public String getSortCapabilities() {
        return sortCapabilities;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.SortCapabilities#setSortCapabilities
     * (java.lang .String)
     */
    public void setSortCapabilities(String sortCapabilities) {
        this.sortCapabilities = sortCapabilities;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The class label is fixed text, so a subclass would still show SortCapabilitiesImpl; a
        // null value prints as null.
        StringBuilder builder = new StringBuilder();
        builder.append("SortCapabilitiesImpl [sortCapabilities=");
        builder.append(sortCapabilities);
        builder.append("]");
        return builder.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // The hash starts from the inherited value, then is multiplied by 31 with the string's
        // hash added, or 0 for null.
        int result = super.hashCode();
        result = prime * result + ((sortCapabilities == null) ? 0 : sortCapabilities.hashCode());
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
        // The inherited state must match first; the instanceof check then guards the cast, and the
        // field is compared with nulls handled.
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof SortCapabilitiesImpl)) {
            return false;
        }
        SortCapabilitiesImpl other = (SortCapabilitiesImpl)obj;
        if (sortCapabilities == null) {
            if (other.sortCapabilities != null) {
                return false;
            }
        } else if (!sortCapabilities.equals(other.sortCapabilities)) {
            return false;
        }
        return true;
    }

}
