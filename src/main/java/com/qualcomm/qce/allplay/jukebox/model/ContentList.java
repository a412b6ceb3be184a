/*
 * Holds one content screen: a DataList of groups and items, plus a title, a view number, section
 * and scroll-to markers, an explicit-sections flag and an optional button list. The public
 * constructors set section and scroll-to to sentinel strings meaning none. A Parcel carries only
 * the title, view, section, flag and scroll-to, so an instance rebuilt from a Parcel has no data
 * list and no buttons.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ContentList implements IContentModel {

  private static final long serialVersionUID = 501985024630041377L;
  protected int mView;
  protected String mTitle;
  protected DataList mDataList;
  protected String mSection;
  protected String mScrollTo;
  protected boolean mHasExplicitSections;
  protected ArrayList<ButtonDescription> mButtons;

  /**
   * Default markers meaning no section and no scroll target; they are private, so callers only see
   * them as values returned by the getters.
   */
  private static final String SECTION_NONE = "SECTION_NONE";
  private static final String SCROLLTO_OFF = "SCROLLTO_OFF";
  
  public ContentList() {
    this.mDataList = new DataList();
    this.mSection = SECTION_NONE;
    this.mScrollTo = SCROLLTO_OFF;
  }

  public ContentList(DataList dataList) {
    this.mDataList = dataList;
    this.mSection = SECTION_NONE;
    this.mScrollTo = SCROLLTO_OFF;
  }

  public void setTitle(String title) {
    this.mTitle = title;
  }

  public int getView() {
    return mView;
  }

  public String getTitle() {
    return mTitle;
  }

  public String getSection() {
    return this.mSection;
  }

  public void setSection(String section) {
    this.mSection = section;
  }

  public String getScrollTo() {
    return mScrollTo;
  }

  public void setScrollTo(String scrollTo) {
    this.mScrollTo = scrollTo;
  }

  /**
   * Setter that shares the getter's name; the boolean argument replaces the flag.
   */
  public void hasExplicitSections(boolean hasExplicitSections) {
    this.mHasExplicitSections = hasExplicitSections;
  }

  public boolean hasExplicitSections() {
    return this.mHasExplicitSections;
  }

  public DataList getDataList() {
    return this.mDataList;
  }

  /**
   * The list is created on the first add, so getButtons returns null until a button has been
   * added.
   */
  public void addButton(ButtonDescription currentButton) {
    if (mButtons == null) {
      mButtons = new ArrayList<ButtonDescription>();
    }
    mButtons.add(currentButton);
  }

  public ArrayList<ButtonDescription> getButtons() {
    return mButtons;
  }

  public void setDataList(DataList dataList) {
    this.mDataList = dataList;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Order is title, view, section, flag as 1 or 0, then scroll-to; the Parcel constructor must
   * read in exactly this order.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.mTitle);
    dest.writeInt(this.mView);
    dest.writeString(this.mSection);
    dest.writeInt(this.mHasExplicitSections ? 1 : 0);
    dest.writeString(this.mScrollTo);
  }

  /**
   * Any nonzero int reads back as true; mDataList is left null here, unlike in the public
   * constructors.
   */
  private ContentList(Parcel in) {
    mTitle = in.readString();
    mView = in.readInt();
    mSection = in.readString();
    mHasExplicitSections = (in.readInt()==0) ? false : true;
    mScrollTo = in.readString();
  }
  
  public static final Parcelable.Creator<ContentList> CREATOR = new Parcelable.Creator<ContentList>() {
      public ContentList createFromParcel(Parcel in) {
          return new ContentList(in);
      }
      public ContentList[] newArray(int size) {
        return new ContentList[size];
      }
  };

}
