/*
 * Search category whose request starts as a fresh, empty InputModeSearchRequest made for each new
 * instance.
 */
package com.qualcomm.qce.allplay.jukebox.model;

public class InputModeCategory extends AbsSearchCategory<InputModeSearchRequest> {

    public InputModeCategory(String uniqueId, Category parent, String title, String description) {
        super(uniqueId, parent, title, description, new InputModeSearchRequest());
    }
}
