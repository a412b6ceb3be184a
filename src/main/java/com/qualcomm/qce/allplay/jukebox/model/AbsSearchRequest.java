/*
 * Base class for search requests. It holds a title, query text, group-by and sort-by keys, and a
 * paging window made of a start offset and a count. Group and sort keys start as empty strings,
 * while title and query start as null.
 */
package com.qualcomm.qce.allplay.jukebox.model;

public abstract class AbsSearchRequest implements IContentAction {

  private static final long serialVersionUID = -4461158324293070858L;
  /**
   * Both defaults are zero, so a new request starts at offset 0 with count 0 until setStart or
   * setCount change them.
   */
  public static final int DEFAULT_START = 0;
  public static final int DEFAULT_COUNT = 0;
  
  protected String mTitle;
  protected String mQ; //search query
  protected String mGroupBy = "";
  protected String mSortBy = "";
  protected int mStart = DEFAULT_START;
  protected int mCount = DEFAULT_COUNT;
  

  public AbsSearchRequest() {
  }

  public void setTitle(String title) {
    this.mTitle = title;
  }

  public void setQ(String q) {
    this.mQ = q;
  }

  public void setGroupBy(String groupBy) {
    this.mGroupBy = groupBy;
  }

  public void setSortBy(String sortBy) {
    this.mSortBy = sortBy;
  }

  public String getTitle() {
    return this.mTitle;
  }

  public String getQ() {
    return this.mQ;
  }

  public String getGroupBy() {
    return mGroupBy;
  }

  public String getSortBy() {
    return mSortBy;
  }

  public void setStart(int start) {
    this.mStart = start;
  }

  public void setCount(int count) {
    this.mCount = count;
  }

  public int getStart() {
    return mStart;
  }

  public int getCount() {
    return mCount;
  }
  
}
