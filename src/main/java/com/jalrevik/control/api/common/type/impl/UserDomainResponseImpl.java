/*
 * Holds an optional list of domains on an APIResponseImpl, bound by Simple XML as an element list
 * under a UserDomains root. toString, hashCode and equals look only at that list and not at
 * inherited state.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Domain;
import com.jalrevik.control.api.common.type.UserDomainResponse;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Extends {@link APIResponseImpl} and implements {@link UserDomainResponse}
 */
@Root( name = "UserDomains", strict = false )
public class UserDomainResponseImpl extends APIResponseImpl implements UserDomainResponse {

    private static final long serialVersionUID = -7679711829167554529L;
    
    @ElementList( required = false )
    List<Domain> domains;

    @Override
    public List<Domain> getDomains() {

        return this.domains;
    }

    @Override
    public void setDomains( List<Domain> domains ) {

        this.domains = domains;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append( this.getClass().getSimpleName() );
        sb.append( " domains [" );

        // A null list prints as empty brackets, the same as an empty list, and items are appended
        // with no separators.
        if( this.domains != null ) {

            for( Domain item : this.domains ) {
                
                sb.append( item.toString() );
            }
        }

        sb.append( "]" );

        return sb.toString();
    }

    @Override
    public int hashCode() {

        final int prime = 31;
        // Folds each item as 31 * hash + item.hashCode(), starting from 1. Null and empty lists
        // both give 1, a one-item list whose item hashes to 7 gives 38, and a null item throws
        // NullPointerException.
        int hashCode = 1;

        if( this.domains != null ) {

            for( Domain item : this.domains ) {

                hashCode = prime * hashCode + item.hashCode();
            }
        }
        return hashCode;
    }

    @Override
    public boolean equals( Object obj ) {

        boolean equal = false;

        if( this == obj ) {

            equal = true;

        } else if( ( obj != null ) && ( obj instanceof UserDomainResponseImpl ) ) {

            UserDomainResponseImpl other = (UserDomainResponseImpl)obj;

            if( this.domains == null ) {

                equal = other.domains == null;

            } else {
                // List.equals compares size and each pair of items in order, and returns false
                // when other.domains is null.
                equal = this.domains.equals( other.domains );
            }
        }

        return equal;
    }
}
