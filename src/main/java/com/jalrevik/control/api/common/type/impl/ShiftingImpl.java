/*
 * Maps a non-strict XML Shifting element onto three optional arrays whose element types are
 * interfaces. The arrays are stored and returned by reference, with no copy, so a caller that
 * changes an array it passed in or received also changes this object and its hash. toString,
 * hashCode and equals all use java.util.Arrays, which handles null arrays and compares elements in
 * order through each element's own equals and hashCode.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.CurrentShift;
import com.jalrevik.control.api.common.type.Domain;
import com.jalrevik.control.api.common.type.Shifting;
import com.jalrevik.control.api.common.type.TargetPlace;

import java.util.Arrays;

import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

/**
 * A Java Bean that represents a Shifting return by the API
 * 
 */
@Root(name = "Shifting", strict = false)
public class ShiftingImpl implements Shifting {

    /**
     * serializable class so we need a unique id
     */
    private static final long serialVersionUID = 2673801316380483580L;

    /**
     * Each array is optional. A missing element leaves the field null, and equals treats a null
     * array as different from an empty one.
     */
    @ElementArray(required = false)
    private CurrentShift[]    currentShifts;

    @ElementArray(required = false)
    private Domain[]          remoteSourcePlaces;

    @ElementArray(required = false)
    private TargetPlace[]     remoteTargetPlaces;

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Shifting#getCurrentShifts()
     */
    public CurrentShift[] getCurrentShifts() {
        // Returns the internal array itself, not a copy.
        return currentShifts;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.Shifting#setCurrentShifts(com.jalrevik
     * .control.api.common.type.CurrentShift[])
     */
    public void setCurrentShifts(CurrentShift[] currentShifts) {
        // Keeps the caller's array itself, so later writes to that array show through here.
        this.currentShifts = currentShifts;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Shifting#getRemoteSourcePlaces()
     */
    public Domain[] getRemoteSourcePlaces() {
        return remoteSourcePlaces;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.Shifting#setRemoteSourcePlaces(com
     * .jalrevik .control.api.common.type.Domain[])
     */
    public void setRemoteSourcePlaces(Domain[] remoteSourcePlaces) {
        this.remoteSourcePlaces = remoteSourcePlaces;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.Shifting#getRemoteTargetPlaces()
     */
    public TargetPlace[] getRemoteTargetPlaces() {
        return remoteTargetPlaces;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.Shifting#setRemoteTargetPlaces(com
     * .jalrevik .control.api.common.type.TargetPlace[])
     */
    public void setRemoteTargetPlaces(TargetPlace[] remoteTargetPlaces) {
        this.remoteTargetPlaces = remoteTargetPlaces;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final String cls = this.getClass().getSimpleName();
        // Arrays.toString prints a null array as null and otherwise lists each element's toString
        // inside brackets, so the output has double brackets, as in currentShifts [[...]].
        final String currShifts = " currentShifts [" + Arrays.toString(this.currentShifts) + "] ";
        final String remoteSourcePlace = " remoteSourcePlaces [" + Arrays.toString(this.remoteSourcePlaces) + "] ";
        final String remoteTargetPlace = " remoteTargetPlaces [" + Arrays.toString(this.remoteTargetPlaces) + "] ";

        return cls + currShifts + remoteSourcePlace + remoteTargetPlace;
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
        // Arrays.hashCode gives 0 for a null array and otherwise depends on every element in
        // order, so reordering the elements changes the hash.
        result = prime * result + Arrays.hashCode(currentShifts);
        result = prime * result + Arrays.hashCode(remoteSourcePlaces);
        result = prime * result + Arrays.hashCode(remoteTargetPlaces);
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
        if (!(obj instanceof ShiftingImpl)) {
            return false;
        }
        ShiftingImpl other = (ShiftingImpl)obj;
        // Arrays.equals needs equal lengths and equal elements at each index; two null arrays are
        // equal, but a null array and an empty one are not.
        if (!Arrays.equals(currentShifts, other.currentShifts)) {
            return false;
        }
        if (!Arrays.equals(remoteSourcePlaces, other.remoteSourcePlaces)) {
            return false;
        }
        if (!Arrays.equals(remoteTargetPlaces, other.remoteTargetPlaces)) {
            return false;
        }
        return true;
    }

}
