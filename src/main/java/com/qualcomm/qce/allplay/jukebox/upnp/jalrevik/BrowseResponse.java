package com.qualcomm.qce.allplay.jukebox.upnp.jalrevik;

import com.jalrevik.control.api.common.type.Node;

import java.io.Serializable;
import java.util.List;

/**
 * A browse response.
 */
public final class BrowseResponse implements Serializable {

    /**
     * Fixed serial version; Node items must also be serializable for an instance to serialize.
     */
    private static final long serialVersionUID = 1L;

    /** The objectId of the container returned in the browse response. */
    private String objectId;
    /** The items from the browse response. */
    private List<Node> items;
    /** The starting position. */
    private int startPos;
    /** The finishing position. */
    private int finishPos;
    /** The total number of items matched by the browse request. */
    private int totalCount;

    /**
     * Creates a new browse response.
     * @param objectId the objectId of the container
     * @param list the list of nodes from the browse
     * @param startPos the zero indexed starting position
     * @param finishPos the zero indexed finish position
     * @param totalCount the total count matched
     */
    public BrowseResponse(String objectId, List<Node> list, int startPos, int finishPos, int totalCount) {
        // The list is kept by reference, not copied, so later changes by the caller show through
        // getItems.
        this.objectId = objectId;
        this.items = list;
        this.startPos = startPos;
        this.finishPos = finishPos;
        this.totalCount = totalCount;
    }

    /**
     * Returns the objectId of the container of the browse response.
     * @return the objectId of the container of the browse response
     */
    public String getObjectId() {
        return this.objectId;
    }

    /**
     * Returns the list of items from the browse response.
     * @return the list of items from the browse response
     */
    public List<Node> getItems() {
        return this.items;
    }

    /**
     * Returns the starting position.
     * @return the starting position, &gt;= 0
     */
    public int getStartPos() {
        return this.startPos;
    }

    /**
     * Returns the finishing position, which is &gt;= the start position.
     * @return the finishing position
     */
    public int getFinishPos() {
        return this.finishPos;
    }

    /**
     * Returns the total count matched by the query.
     * @return the total count matched by the query
     */
    public int getTotalCount() {
        // This counts every match in the container, not just the items in this page; compare it
        // with the finish position to tell whether more pages remain.
        return this.totalCount;
    }

    @Override
    public String toString() {
        StringBuilder buffy = new StringBuilder("[");
        buffy.append("objectId=").append(objectId);
        // Throws NullPointerException if the response was built with a null list.
        buffy.append(",items.size()=").append(items.size());
        buffy.append(",startPos=").append(startPos);
        buffy.append(",finishPos=").append(finishPos);
        buffy.append(",totalCount=").append(totalCount);
        buffy.append("]");
        return buffy.toString();
    }

}
