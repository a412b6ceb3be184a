/*
 * A Category subtype with no fields of its own; only the id and the two strings reach Category.
 */
package com.qualcomm.qce.allplay.jukebox.model;

public class SpecialPlayCategory extends Category {

	private static final long serialVersionUID = -825139409906308018L;

	public SpecialPlayCategory(String metadataId, Category category,
			String title, String
			title2) {
		super(metadataId, title, title2);
	}
}
