/*
 * Maps a non-strict XML playback position report onto eight optional fields: the track number,
 * duration, metadata and URI, and time and counter positions in both relative and absolute form. A
 * field is filled only when its element appears; otherwise it stays null. equals and hashCode
 * build on the inherited versions from APIResponseImpl and then fold in all eight fields, so the
 * two methods cover the same values. Times and metadata are held as raw text with no parsing or
 * validation.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.PositionInfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A Java Bean that represents a PositionInfo returned by the API
 * 
 * 
 */
@Root(name = "PositionInfo", strict = false)
public class PositionInfoImpl extends APIResponseImpl implements PositionInfo {

    /**
     * Serializable class so we need a unique stamp at runtime
     */
    private static final long          serialVersionUID = 1L;

    /**
     * Counter positions use Integer rather than int, so an absent element reads as null, which is
     * distinct from a real zero.
     */
    @Element(required = false)
    private Integer                    absoluteCounterPosition;

    /**
     * Time positions are kept as unparsed text, so comparing two of them is string equality and
     * equal times written in different formats do not match.
     */
    @Element(required = false)
    private String                     absoluteTimePosition;

    /**
     * Long allows null when the element is missing; Long.hashCode folds the high and low 32-bit
     * halves together.
     */
    @Element(required = false)
    private Long                       currentTrack;

    @Element(required = false)
    private String                     currentTrackDuration;

    /**
     * The metadata stays as one opaque string, exactly as received; nothing here parses or escapes
     * it.
     */
    @Element(required = false)
    private String                     currentTrackMetaData;

    @Element(required = false)
    private String                     currentTrackURI;

    @Element(required = false)
    private Integer                    relativeCounterPosition;

