/*
 * Describes a user's target place as a bean bound by Simple XML under a TargetPlace root: a
 * username, two profile picture strings and an optional array of domains. hashCode and equals
 * cover the same four fields. They compare the domains array element by element, so two separately
 * built arrays with equal Domain entries match.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Domain;
import com.jalrevik.control.api.common.type.TargetPlace;

import java.util.Arrays;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

/**
 * Implementation of {@link TargetPlace}
 */
@Root( name = "TargetPlace", strict = false )
public class TargetPlaceImpl implements TargetPlace {

    private static final long serialVersionUID = 3333304693654866333L;

    @Element
    private String username;

    @Element
    private String profilePic;

    @Element
    private String profileThumbPic;

    /**
     * The array is stored and returned as given, so changes made through the getter, or to an
     * array passed to the setter, show up in this object.
     */
    @ElementArray( required = false )
    private Domain[] domains;

    @Override
    public String getUsername() {

        return username;
    }

    @Override
    public void setUsername( String username ) {

        this.username = username;
    }

    @Override
    public String getProfilePic() {

        return profilePic;
    }

    @Override
    public void setProfilePic( String profilePic ) {

        this.profilePic = profilePic;
    }

    @Override
    public String getProfileThumbPic() {

        return profileThumbPic;
    }

    @Override
    public void setProfileThumbPic( String profileThumbPic ) {

        this.profileThumbPic = profileThumbPic;
    }

    @Override
    public Domain[] getDomains() {

        return domains;
    }

    @Override
    public void setDomains( Domain[] domains ) {

        this.domains = domains;
    }

    /**
	 * {@inheritDoc}
	 */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append( this.getClass().getSimpleName() );
        sb.append( " username [");
        sb.append( this.username );
        sb.append( "], ");
        sb.append( "profilePic [");
        sb.append( this.profilePic );
        sb.append( "] ");
        sb.append( "profileThumbPic [");
        sb.append( this.profileThumbPic );
        sb.append( "] ");
        sb.append( "domains [");
        // Arrays.toString prints "null" for a missing array and otherwise calls toString on each
        // Domain.
        sb.append( java.util.Arrays.toString( this.domains ) );
        sb.append( "] ");
        return sb.toString();
    }

    /**
	 * {@inheritDoc}
	 */
    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        // Arrays.hashCode gives 0 for a null array and otherwise folds each element's hashCode,
        // which matches the element-wise Arrays.equals used in equals.
        result = prime * result + Arrays.hashCode( domains );
        result = prime * result + ( ( profilePic == null ) ? 0 : profilePic.hashCode() );
        result = prime * result + ( ( profileThumbPic == null ) ? 0 : profileThumbPic.hashCode() );
        result = prime * result + ( ( username != null ) ? username.hashCode() : 0 );
        return result;
    }

    /**
	 * {@inheritDoc}
	 */
    @Override
    public boolean equals( Object obj ) {

        boolean status = true;

        if( this == obj ) {

            status = true;

        } else if( obj == null ) {

            status = false;

        } else if( !( obj instanceof TargetPlaceImpl ) ) {

            status = false;

        } else {

            TargetPlaceImpl other = (TargetPlaceImpl)obj;
            // Arrays.equals treats two null arrays as equal and otherwise needs the same length
            // and pairwise-equal Domain entries in the same order.
            if( !java.util.Arrays.equals( this.domains, other.domains ) ) {

                status = false;

            } else {

                // The picture fields return false at the first mismatch, while username only
                // clears status, which is then returned; both routes give the same answer.
                if( this.profilePic == null ) {

                    if( other.profilePic != null ) {
                        return false;
                    }

                } else if( !this.profilePic.equals( other.profilePic ) ) {

                    return false;
                }

                if( this.profileThumbPic == null ) {
                    if( other.profileThumbPic != null ) {
                        return false;
                    }
                } else if( !this.profileThumbPic.equals( other.profileThumbPic ) ) {
                    return false;
                }

                if( this.username == null ) {
                    if( other.username != null ) {
                        status = false;
                    }
                } else if( !this.username.equals( other.username ) ) {
                    status = false;
                }
            }
        }

        return status;
    }

}
