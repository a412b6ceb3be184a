/*
 * A Category subtype with no fields of its own; only the id and the two strings reach Category.
 */
package com.qualcomm.qce.allplay.jukebox.model;

public class SettingsCategory extends Category {

	private static final long serialVersionUID = -7596180255731502775L;

	public SettingsCategory(String metadataId, Category category,
			String title, String
			title2) {
		super(metadataId, title, title2);
	}

}