    /**
     * Also raw text; toString prints it before the absolute time position.
     */
    @Element(required = false)
    private String                     relativeTimePosition;

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PositionInfo#getCurrentTrack()
     */
    public Long getCurrentTrack() {
        return currentTrack;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.PositionInfo#setCurrentTrack(java.lang
     * .Long)
     */
    public void setCurrentTrack(Long currentTrack) {
        // There is no validation: any Long, including null or a negative number, is stored as
        // given.
        this.currentTrack = currentTrack;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PositionInfo#getCurrentTrackDuration()
     */
    public String getCurrentTrackDuration() {
        return currentTrackDuration;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PositionInfo#setCurrentTrackDuration(java.lang
     * .String)
     */
    public void setCurrentTrackDuration(String currentTrackDuration) {
        this.currentTrackDuration = currentTrackDuration;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PositionInfo#getCurrentTrackMetaData()
     */
    public String getCurrentTrackMetaData() {
        return currentTrackMetaData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PositionInfo#setCurrentTrackMetaData
     * (java.lang .String)
     */
    public void setCurrentTrackMetaData(String currentTrackMetaData) {
        this.currentTrackMetaData = currentTrackMetaData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PositionInfo#getCurrentTrackURI()
     */
    public String getCurrentTrackURI() {
        return currentTrackURI;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PositionInfo#setCurrentTrackURI(java
     * .lang.String)
     */
    public void setCurrentTrackURI(String currentTrackURI) {
        this.currentTrackURI = currentTrackURI;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PositionInfo#getRelativeTimePosition()
     */
    public String getRelativeTimePosition() {
        return relativeTimePosition;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PositionInfo#setRelativeTimePosition
     * (java .lang.String)
     */
    public void setRelativeTimePosition(String relativeTimePosition) {
        this.relativeTimePosition = relativeTimePosition;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PositionInfo#getAbsoluteTimePosition()
     */
    public String getAbsoluteTimePosition() {
        return absoluteTimePosition;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PositionInfo#setAbsoluteTimePosition
     * (java.lang .String)
     */
    public void setAbsoluteTimePosition(String absoluteTimePosition) {
        this.absoluteTimePosition = absoluteTimePosition;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PositionInfo#getRelativeCounterPosition
     * ()
     */
    public Integer getRelativeCounterPosition() {
        return relativeCounterPosition;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.PositionInfo#setRelativeCounterPosition(
     * java.lang .Integer)
     */
    public void setRelativeCounterPosition(Integer relativeCounterPosition) {
        // Stored as given; null clears the value, which then prints as null and hashes as 0.
        this.relativeCounterPosition = relativeCounterPosition;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PositionInfo#getAbsoluteCounterPosition
     * ()
     */
    public Integer getAbsoluteCounterPosition() {
        return absoluteCounterPosition;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalrevik.control.api.common.type.PositionInfo#setAbsoluteCounterPosition(
     * java.lang .Integer)
     */
    public void setAbsoluteCounterPosition(Integer absoluteCounterPosition) {
        this.absoluteCounterPosition = absoluteCounterPosition;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // The hash starts from the inherited value instead of 1, so state held in APIResponseImpl
        // also separates instances. For each field, the running total is multiplied by 31 and the
        // field's hash is added, with 0 for null.
        int result = super.hashCode();
        // Fields are folded in alphabetically, the same order in which equals checks them;
        // reordering them changes the hash values but still keeps hashCode consistent with equals
        // while both use the same set of fields.
        result = prime * result + ((absoluteCounterPosition == null) ? 0 : absoluteCounterPosition.hashCode());
        result = prime * result + ((absoluteTimePosition == null) ? 0 : absoluteTimePosition.hashCode());
        result = prime * result + ((currentTrack == null) ? 0 : currentTrack.hashCode());
        result = prime * result + ((currentTrackDuration == null) ? 0 : currentTrackDuration.hashCode());
        result = prime * result + ((currentTrackMetaData == null) ? 0 : currentTrackMetaData.hashCode());
        result = prime * result + ((currentTrackURI == null) ? 0 : currentTrackURI.hashCode());
        result = prime * result + ((relativeCounterPosition == null) ? 0 : relativeCounterPosition.hashCode());
        result = prime * result + ((relativeTimePosition == null) ? 0 : relativeTimePosition.hashCode());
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
        // The inherited comparison runs before the type check, and only if it passes does control
        // reach the instanceof test and the cast.
        if (!super.equals(obj)) {
            return false;
        }
        // Guards the cast below; without it, an object of another class that passed the inherited
        // check would cause a ClassCastException.
        if (!(obj instanceof PositionInfoImpl)) {
            return false;
        }
        PositionInfoImpl other = (PositionInfoImpl) obj;
        // Every field follows the same pattern: two nulls match, null against a value fails, and
        // otherwise the boxed or String equals decides. For example, two distinct Integer objects
        // holding 5 are equal.
        if (absoluteCounterPosition == null) {
            if (other.absoluteCounterPosition != null) {
                return false;
            }
        } else if (!absoluteCounterPosition.equals(other.absoluteCounterPosition)) {
            return false;
        }
        if (absoluteTimePosition == null) {
            if (other.absoluteTimePosition != null) {
                return false;
            }
        } else if (!absoluteTimePosition.equals(other.absoluteTimePosition)) {
            return false;
        }
        if (currentTrack == null) {
            if (other.currentTrack != null) {
                return false;
            }
        } else if (!currentTrack.equals(other.currentTrack)) {
            return false;
        }
        if (currentTrackDuration == null) {
            if (other.currentTrackDuration != null) {
                return false;
            }
        } else if (!currentTrackDuration.equals(other.currentTrackDuration)) {
            return false;
        }
        if (currentTrackMetaData == null) {
            if (other.currentTrackMetaData != null) {
                return false;
            }
        } else if (!currentTrackMetaData.equals(other.currentTrackMetaData)) {
            return false;
        }
        if (currentTrackURI == null) {
            if (other.currentTrackURI != null) {
                return false;
            }
        } else if (!currentTrackURI.equals(other.currentTrackURI)) {
            return false;
        }
        if (relativeCounterPosition == null) {
            if (other.relativeCounterPosition != null) {
                return false;
            }
        } else if (!relativeCounterPosition.equals(other.relativeCounterPosition)) {
            return false;
        }
        if (relativeTimePosition == null) {
            if (other.relativeTimePosition != null) {
                return false;
            }
        } else if (!relativeTimePosition.equals(other.relativeTimePosition)) {
            return false;
        }
        // Reached only when the inherited check and all eight field comparisons pass.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The label is the fixed text PositionInfo, not the class name, and the fields appear in a
        // different order from their declarations. Null fields print as null, as in "PositionInfo
        // [currentTrack=null, ...".
        StringBuilder builder = new StringBuilder();
        builder.append("PositionInfo [currentTrack=");
        builder.append(currentTrack);
        builder.append(", currentTrackDuration=");
        builder.append(currentTrackDuration);
        builder.append(", currentTrackMetaData=");
        builder.append(currentTrackMetaData);
        builder.append(", currentTrackURI=");
        builder.append(currentTrackURI);
        builder.append(", relativeTimePosition=");
        builder.append(relativeTimePosition);
        builder.append(", absoluteTimePosition=");
        builder.append(absoluteTimePosition);
        builder.append(", absoluteCounterPosition=");
        // The absolute counter is printed before the relative one, the reverse of the time fields
        // just above.
        builder.append(absoluteCounterPosition);
        builder.append(", relativeCounterPosition=");
        builder.append(relativeCounterPosition);
        builder.append("]");
        return builder.toString();
    }

}
