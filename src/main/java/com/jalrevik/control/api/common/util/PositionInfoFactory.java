/*
 * Builds a PositionInfo from a dictionary of playback position values stored under fixed keys such
 * as Track and RelTime, copying each value into the matching setter.
 */
package com.jalrevik.control.api.common.util;

import com.jalrevik.control.api.common.type.PositionInfo;
import com.jalrevik.control.api.common.type.TypeFactory;

import java.util.Dictionary;

public class PositionInfoFactory
{
    public static PositionInfo createPositionInfoFromDictionary(Dictionary<String, Object> dict)
    {
        PositionInfo posInfo = (PositionInfo) TypeFactory.getInstance(PositionInfo.class);
        
        // A null dictionary returns the fresh instance without calling any setter.
        if(dict != null)
        {
            // Each value is cast to a fixed type, so a value of another type throws
            // ClassCastException. An absent key passes null to the setter.
            posInfo.setCurrentTrack((Long) dict.get("Track"));
            posInfo.setCurrentTrackDuration((String) dict.get("TrackDuration"));
            posInfo.setCurrentTrackMetaData((String) dict.get("TrackMetaData"));
            posInfo.setCurrentTrackURI((String) dict.get("TrackURI"));
            posInfo.setRelativeTimePosition((String) dict.get("RelTime"));
            posInfo.setAbsoluteTimePosition((String) dict.get("AbsTime"));
            posInfo.setRelativeCounterPosition((Integer) dict.get("RelCount"));
            posInfo.setAbsoluteCounterPosition((Integer) dict.get("AbsCount"));
        }
        
        return posInfo;
    }
    
}
