/*
 * Holds one report of a player's playback: a state string, the id of the player, a service id and
 * a map of raw event values. It extends the inherited API response and is bound by Simple XML to a
 * "PlayerEvent" element, with every field optional and unknown elements skipped. hashCode and
 * equals begin with the inherited versions and then add the four fields here, while toString
 * prints only these four fields.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.PlayerEvent;

import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * A Java Bean that represents a {@link PlayerEvent}: the playback state reported by a player
 */
@Root(name = "PlayerEvent", strict = false)
public class PlayerEventImpl extends APIResponseImpl implements PlayerEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as free text; nothing here limits it to a fixed set of states.
     */
    @Element(required = false)
    private String            state;

    @Element(required = false)
    private String            playerUUID;

    @Element(required = false)
    private String            serviceId;

    /**
     * Optional; the values keep their own classes in the XML.
     */
    @ElementMap(required = false)
    private Map<String, ?>    rawEvents;

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PlayerEvent#getState()
     */
    public String getState() {
        return state;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PlayerEvent#setState(java.lang.String)
     */
    public void setState(String state) {
        this.state = state;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PlayerEvent#getPlayerUUID()
     */
    public String getPlayerUUID() {
        return playerUUID;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PlayerEvent#setPlayerUUID(java.lang.String)
     */
    public void setPlayerUUID(String uuid) {
        this.playerUUID = uuid;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PlayerEvent#getServiceId()
     */
    public String getServiceId() {
        return serviceId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PlayerEvent#setServiceId(java.lang.String)
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PlayerEvent#getRawEvents()
     */
    public Map<String, ?> getRawEvents() {
        // Returns the stored map itself, or null if none was set. The wildcard type lets callers
        // read values only as Object.
        return rawEvents;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalrevik.control.api.common.type.PlayerEvent#setRawEvents(java.util.Map)
     */
    public void setRawEvents(Map<String, ?> rawEvents) {
        // Accepts a map with any value type and keeps the reference without copying.
        this.rawEvents = rawEvents;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final String cls = this.getClass().getSimpleName();
        final String st = " state [" + this.state + "], ";
        final String player = "playerUUID [" + this.playerUUID + "], ";
        final String service = "serviceId [" + this.serviceId + "], ";
        final String raw = "rawEvents [" + this.rawEvents + "]";

        // E.g. "PlayerEventImpl state [PLAYING], playerUUID [null], serviceId [null], rawEvents
        // [null]". Unlike hashCode and equals, inherited fields are not printed.
        return cls + st + player + service + raw;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // Starting from the parent's hash lets inherited fields affect the result as well.
        int result = super.hashCode();
        result = prime * result + ((state == null) ? 0 : state.hashCode());
        result = prime * result + ((playerUUID == null) ? 0 : playerUUID.hashCode());
        result = prime * result + ((serviceId == null) ? 0 : serviceId.hashCode());
        result = prime * result + ((rawEvents == null) ? 0 : rawEvents.hashCode());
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
        // The parent's equals decides first, so events with equal fields here can still differ
        // through inherited state.
        if (!super.equals(obj)) {
            return false;
        }
        // instanceof admits subclasses, which are compared on these four fields only.
        if (!(obj instanceof PlayerEventImpl)) {
            return false;
        }
        PlayerEventImpl other = (PlayerEventImpl)obj;
        if (state == null) {
            if (other.state != null) {
                return false;
            }
        } else if (!state.equals(other.state)) {
            return false;
        }
        // Compared as exact strings, so ids in a different letter case or format do not match.
        if (playerUUID == null) {
            if (other.playerUUID != null) {
                return false;
            }
        } else if (!playerUUID.equals(other.playerUUID)) {
            return false;
        }
        if (serviceId == null) {
            if (other.serviceId != null) {
                return false;
            }
        } else if (!serviceId.equals(other.serviceId)) {
            return false;
        }
        // Map.equals matches by entries, so raw maps of different classes with the same contents
        // count as equal.
        if (rawEvents == null) {
            if (other.rawEvents != null) {
                return false;
            }
        } else if (!rawEvents.equals(other.rawEvents)) {
            return false;
        }
        return true;
    }

}
