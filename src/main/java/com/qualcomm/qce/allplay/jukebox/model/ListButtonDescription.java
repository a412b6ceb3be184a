/*
 * Button description with an extra location taken from four OrbjetButtonLocation values.
 */
package com.qualcomm.qce.allplay.jukebox.model;

public class ListButtonDescription extends ButtonDescription {
    private static final long serialVersionUID = -7007063777900120452L;
    
    public enum OrbjetButtonLocation {
        kOrbjetButtonLocationDefault, 
        kOrbjetButtonLocationTopLeft, 
        kOrbjetButtonLocationTopCenter, 
        kOrbjetButtonLocationTopRight
    }
    
    /**
     * Null until setLocation is called; the constructor does not set it to
     * kOrbjetButtonLocationDefault.
     */
    private OrbjetButtonLocation location;
    
    public ListButtonDescription(String description) {
        super(description);
    }
    
    public OrbjetButtonLocation getLocation() {
        return location;
    }
    
    public void setLocation(OrbjetButtonLocation location) {
        this.location = location;
    }
    
}
