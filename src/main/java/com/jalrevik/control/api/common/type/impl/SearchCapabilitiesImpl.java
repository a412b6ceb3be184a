/*
 * Maps a non-strict XML element holding one optional capabilities string onto a bean based on
 * APIResponseImpl. The string is held whole, as received, and equals and hashCode extend the
 * inherited versions with just that one field.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.SearchCapabilities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Transfer Object representing the SearchCapabilities return by the API
 */
@Root(name = "SearchCapabilities", strict = false)
public class SearchCapabilitiesImpl extends APIResponseImpl implements SearchCapabilities {

    /**
     * Serializable class so we need a unique stamp at runtime
     */
    private static final long serialVersionUID = 1L;

    /**
     * A missing element leaves this null. The value is not split or parsed, so two lists that name
     * the same capabilities in a different order compare unequal.
     */
    @Element(required = false)
    private String            searchCapabilities;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.SearchCapabilities#getSearchCapabilities
     * ()
     */
    public String getSearchCapabilities() {
        return searchCapabilities;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.SearchCapabilities#setSearchCapabilities
     * (java. lang.String)
     */
    public void setSearchCapabilities(String searchCapabilities) {
        this.searchCapabilities = searchCapabilities;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SearchCapabilitiesImpl [searchCapabilities=");
        builder.append(searchCapabilities);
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
        // The hash starts from the inherited value, then becomes 31 times that plus the string's
        // hash, or plus 0 when the string is null.
        int result = super.hashCode();
        result = prime * result + ((searchCapabilities == null) ? 0 : searchCapabilities.hashCode());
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
        // The inherited comparison must pass before the type check and cast below; only then is
        // the single field compared, with nulls handled.
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof SearchCapabilitiesImpl)) {
            return false;
        }
        SearchCapabilitiesImpl other = (SearchCapabilitiesImpl) obj;
        if (searchCapabilities == null) {
            if (other.searchCapabilities != null) {
                return false;
            }
        } else if (!searchCapabilities.equals(other.searchCapabilities)) {
            return false;
        }
        return true;
    }

}
