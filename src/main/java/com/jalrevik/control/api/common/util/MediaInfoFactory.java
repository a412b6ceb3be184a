/*
 * Builds a MediaInfo from a dictionary of transport media values, copying nine named entries into
 * matching setters; a null dictionary gives an instance with nothing set.
 */
package com.jalrevik.control.api.common.util;

import com.jalrevik.control.api.common.type.MediaInfo;
import com.jalrevik.control.api.common.type.TypeFactory;

import java.util.Dictionary;

public class MediaInfoFactory {

	
	public static MediaInfo createMediaInfoFromDictionary(Dictionary<String, Object> dict) {
		MediaInfo info = (MediaInfo) TypeFactory.getInstance(MediaInfo.class);
		
		if (dict != null) {
			// A missing key passes null to its setter; a value of another type, such as an Integer
			// for NrTracks, throws ClassCastException.
			info.setNrTracks( (Long) dict.get("NrTracks") );
			info.setMediaDuration( (String) dict.get("MediaDuration") );
			info.setCurrentURI( (String) dict.get("CurrentURI") );
			info.setCurrentURIMetaData( (String) dict.get("CurrentURIMetaData") );
			info.setNextURI((String)  dict.get("NextURI") );
			info.setNextURIMetaData( (String) dict.get("NextURIMetaData") );
			
			info.setPlayMedium( (String) dict.get("PlayMedium") );
			info.setRecordMedium( (String) dict.get("RecordMedium") );
			info.setWriteStatus( (String) dict.get("WriteStatus") );
		}
		
		return info;
	}

	
}
