package com.qualcomm.qce.allplay.jukebox.model;

/**
 * Representing a search category that holds the process
 * parts for executing a search on the server
 */
public class SearchCategory extends AbsSearchCategory<MediaSearchRequest> {

	private static final long serialVersionUID = 4174968183643555840L;

	public SearchCategory(String metadataId, Category category, String title,
			String type) {
		super(metadataId, category, title, type, new MediaSearchRequest());
	}

}
