package com.qualcomm.qce.allplay.jukebox.upnp.jalrevik;

import java.io.Serializable;

/**
 * A search request.
 */

public final class SearchRequest implements Serializable {

    /** Indicates the "root" object, at the top of the hierarchy. */
    public static final String ROOT_OBJECT_ID = "ROOT";

    /**
     * Fixed serial version; change it if the serialized field layout changes.
     */
    private static final long serialVersionUID = 1L;

    /** The UUID */
    private String uuid;
    /** The objectId of the container; pass ROOT_OBJECT_ID to browse from the top level. */
    private String containerId;
    /** The UPnP search criteria string. */
    private String searchCriteria;
    /** The starting position. */
    private int startPos;
    /** The finishing position. */
    private int finishPos;

    /**
     * Creates a new search request
     * @param uuid the uuid of the device, not null
     * @param containerId the objectId of the container to browse, use ROOT_OBJECT_ID to
     *         browse from the root of the hierarchy, not null
     * @param searchCriteria the search criteria to use, not null
     * @param startPos the starting position, &gt;= 0
     * @param finishPos the finishing position
     */
    public SearchRequest(String uuid, String containerId, String searchCriteria, int startPos, int finishPos) {
        // Nothing is validated; browse and search compute the count as finishPos - startPos + 1,
        // so startPos 0 and finishPos 9 asks for 10 items.
        this.uuid = uuid;
        this.containerId = containerId;
        this.searchCriteria = searchCriteria;
        this.startPos = startPos;
        this.finishPos = finishPos;
    }

    /**
     * Returns the UUID.
     * @return the UUID
     */
    public String getUUID() {
        return this.uuid;
    }

    /**
     * Returns the container id.
     * @return the container id
     */
    public String getContainerId() {
        return this.containerId;
    }

    /**
     * Returns the search criteria.
     * @return the search criteria
     */
    public String getSearchCriteria() {
        return this.searchCriteria;
    }

    /**
     * Returns the starting position.
     * @return the starting position, &gt;= 0
     */
    public int getStartPos() {
        return this.startPos;
    }

    /**
     * Returns the ending position, which is &gt;= the start position.
     * @return the ending position
     */
    public int getFinishPos() {
        return this.finishPos;
    }

    @Override
    public String toString() {
        StringBuilder buffy = new StringBuilder("[");
        buffy.append("uuid=").append(uuid);
        buffy.append(",containerId=").append(containerId);
        // The criteria string appears here unescaped, unlike the container id, which is
        // XML-escaped before it is sent.
        buffy.append(",searchCriteria=").append(searchCriteria);
        buffy.append(",startPos=").append(startPos);
        buffy.append(",finishPos=").append(finishPos);
        buffy.append("]");
        return buffy.toString();
    }
}
