package com.jalrevik.dlna;

/**
 * Defines key value pair constants that are relevant to the X_Jalrevik DLNA spec
 * 
 */

public interface X_Jalrevik {

	/**
	 * This is required by the X_Jalrevik spec
	 * <br/>
	 * Describes the URL that describes the location of the device presentation page-html URL.
	 *  
	 */
	public static final String X_JALREVIK_PRESENTATION_URL = "X_Jalrevik.presentationURL";
	
}
