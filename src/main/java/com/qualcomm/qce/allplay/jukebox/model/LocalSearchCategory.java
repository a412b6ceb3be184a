/*
 * Search category whose request starts as a fresh, empty LocalMediaSearchRequest made for each new
 * instance.
 */
package com.qualcomm.qce.allplay.jukebox.model;

public class LocalSearchCategory extends AbsSearchCategory<LocalMediaSearchRequest> {
    
    private static final long serialVersionUID = 4174968183643555840L;

    public LocalSearchCategory(String uniqueId, Category parent, String title, String description ) {
        super(uniqueId, parent, title, description, new LocalMediaSearchRequest());
    }
}
