/*
 * Holds one user account read from a "User" XML element through Simple XML, with unknown elements
 * skipped: a flag, names, contact and picture strings, two long date values, and two string arrays
 * of domain ids and roles. The accessors read and write the fields directly, and the arrays are
 * stored and returned by reference, not copied. hasRole scans the roles array. equals, hashCode
 * and toString all cover the same twelve fields, comparing, hashing and printing the arrays by
 * content rather than identity.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.User;

import java.util.Arrays;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

/**
 * A Java Bean that represents a {@link User} returned by the API
 */
@Root(name = "User", strict = false)
public class UserImpl implements User {

    private static final long serialVersionUID = 1L;

    /**
     * All elements are optional: absent strings and arrays stay null, absent numbers and flags
     * stay 0 and false.
     */
    @Element(required = false)
    private boolean           active;

    /**
     * Compared and hashed by content through Arrays.equals and Arrays.hashCode, so two users with
     * equal ids in the same order are equal.
     */
    @ElementArray(required = false)
    private String[]          domainIds;

    @Element(required = false)
    private String            emailAddress;

    @Element(required = false)
    private String            firstName;

    @Element(required = false)
    private long              lastLoggedInDate;

    @Element(required = false)
    private String            lastName;

    @Element(required = false)
    private String            metadata;

    @Element(required = false)
    private String            profilePic;

    @Element(required = false)
    private String            profileThumbPic;

    /**
     * Searched by hasRole, where order does not matter; for equals and hashCode the order does
     * matter.
     */
    @ElementArray(required = false)
    private String[]          roles;

    @Element(required = false)
    private long              signUpDate;

