package com.qualcomm.qce.allplay.jukebox.model;

/**
 * Representing a search category that holds the process
 * parts for executing a search on the server
 */
public class PlaylistSearchCategory extends AbsSearchCategory<PlaylistSearchRequest> {
	
	/** Public constructor **/
	public PlaylistSearchCategory(String metadataId, Category containerCategory, 
								String title, String type) {
		// Each category gets its own new request instance rather than a shared one.
		super(metadataId, containerCategory, title, type, new PlaylistSearchRequest());
	}
	
}
