/*
 * Abstract base for entries in a content list, holding only a title; the copy constructor copies
 * the title reference.
 */
package com.qualcomm.qce.allplay.jukebox.model;

abstract public class ContentListItem implements IContentModel {

  private static final long serialVersionUID = 1L;
  protected String mTitle;

  public ContentListItem() {
  }

  public ContentListItem(ContentListItem contentListItem) {
    this.mTitle = contentListItem.mTitle;
  }

  public void setTitle(String title) {
    this.mTitle = title;
  }

  public String getTitle() {
    return mTitle;
  }
}
