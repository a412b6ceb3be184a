/*
 * Content model contract with a read-write id and search URL.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcelable;

public interface IOrbjetContent extends IContentModel, Parcelable {
    
    /**
     * Both nested enums list their default constant first, so its ordinal is 0.
     */
    enum OrbjetViewType {
        kOrbjetViewTypeDefault,
        kOrbjetViewTypeList,
        kOrbjetViewTypeGrid,
        kOrbjetViewTypeDetail
    }
    
    enum OrbjetMenuType {
        kOrbjetMenuTypeDefault,
        kOrbjetMenuTypePlayNow,
        kOrbjetMenuTypeEmpty
    }
    
    String getId();
    
    void setId(String id);
    
    String getSearchUrl();
    
    void setSearchUrl(String searchUrl);
}
