/*
 * Holds a "UserResponse" XML element read through Simple XML: a domain id, a domain name and one
 * nested User, on top of whatever the inherited response type holds. The accessors set and return
 * the fields directly. hashCode and equals first defer to the inherited versions and then add the
 * three fields, while toString prints only these three fields.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.User;
import com.jalrevik.control.api.common.type.UserResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A Java Bean that represents a UserResponse returned by the API
 */
@Root(name = "UserResponse", strict = false)
public class UserResponseImpl extends APIResponseImpl implements UserResponse {

    private static final long serialVersionUID = 1L;

    @Element(required = false)
    private String            domainId;

    @Element(required = false)
    private String            domainName;

    /**
     * Declared as the User interface, so equals, hashCode and toString here delegate to whatever
     * User implementation is stored, such as UserImpl, which compares all of its fields.
     */
    @Element(required = false)
    private User              user;

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.UserResponse#getDomainId()
     */
    public String getDomainId() {
        return domainId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.UserResponse#setDomainId(java.lang.String)
     */
    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.UserResponse#getDomainName()
     */
    public String getDomainName() {
        return domainName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.UserResponse#setDomainName(java.lang.String)
     */
    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.UserResponse#getUser()
     */
    public User getUser() {
        // Returns the stored object itself, so changes made through it alter this response.
        return user;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.UserResponse#setUser(com.jalrevik.control
     * .api.common.type.User)
     */
    public void setUser(User user) {
        this.user = user;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final String cls = this.getClass().getSimpleName();
        final String usr = " user [" + this.user + "], ";
        final String id = " domainId [" + this.domainId + "], ";
        final String name = "domainName [" + this.domainName + "]";

        // The parts join as, for example, "UserResponseImpl user [null],  domainId [d1],
        // domainName [Main]": usr ends with ", " and id starts with a space, which gives two
        // spaces.
        return cls + usr + id + name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the inherited hash so the base fields count too, then folds in the three
        // fields, with null counting as 0.
        int result = super.hashCode();
        result = prime * result + ((domainId == null) ? 0 : domainId.hashCode());
        result = prime * result + ((domainName == null) ? 0 : domainName.hashCode());
        result = prime * result + ((user == null) ? 0 : user.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The inherited test runs first; only if it passes are the type and the three fields
        // checked.
        if (!super.equals(obj)) {
            return false;
        }
        // Guards the cast on the next line.
        if (!(obj instanceof UserResponseImpl)) {
            return false;
        }
        UserResponseImpl other = (UserResponseImpl)obj;
        if (domainId == null) {
            if (other.domainId != null) {
                return false;
            }
        } else if (!domainId.equals(other.domainId)) {
            return false;
        }
        if (domainName == null) {
            if (other.domainName != null) {
                return false;
            }
        } else if (!domainName.equals(other.domainName)) {
            return false;
        }
        // Compares users with their own equals, so two distinct UserImpl objects with equal fields
        // count as the same user.
        if (user == null) {
            if (other.user != null) {
                return false;
            }
        } else if (!user.equals(other.user)) {
            return false;
        }
        return true;
    }

}
