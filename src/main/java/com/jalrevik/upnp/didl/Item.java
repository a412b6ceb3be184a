/*
 * Item is a DIDL object that adds a reference id and a coarse media category derived from the UPnP
 * class string it inherits.
 */
package com.jalrevik.upnp.didl;

public class Item extends DIDLObject {

	private static final long serialVersionUID = 1L;
	public enum SimpleType {AUDIO, VIDEO, IMAGE, OTHER};
    
    String refID;
    
    public String getRefID() {
        return refID;
    }

    public void setRefID(String id) {
        this.refID = id;
    }
    
    /**
     * Matches the class string by prefix, so "object.item.audioItem.musicTrack" gives AUDIO; a
     * null class, a bare "object.item" or any other prefix gives null rather than OTHER.
     */
    public SimpleType getSimpleType() {
        SimpleType t = null;
        if (this.upnpClass != null) {
            if (this.upnpClass.startsWith("object.item.audioItem")) {
                t = SimpleType.AUDIO;
            } else if (this.upnpClass.startsWith("object.item.imageItem")) {
                t = SimpleType.IMAGE;
            } else if (this.upnpClass.startsWith("object.item.videoItem")) {
                t = SimpleType.VIDEO;
            } else if ((this.upnpClass.startsWith("object.item.playlistItem"))
                    || (this.upnpClass.startsWith("object.item.textItem"))){
                t = SimpleType.OTHER;
            }
        }
        return t;
    }
    
    public String toString() {
        return "[" + super.toString() + ",simpleType: " + getSimpleType() +
        		", refID: " + refID + "]";
    }

}
