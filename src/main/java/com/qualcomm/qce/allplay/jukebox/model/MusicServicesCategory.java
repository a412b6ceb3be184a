/*
 * Builds a Category from id, title and thumbnail id; the parent argument is accepted but not
 * passed on.
 */
package com.qualcomm.qce.allplay.jukebox.model;

public class MusicServicesCategory extends Category {
    private static final long serialVersionUID = 3198354343032774140L;

    public MusicServicesCategory(String uniqueId, Category parent, String title, String thumbnailId) {
        super(uniqueId, title, thumbnailId);
    }
}
