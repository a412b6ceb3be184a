/*
 * A ContentListItem subtype with no fields of its own; the inherited title is the only string
 * written to and read from a Parcel.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentListSection extends ContentListItem {

  private static final long serialVersionUID = -4144508733816157337L;

  public ContentListSection() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.mTitle);
  }
  
  protected ContentListSection(Parcel in){
    mTitle = in.readString();
  }
  
  /**
   * Lets Android rebuild section entries and arrays of them from a Parcel through the protected
   * constructor.
   */
  public static final Parcelable.Creator<ContentListSection> CREATOR = new Parcelable.Creator<ContentListSection>() {
      public ContentListSection createFromParcel(Parcel in) {
          return new ContentListSection(in);
      }
      public ContentListSection[] newArray(int size) {
        return new ContentListSection[size];
      }
  };

}
