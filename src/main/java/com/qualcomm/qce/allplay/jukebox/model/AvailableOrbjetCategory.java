/*
 * An OrbjetCategory subtype with no added state, built from an id and name or from an existing
 * OrbjetCategory.
 */
package com.qualcomm.qce.allplay.jukebox.model;

public class AvailableOrbjetCategory extends OrbjetCategory {

  private static final long serialVersionUID = 3998007084291697173L;

  public AvailableOrbjetCategory(String id, String name) {
    super(id, name);
  }
  
  public AvailableOrbjetCategory(OrbjetCategory orbjetCategory) {
    super(orbjetCategory);
  }

}
