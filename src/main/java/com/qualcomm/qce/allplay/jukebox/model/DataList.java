/*
 * Holds the data behind a content list as two ordered lists, groups and plain items, and inserts,
 * appends, flattens and counts them. The default constructor wraps both in
 * Collections.synchronizedList, and the add methods create a synchronized list when they find one
 * null. Lists passed to the two-list constructor or to setItems are stored as given.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataList implements Serializable {

  private static final long serialVersionUID = -1578172971733595886L;

  private List<MediaGroup> mGroups;
  private List<ContentListItem> mItems;

  public DataList() {
    this.mGroups = Collections.synchronizedList(new ArrayList<MediaGroup>());
    this.mItems = Collections.synchronizedList(new ArrayList<ContentListItem>());
  }

  public DataList(List<MediaGroup> groups, List<ContentListItem> items) {
    this.mGroups = groups;
    this.mItems = items;
  }

  public List<MediaGroup> getGroups() {
    return this.mGroups;
  }

  /**
   * Returns a new flat list of all groups followed by all items; for example, groups [G1] and
   * items [I1, I2] give [G1, I1, I2].
   */
  public List<ContentListItem> getListForDisplay() {
    List<ContentListItem> list = Collections.synchronizedList(new ArrayList<ContentListItem>());

    if (this.mGroups != null) {
      list.addAll(this.mGroups);
    }
    
    if (this.mItems != null) {
      for (ContentListItem item : this.mItems) {
        list.add(item);
      }
    }

    return list;
  }

  /**
   * Flattens the other list's groups, then its items, into one run and inserts it into this list's
   * items at the position. For example, groups [G] and items [X] inserted at 1 into [A, B] give
   * [A, G, X, B]. Nothing changes if the other list is empty or the position is outside 0 to size.
   */
  public void mergeAndInsertDataListAsItems(int iPositionToInsert, DataList listTobeMergerdAsItems) {
    List<ContentListItem> mergedItems = Collections.synchronizedList(new ArrayList<ContentListItem>());
    List<MediaGroup> grpsTobeMerged = listTobeMergerdAsItems.getGroups();

    // List has groups
    if (grpsTobeMerged != null && grpsTobeMerged.size() > 0)
      mergedItems.addAll(grpsTobeMerged);

    // List has group items.
    List<ContentListItem> itemsTobeMerged = listTobeMergerdAsItems.getItems();
    if (itemsTobeMerged != null && itemsTobeMerged.size() > 0)
      mergedItems.addAll(itemsTobeMerged);

    if (mergedItems.size() > 0) {
      addItems(iPositionToInsert, mergedItems);
    }
  }

  public List<ContentListItem> getItems() {
    return this.mItems;
  }

  public void setItems(ArrayList<ContentListItem> items) {
    this.mItems = items;
  }

  /**
   * Negative positions are ignored; a position above the current size makes List.add throw
   * IndexOutOfBoundsException.
   */
  public void addItem(int playbackPosition, ContentListItem contentListItem) {
    if (0 <= playbackPosition) {
      if (mItems == null) {
        this.mItems = Collections.synchronizedList(new ArrayList<ContentListItem>());
      }
      this.mItems.add(playbackPosition, contentListItem);
    }
  }

  public void addItem(ContentListItem contentListItem) {
    if (this.mItems == null) {
      this.mItems = Collections.synchronizedList(new ArrayList<ContentListItem>());
    }
    this.mItems.add(contentListItem);
  }

  public void addItems(ArrayList<ContentListItem> items) {
    if (this.mItems == null) {
      this.mItems = Collections.synchronizedList(new ArrayList<ContentListItem>());
    }
    this.mItems.addAll(items);
  }

  /**
   * Positions outside 0 to size are ignored instead of throwing.
   */
  public void addItems(int playbackPosition, List<ContentListItem> items) {
    if (this.mItems == null) {
      this.mItems = Collections.synchronizedList(new ArrayList<ContentListItem>());
    }

    if (playbackPosition >= 0 && playbackPosition <= this.mItems.size()) {
      this.mItems.addAll(playbackPosition, items);
    }
  }

  /**
   * Unlike the add methods, this relies on both lists on each side being non-null; groups stay
   * groups and items stay items, with no flattening.
   */
  public void append(DataList listToAppend) {
    if (listToAppend != null) {
      this.mGroups.addAll(listToAppend.getGroups());
      this.mItems.addAll(listToAppend.getItems());
    }
  }

  /**
   * Needs both lists to be non-null, whereas totalCount counts a null list as zero.
   */
  public boolean isEmpty() {
    return this.mGroups.isEmpty() && this.mItems.isEmpty();
  }

  public void addGroup(MediaGroup mediaGroup) {
    if (this.mGroups == null) {
      this.mGroups = Collections.synchronizedList(new ArrayList<MediaGroup>());
    }
    this.mGroups.add(mediaGroup);
  }

  /**
   * Adds the two sizes, counting a null list as zero; for example, 2 groups and 3 items give 5.
   */
  public int totalCount() {
    int iTotalCount = 0;

    if(mItems != null)
      iTotalCount += mItems.size();

    if(mGroups != null)
      iTotalCount += mGroups.size();

    return iTotalCount;
  }
}
