package com.jalrevik.control.api.common.type;

import java.io.Serializable;

public interface TargetPlace extends Serializable {
    //Returns the domains of this place
    Domain[] getDomains();

    //Returns the user profile picture
    String getProfilePic();

    //Returns the user profile thumb picture
    String getProfileThumbPic();
    /**
     * The username identifies the user at this target place.
     */
    String getUsername();
    
    void setDomains(Domain[] domains);

    void setProfilePic(String url);

    void setProfileThumbPic(String url);

    void setUsername(String username);
}