    @Element(required = false)
    private String            username;

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#isActive()
     */
    public boolean isActive() {
        return active;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#setActive(boolean)
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#getDomainIds()
     */
    public String[] getDomainIds() {
        // Returns the stored array itself, so a caller writing into it changes this user and its
        // hash code, which matters if the user is held in a HashSet or used as a HashMap key.
        return domainIds;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#setDomainIds(java.lang.String[])
     */
    public void setDomainIds(String[] domainIds) {
        // Keeps the caller's array rather than a copy, so later changes the caller makes to it
        // show through this user.
        this.domainIds = domainIds;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#getEmailAddress()
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#setEmailAddress(java.lang.String)
     */
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#getFirstName()
     */
    public String getFirstName() {
        return firstName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#setFirstName(java.lang.String)
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#getLastLoggedInDate()
     */
    public long getLastLoggedInDate() {
        return lastLoggedInDate;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#setLastLoggedInDate(long)
     */
    public void setLastLoggedInDate(long lastLoggedInDate) {
        this.lastLoggedInDate = lastLoggedInDate;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#getLastName()
     */
    public String getLastName() {
        return lastName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#setLastName(java.lang.String)
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#getMetadata()
     */
    public String getMetadata() {
        return metadata;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#setMetadata(java.lang.String)
     */
    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#getProfilePic()
     */
    public String getProfilePic() {
        return profilePic;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#setProfilePic(java.lang.String)
     */
    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#getProfileThumbPic()
     */
    public String getProfileThumbPic() {
        return profileThumbPic;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#setProfileThumbPic(java.lang.String)
     */
    public void setProfileThumbPic(String profileThumbPic) {
        this.profileThumbPic = profileThumbPic;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#getRoles()
     */
    public String[] getRoles() {
        // Same sharing as getDomainIds: the returned array is the stored one.
        return roles;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#setRoles(java.lang.String[])
     */
    public void setRoles(String[] roles) {
        // Same as setDomainIds: the array is stored by reference.
        this.roles = roles;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#getSignUpDate()
     */
    public long getSignUpDate() {
        return signUpDate;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#setSignUpDate(long)
     */
    public void setSignUpDate(long signUpDate) {
        this.signUpDate = signUpDate;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#getUsername()
     */
    public String getUsername() {
        return username;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#setUsername(java.lang.String)
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.User#hasRole(java.lang.String)
     */
    public boolean hasRole(String role) {
        // Starts false, so a null roles array, or one with no match, gives false.
        boolean hasRole = false;
        if (roles != null) {
            for (String aRole : roles) {
                // Skips null entries, and the comparison is exact and case-sensitive: with roles
                // {"admin", null, "user"}, hasRole("user") passes over the null and returns true,
                // while hasRole("Admin") returns false. A null role argument never matches, since
                // equals(null) is false.
                if (aRole != null && aRole.equals(role)) {
                    hasRole = true;
                    // Stops at the first match, so duplicates in the array do not change the
                    // answer.
                    break;
                }
            }
        }
        return hasRole;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Fields print in declaration order after the runtime simple class name, so a subclass
        // prints its own name.
        StringBuilder builder = new StringBuilder();
        builder.append(this.getClass().getSimpleName());
        builder.append(" [active=").append(active);
        // Arrays.toString prints the elements, such as [d1, d2], or "null" for a null array,
        // instead of the array's identity.
        builder.append(", domainIds=").append(Arrays.toString(domainIds));
        builder.append(", emailAddress=").append(emailAddress);
        builder.append(", firstName=").append(firstName);
        builder.append(", lastLoggedInDate=").append(lastLoggedInDate);
        builder.append(", lastName=").append(lastName);
        builder.append(", metadata=").append(metadata);
        builder.append(", profilePic=").append(profilePic);
        builder.append(", profileThumbPic=").append(profileThumbPic);
        builder.append(", roles=").append(Arrays.toString(roles));
        builder.append(", signUpDate=").append(signUpDate);
        builder.append(", username=").append(username);
        builder.append("]");
        return builder.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (active ? 1231 : 1237);
        // Arrays.hashCode gives 0 for a null array and combines the element hashes in order, which
        // keeps it consistent with the Arrays.equals test in equals.
        result = prime * result + Arrays.hashCode(domainIds);
        result = prime * result + ((emailAddress == null) ? 0 : emailAddress.hashCode());
        result = prime * result + ((firstName == null) ? 0 : firstName.hashCode());
        // Folds the long into an int by XOR of its high and low halves; 4294967301 (high 1, low 5)
        // folds to 4. signUpDate below is folded the same way.
        result = prime * result + (int)(lastLoggedInDate ^ (lastLoggedInDate >>> 32));
        result = prime * result + ((lastName == null) ? 0 : lastName.hashCode());
        result = prime * result + ((metadata == null) ? 0 : metadata.hashCode());
        result = prime * result + ((profilePic == null) ? 0 : profilePic.hashCode());
        result = prime * result + ((profileThumbPic == null) ? 0 : profileThumbPic.hashCode());
        result = prime * result + Arrays.hashCode(roles);
        result = prime * result + (int)(signUpDate ^ (signUpDate >>> 32));
        result = prime * result + ((username == null) ? 0 : username.hashCode());
        // Each field feeds the hash through the same kind of comparison equals uses, so users that
        // are equal always produce the same hash.
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // The same reference is equal without looking at any field.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // instanceof lets a subclass instance compare equal when all twelve fields match.
        if (!(obj instanceof UserImpl)) {
            return false;
        }
        UserImpl other = (UserImpl)obj;
        if (active != other.active) {
            return false;
        }
        // Two null arrays are equal to each other only, and element order matters, so {a, b} and
        // {b, a} differ.
        if (!Arrays.equals(domainIds, other.domainIds)) {
            return false;
        }
        // Each string field follows the same pattern: both null is equal, one null is different,
        // otherwise String.equals decides, case-sensitively.
        if (emailAddress == null) {
            if (other.emailAddress != null) {
                return false;
            }
        } else if (!emailAddress.equals(other.emailAddress)) {
            return false;
        }
        if (firstName == null) {
            if (other.firstName != null) {
                return false;
            }
        } else if (!firstName.equals(other.firstName)) {
            return false;
        }
        if (lastLoggedInDate != other.lastLoggedInDate) {
            return false;
        }
        if (lastName == null) {
            if (other.lastName != null) {
                return false;
            }
        } else if (!lastName.equals(other.lastName)) {
            return false;
        }
        if (metadata == null) {
            if (other.metadata != null) {
                return false;
            }
        } else if (!metadata.equals(other.metadata)) {
            return false;
        }
        if (profilePic == null) {
            if (other.profilePic != null) {
                return false;
            }
        } else if (!profilePic.equals(other.profilePic)) {
            return false;
        }
        if (profileThumbPic == null) {
            if (other.profileThumbPic != null) {
                return false;
            }
        } else if (!profileThumbPic.equals(other.profileThumbPic)) {
            return false;
        }
        // Roles compare by content and order, the same way as domainIds.
        if (!Arrays.equals(roles, other.roles)) {
            return false;
        }
        if (signUpDate != other.signUpDate) {
            return false;
        }
        if (username == null) {
            if (other.username != null) {
                return false;
            }
        } else if (!username.equals(other.username)) {
            return false;
        }
        // Reached only after all twelve fields have matched; the first differing field ends the
        // comparison early.
        return true;
    }

}
