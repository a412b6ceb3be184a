package com.jalrevik.dlna;

/**
 * DLNA describes guideline/specifications for how UPnP devices should be structured and what they should support
 * 
 * 
 */

public class DLNADevice {
	
	/**
	 * Digital Media Server
	 */
	public static final String DMS = "DMS";
	/**
	 * Mobile Digital Media Server (a media server that meets the profile exclusions (Tuning Interface, record
	 * schedule, etc) for a mobile device
	 */
	public static final String MDMS = "M-DMS";
	 /** 
	  * Digital Media Player 
	  */
	public static final String DMPr = "DMPr";
	/** 
	 * Digital Media Renderer 
	 */
	public static final String DMR = "DMR";
	
	/**
	 * Description key for the DLNA device class, using the DMS, M-DMS, DMPr and DMR values above.
	 */
	public static final String DLNA_DEVICE_DESCRIPTION = "DLNA.device.description";
	
	/**
	 * DLNA guidelines version string a control point sends in its user agent.
	 */
	public static final String DLNA_CP_USER_AGENT = "DLNADOC/1.50";
	
	
}
