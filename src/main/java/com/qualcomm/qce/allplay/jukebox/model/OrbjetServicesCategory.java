/*
 * A Category subtype for service listings that adds no fields; each constructor hands its
 * arguments on to a Category constructor.
 */
package com.qualcomm.qce.allplay.jukebox.model;

/**
 * Orbjet Services Category
 */
public class OrbjetServicesCategory extends Category {

	private static final long serialVersionUID = -8905771755235237147L;

	public OrbjetServicesCategory(String metadataId, IContentModel factory,
			String title, String type) {
		super(metadataId, title, type);
	}

	public OrbjetServicesCategory(OrbjetServicesCategory category) {
		super(category);
	}

}
