/*
 * Wraps a single integer transport state on top of APIResponseImpl, bound by Simple XML under a
 * TransportState root. Its equals and hashCode extend the inherited ones.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.TransportState;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Implementation of {@link TransportState}
 * @see TransportState
 */
@Root( name = "TransportState", strict = false)
public class TransportStateImpl extends APIResponseImpl implements TransportState {

    private static final long serialVersionUID = 1L;
    
    /**
     * The element is required when parsing, so the initial 0 matters only for instances built in
     * code.
     */
    @Element( required = true )
    private int transportState = 0;

    @Override
    public int getTransportState() {

        return transportState;
    }

    @Override
    public void setTransportState( int transportState ) {

        this.transportState = transportState;

    }

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = super.hashCode();
        // Hashes the decimal text of the state rather than the int itself: state 5 contributes
        // "5".hashCode() = 53, which is added to 31 times the inherited hash.
        result = prime * result + ( ( "" + transportState ).hashCode() );
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        
        boolean status = true;

        if( this == obj ) {
            
            status = true;
            
        } else {
            
            // The inherited equals is asked first, so two instances are equal only when the base
            // response state matches and the transport states are the same int.
            if( !super.equals( obj ) ) {
                
                status = false;
                
            } else if( !( obj instanceof TransportStateImpl ) ) {
                
                status = false;
                
            } else {
                
                TransportStateImpl other = (TransportStateImpl)obj;
                if( transportState != other.transportState ) {
                    
                    status = false;
                }
            }
        }

        return status;
        
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append( "TransportStateImpl [");
        sb.append( "getTransportState()=");
        sb.append( this.getTransportState() );
        sb.append( "]");

        return sb.toString();

    }

}
