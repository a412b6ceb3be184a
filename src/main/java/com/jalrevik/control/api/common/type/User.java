package com.jalrevik.control.api.common.type;

import java.io.Serializable;

/*
 * This interface represents a user
 */
public interface User extends Serializable {
    //Get the ids of the domains of this user
    String[] getDomainIds();

    String getEmailAddress();

    String getFirstName();

    /**
     * A long time value, likely epoch milliseconds, but this interface does not fix the unit.
     */
    long getLastLoggedInDate();

    String getLastName();

    String getMetadata();

    String getProfilePic();

    String getProfileThumbPic();

    //Returns the roles of this user
    String[] getRoles();

    /**
     * Uses the same long time representation as getLastLoggedInDate.
     */
    long getSignUpDate();

    //Get the username
    String getUsername();

    //Returns true if the user belongs to that role
    boolean hasRole(String role);

    //Returns true if the user is active
    boolean isActive();

    void setActive(boolean b);

    /**
     * Ids only, in contrast to the Domain objects used in UserDomainResponse.
     */
    void setDomainIds(String[] domainIds);

    void setEmailAddress(String emailAddr);

    void setFirstName(String firstName);

    void setLastLoggedInDate(long time);

    void setLastName(String lastName);

    void setMetadata(String metadata);

    void setProfilePic(String picUrl);

    void setProfileThumbPic(String picUrl);

    void setRoles(String[] roles);

    void setSignUpDate(long time);

    void setUsername(String string);
}
