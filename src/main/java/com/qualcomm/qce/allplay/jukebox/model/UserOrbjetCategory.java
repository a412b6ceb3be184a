/*
 * An OrbjetCategory subtype with no fields of its own; both constructors forward unchanged to the
 * matching OrbjetCategory constructors.
 */
package com.qualcomm.qce.allplay.jukebox.model;

/**
 * My Orbjet Category
 */
public class UserOrbjetCategory extends OrbjetCategory {

	private static final long serialVersionUID = 3998007084291697173L;

	public UserOrbjetCategory(String metadataId, String type) {
		super(metadataId, type);
	}

	public UserOrbjetCategory(OrbjetCategory category) {
		super(category);
	}

}
