package com.qualcomm.qce.allplay.jukebox.upnp.jalrevik;

import java.io.Serializable;

/**
 * A browse request. Browses the content directory service,
 * beginning at <code>startPos</code>, ending at <code>finishPos</code> inclusive, and returning at
 * most N = (finishPos - startPos + 1) results.
 */

public final class BrowseRequest implements Serializable {

    /** Indicates the "root" object, at the top of the hierarchy. */
    public static final String ROOT_OBJECT_ID = "ROOT";

    /**
     * Fixed serial version; change it if the serialized field layout changes.
     */
    private static final long serialVersionUID = 1L;

    /** The UUID */
    private String uuid;
    /** The objectId of the container; pass ROOT_OBJECT_ID to browse from the top level. */
    private String objectId;
    /** The starting position. */
    private int startPos;
    /** The finishing position. */
    private int finishPos;

    /**
     * Creates a new browse request
     * @param uuid the uuid of the device, not null
     * @param objectId the objectId of the container to browse, use ROOT_OBJECT_ID to
     *         browse from the root of the hierarchy, not null
     * @param startPos the starting position (inclusive), &gt;= 0
     * @param finishPos the ending position (inclusive)
     */
    public BrowseRequest(String uuid, String objectId, int startPos, int finishPos) {
        // Nothing is validated here; null ids or a finish before the start are stored as given and
        // only fail later in browse.
        this.uuid = uuid;
        this.objectId = objectId;
        this.startPos = startPos;
        this.finishPos = finishPos;
    }

    /**
     * Returns the uuid of the media device.
     * @return the uuid of the media device
     */
    public String getUUID() {
        return this.uuid;
    }

    /**
     * Returns the objectId of the container.
     * @return the objectId of the container
     */
    public String getObjectId() {
        return this.objectId;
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
        // Used for logging, so every field is included to identify the request that failed.
        StringBuilder buffy = new StringBuilder("[");
        buffy.append("uuid=").append(uuid);
        buffy.append(",objectId=").append(objectId);
        buffy.append(",startPos=").append(startPos);
        buffy.append(",finishPos=").append(finishPos);
        buffy.append("]");
        return buffy.toString();
    }
}
