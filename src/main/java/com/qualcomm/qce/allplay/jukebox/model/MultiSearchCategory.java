/*
 * Adds nothing to SearchCategory; its constructor passes all four arguments straight to the
 * superclass.
 */
package com.qualcomm.qce.allplay.jukebox.model;

public class MultiSearchCategory extends SearchCategory {
    private static final long serialVersionUID = 8207500433059841586L;

    public MultiSearchCategory(String uniqueId, Category parent, String title, String thumbnailId) {
        super(uniqueId, parent, title, thumbnailId);
    }
}
