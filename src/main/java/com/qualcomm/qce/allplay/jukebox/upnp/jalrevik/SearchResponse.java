package com.qualcomm.qce.allplay.jukebox.upnp.jalrevik;

import com.jalrevik.control.api.common.type.Node;

import java.io.Serializable;
import java.util.List;

/**
 * A search response.
 */

public final class SearchResponse implements Serializable {

    /**
     * Fixed serial version; Node items must also be serializable for an instance to serialize.
     */
    private static final long serialVersionUID = 1L;

    /** The items from the search response. */
    private List<Node> items;
    /** The starting position. */
    private int startPos;
    /** The finishing position. */
    private int finishPos;
    /** The total count of items matched. */
    private int totalCount;

    /**
     * Creates a new search response from the list of items.
     * @param items the list of items from the search response
     * @param startPos the zero indexed starting position
     * @param finishPos the zero indexed finish position
     * @param totalCount the total count matched
     */
    public SearchResponse(List<Node> items, int startPos, int finishPos, int totalCount) {
        // Items are stored by reference; an empty list gives a finish position one below the
        // start.
        this.items = items;
        this.startPos = startPos;
        this.finishPos = finishPos;
        this.totalCount = totalCount;
    }

    /**
     * Returns the list of items from the search response.
     * @return the list of items from the search response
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
        return this.totalCount;
    }

    @Override
    public String toString() {
        StringBuilder buffy = new StringBuilder("[");
        // Throws NullPointerException if the items list is null.
        buffy.append("items.size()=").append(items.size());
        buffy.append(",startPos=").append(startPos);
        buffy.append(",finishPos=").append(finishPos);
        buffy.append(",totalCount=").append(totalCount);
        buffy.append("]");
        return buffy.toString();
    }
}
