/*
 * Carries system state figures as optional strings on top of APIResponseImpl, bound by Simple XML
 * under a SystemStateResponse root. toString, hashCode and equals all look at the same four
 * fields, in the same order: freeMemory, currentThreadCount, peakThreadCount and uptime.
 * totalMemory and any inherited state are left out of all three.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.SystemStateResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * SystemStateResponseImpl contains system state related information,
 * such as free memory, current thread count, peak thread count and up time.
 * 
 */
@Root( name = "SystemStateResponse", strict = false )
public class SystemStateResponseImpl extends APIResponseImpl implements SystemStateResponse {

    private static final long serialVersionUID = -7203758048276521575L;
    
    /**
     * All values are strings and all are optional, so a missing element leaves its field null, and
     * nothing here parses or checks the numbers.
     */
    @Element( required = false )
    private String uptime;

    @Element( required = false )
    private String freeMemory;

    @Element( required = false )
    private String totalMemory;

    @Element( required = false )
    private String currentThreadCount;

    @Element( required = false )
    private String peakThreadCount;

    @Override
    public String getUptime() {

        return uptime;
    }

    @Override
    public void setUptime( String uptime ) {

        this.uptime = uptime;
    }

    @Override
    public String getFreeMemory() {

        return freeMemory;
    }

    @Override
    public void setFreeMemory( String freeMemory ) {

        this.freeMemory = freeMemory;
    }

    @Override
    public String getTotalMemory() {

        return totalMemory;
    }

    @Override
    public void setTotalMemory( String totalMemory ) {

        this.totalMemory = totalMemory;
    }

    @Override
    public String getCurrentThreadCount() {

        return currentThreadCount;
    }

    @Override
    public void setCurrentThreadCount( String threadCount ) {

        this.currentThreadCount = threadCount;
    }

    @Override
    public String getPeakThreadCount() {

        return peakThreadCount;
    }

    @Override
    public void setPeakThreadCount( String peakThreadCount ) {

        this.peakThreadCount = peakThreadCount;
    }

    @Override
    public String toString() {

        // Lists free memory, current and peak thread counts and uptime, each followed by "], ", so
        // the text ends with a trailing separator; totalMemory is not printed.
        StringBuilder sb = new StringBuilder();
        sb.append( this.getClass().getSimpleName() );
        sb.append( " freeMemory [");
        sb.append( this.freeMemory );
        sb.append( "], ");
        sb.append( " currentThreadCount [");
        sb.append( this.currentThreadCount );
        sb.append( "], ");
        sb.append( " peakThreadCount [" );
        sb.append( this.peakThreadCount );
        sb.append( "], " );
        sb.append( " uptime [" );
        sb.append( this.uptime );
        sb.append( "], " );
        return sb.toString();
    }

    @Override
    public int hashCode() {

        // Standard 31-based fold over the four fields compared in equals, with null counting as 0;
        // when all four are null the result is 31^4 = 923521.
        final int prime = 31;
        int result = 1;
        result = prime * result + ( ( this.freeMemory == null ) ? 0 : this.freeMemory.hashCode() );
        result = prime * result + ( ( this.currentThreadCount == null ) ? 0 : this.currentThreadCount.hashCode() );
        result = prime * result + ( ( this.peakThreadCount == null ) ? 0 : this.peakThreadCount.hashCode() );
        result = prime * result + ( ( this.uptime != null ) ? this.uptime.hashCode() : 0 );
        return result;
    }

    @Override
    public boolean equals( Object obj ) {

        // Uses instanceof rather than a class check, so a subclass instance can compare equal.
        // Fields are checked in turn, the first mismatch decides the result, and super.equals is
        // never called.
        boolean equal = true;

        if( this == obj ) {

            equal = true;

        } else if( obj == null ) {

            equal = false;

        } else if( !( obj instanceof SystemStateResponseImpl ) ) {

            equal = false;

        } else {

            SystemStateResponseImpl other = (SystemStateResponseImpl)obj;
            if( !areEqual( this.freeMemory, other.freeMemory ) ) {

                equal = false;

            } else if( !areEqual( this.currentThreadCount, other.currentThreadCount ) ) {

                equal = false;

            } else if( !areEqual( this.peakThreadCount, other.peakThreadCount ) ) {

                equal = false;

            } else if( !areEqual( this.uptime, other.uptime ) ) {

                equal = false;
            }
        }

        return equal;
    }

    /**
     * Null-safe comparison: two nulls are equal, a null and a non-null are not, and otherwise the
     * left value's equals decides, so areEqual(null, "5") is false and areEqual("5", "5") is true.
     */
    private boolean areEqual( Object thisValue, Object thatValue ) {

        boolean areEqual = true;

        if( thisValue == null ) {
            if( thatValue != null ) {
                areEqual = false;
            }
        } else {

            areEqual = thisValue.equals( thatValue );
        }

        return areEqual;
    }
}
