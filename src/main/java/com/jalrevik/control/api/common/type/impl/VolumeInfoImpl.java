/*
 * Reports a device's volume settings on top of APIResponseImpl, bound by Simple XML under a
 * VolumeInfo root. It holds two required booleans, for mute support and mute state, and four
 * optional Integer values for the range, current level and step. toString prints all six fields,
 * while hashCode and equals also fold in the inherited response state through super.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.VolumeInfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Implementation of {@link VolumeInfo}
 */
@Root( name = "VolumeInfo", strict = false )
public class VolumeInfoImpl extends APIResponseImpl implements VolumeInfo {

    private static final long serialVersionUID = 1L;

    /**
     * True if this device can mute, false otherwise
     */
    @Element
    private boolean canMute;

    /**
     * True if the device is currently muted, false otherwise
     */
    @Element
    private boolean mute;

    /**
     * The max volume this device can support.
     */
    @Element( required = false )
    private Integer maxVolume;

    /**
     * The min volume this device can support.
     */
    @Element( required = false )
    private Integer minVolume;

    /**
     * The current volume the device ( not used if mute = true )
     */
    @Element( required = false )
    private Integer currentVolume;

    /**
     * For deivces which dont support gui changes, you can optionally specify what increment to +/- device by.
     * ( not used if device is muted ).
     */
    @Element( required = false )
    private Integer volumeStep;

    /**
     * Plain accessors with no range checks, so nothing here keeps currentVolume between minVolume
     * and maxVolume or ties it to mute.
     */
    @Override
    public boolean isCanMute() {
    
        return this.canMute;
    }

    @Override
    public void setCanMute( boolean canMute ) {
    
        this.canMute = canMute;
    }

    @Override
    public boolean isMute() {
    
        return this.mute;
    }

    @Override
    public void setMute( boolean mute ) {
    
        this.mute = mute;
    }

    @Override
    public Integer getMaxVolume() {
    
        return this.maxVolume;
    }

    /**
     * The Integer fields use null for a value the response did not include, which the optional
     * elements allow when parsing.
     */
    @Override
    public void setMaxVolume( Integer maxVolume ) {
    
        this.maxVolume = maxVolume;
    }

    @Override
    public Integer getMinVolume() {
    
        return this.minVolume;
    }

    @Override
    public void setMinVolume( Integer minVolume ) {
    
        this.minVolume = minVolume;
    }

    @Override
    public Integer getCurrentVolume() {
    
        return this.currentVolume;
    }

    @Override
    public void setCurrentVolume( Integer currentVolume ) {
    
        this.currentVolume = currentVolume;
    }

    @Override
    public Integer getVolumeStep() {
    
        return this.volumeStep;
    }

    @Override
    public void setVolumeStep( Integer volumeStep ) {
    
        this.volumeStep = volumeStep;
    }

    @Override
    public String toString() {

        // Prints the fields in declaration order and leaves out the inherited response state.
        StringBuilder sb = new StringBuilder();
        sb.append( "VolumeInfoImpl [" );
        sb.append( "canMute=" );
        sb.append( this.canMute );
        sb.append( ", mute=" );
        sb.append( this.mute );
        sb.append( ", maxVolume=" );
        sb.append( this.maxVolume );
        sb.append( ", minVolume=" );
        sb.append( this.minVolume );
        sb.append( ", currentVolume=" );
        sb.append( this.currentVolume );
        sb.append( ", volumeStep=" );
        sb.append( this.volumeStep );
        sb.append( "]" );

        return sb.toString();
    }

    /**
	 * {@inheritDoc}
	 */
    @Override
    public int hashCode() {

        final int prime = 31;
        // Starts from the inherited hash and folds the six fields with multiplier 31. Booleans add
        // 1231 for true and 1237 for false, the values Boolean.hashCode uses, and null Integers
        // add 0.
        int result = super.hashCode();
        result = prime * result + ( canMute ? 1231 : 1237 );
        result = prime * result + ( ( currentVolume == null ) ? 0 : currentVolume.hashCode() );
        result = prime * result + ( ( maxVolume == null ) ? 0 : maxVolume.hashCode() );
        result = prime * result + ( ( minVolume == null ) ? 0 : minVolume.hashCode() );
        result = prime * result + ( mute ? 1231 : 1237 );
        result = prime * result + ( ( volumeStep != null ) ? volumeStep.hashCode() : 0 );
        return result;
    }

    /**
	 * {@inheritDoc}
	 */
    @Override
    public boolean equals( Object obj ) {

        boolean status = true;

        // The inherited equals runs first, so the base response state must match before the
        // instanceof check and the cast.
        if( this == obj ) {
            status = true;
        } else if( !super.equals( obj ) ) {
            status = false;
        } else if( !( obj instanceof VolumeInfoImpl ) ) {
            status = false;
        } else {

            VolumeInfoImpl other = (VolumeInfoImpl)obj;
            // Compares canMute first, then the three Integer values by value, returning false at
            // the first mismatch, and finally mute and volumeStep, which only clear status.
            if( this.canMute != other.canMute ) {
                status = false;
            } else {

                // Null-safe: two null values match but null against a number does not, so
                // minVolume null versus 0 makes the objects unequal.
                if( this.currentVolume == null ) {

                    if( other.currentVolume != null ) {
                        return false;
                    }
                } else if( !this.currentVolume.equals( other.currentVolume ) ) {
                    return false;
                }

                if( this.maxVolume == null ) {

                    if( other.maxVolume != null ) {
                        return false;
                    }
                } else if( !this.maxVolume.equals( other.maxVolume ) ) {
                    return false;
                }

                if( this.minVolume == null ) {

                    if( other.minVolume != null ) {
                        return false;
                    }
                } else if( !this.minVolume.equals( other.minVolume ) ) {
                    return false;
                }

                // Because of the else-if chain, volumeStep is compared only when the mute flags
                // agree, which still gives false on any mismatch.
                if( this.mute != other.mute ) {
                    status = false;
                } else if( this.volumeStep == null ) {

                    if( other.volumeStep != null ) {
                        status = false;
                    }
                } else if( !this.volumeStep.equals( other.volumeStep ) ) {
                    status = false;
                }
            }
        }

        return status;
    }
}
