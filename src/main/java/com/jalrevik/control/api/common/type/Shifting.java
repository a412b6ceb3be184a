package com.jalrevik.control.api.common.type;

import java.io.Serializable;

/*
* The shifting iterface provides acess to the list of current shifts and the source and target places
 */
public interface Shifting extends Serializable {
    //Returns the list of current shifts
    CurrentShift[] getCurrentShifts();

    //The remote source places
    Domain[] getRemoteSourcePlaces();

    //The remote target places
    TargetPlace[] getRemoteTargetPlaces();

    /**
     * Replaces the whole array of current shifts, not single entries.
     */
    void setCurrentShifts(CurrentShift[] currentShifts);

    /**
     * Source places are held as Domain values, while target places use TargetPlace.
     */
    void setRemoteSourcePlaces(Domain[] domains);

    void setRemoteTargetPlaces(TargetPlace[] places);
}
