/*
 * A titled node in a content tree, with a unique id, a resource image name, a view string and a
 * list of child ContentListItems. Children can be listed without search-button entries, and the
 * first child can be taken as the search entry when it is one. Only the four strings cross a
 * Parcel, not the child list.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Category extends ContentListItem implements Serializable, Parcelable {

  private static final long serialVersionUID = -2270438660521788599L;
  protected String mUniqueId;
  protected List<ContentListItem> mCategories;
  protected String mImageNameInResources;
  protected String mView;

  public Category() {
    this.mCategories = new ArrayList<ContentListItem>();
  }

  /**
   * Copies the strings and builds a new list holding the same child objects. Adding or removing
   * children on the copy leaves the source list unchanged, but the children themselves are shared.
   * A source with a null child list makes the ArrayList constructor throw.
   */
  public Category(Category categ) {
    super(categ);

    this.mUniqueId = categ.mUniqueId;
    this.mImageNameInResources = categ.mImageNameInResources;
    this.mCategories = new ArrayList<ContentListItem>(categ.mCategories);
    this.mView = categ.mView;
  }

  public Category(String uniqueId, String templateTitle, String imageNameInResources) {
    this.mUniqueId = uniqueId;
    this.mTitle = templateTitle;
    this.mImageNameInResources = imageNameInResources;
    this.mCategories = new ArrayList<ContentListItem>();
  }

  /**
   * Does nothing when the child list has been set to null.
   */
  public void addToSubCategories(Category category) {
    if (this.mCategories != null) {
      this.mCategories.add(category);
    }
  }

  /**
   * Keeps the caller's list object itself, so later changes by the caller show up here; null is
   * accepted, and the other methods treat it as having no children.
   */
  public void setCategories(List<ContentListItem> categories) {
    this.mCategories = categories;
  }

  public List<ContentListItem> getCategories() {
    return this.mCategories;
  }

  /**
   * Do not return the Search button items
   * 
   * @return List of categories, empty if no mCategories
   */
  public List<ContentListItem> getCategoriesForDisplay() {
    ArrayList<ContentListItem> res = new ArrayList<ContentListItem>();
    if (this.mCategories != null) {
      for (int i = 0; i < this.mCategories.size(); ++i) {
        ContentListItem item = this.mCategories.get(i);
        if (!(item instanceof SearchCategory) || !((SearchCategory)item).isSearchButton()) {
          res.add(item);
        }
      }
    }
    
    return res;
  }

  public String getView() {
    return mView;
  }

  public void setView(String view) {
    this.mView = view;
  }

  public boolean hasCategories() {
    return this.mCategories != null && this.mCategories.size() > 0;
  }

  /**
   * Return the SearchCategory
   * 
   * @return An SearchCategory or null if no SearchCategory
   */
  public SearchCategory getSearchCategory() {
    SearchCategory searchCategory = null;
    if (this.mCategories != null && this.mCategories.size() != 0
            && this.mCategories.get(0) instanceof SearchCategory) {
      searchCategory = (SearchCategory) this.mCategories.get(0);
      if (!searchCategory.isSearchButton()) {
        searchCategory = null;
      }
    }

    return searchCategory;
  }

  public String getImageNameInResources() {
    return this.mImageNameInResources;
  }

  public String getUniqueId() {
    return mUniqueId;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.mTitle);    
    dest.writeString(this.mUniqueId);
    dest.writeString(this.mImageNameInResources);
    dest.writeString(this.mView);
  }
  
  /**
   * The child list stays null here, so addToSubCategories ignores additions and hasCategories is
   * false until setCategories supplies a list.
   */
  protected Category(Parcel in){
    mTitle = in.readString();
    mUniqueId = in.readString();
    mImageNameInResources = in.readString();
    mView = in.readString();
  }

  public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
      public Category createFromParcel(Parcel in) {
          return new Category(in);
      }
      public Category[] newArray(int size) {
        return new Category[size];
      }
  };
}
