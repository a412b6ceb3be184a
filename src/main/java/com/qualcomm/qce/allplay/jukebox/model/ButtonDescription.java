/*
 * Describes a button by id, action and text, and can be carried by Java serialization or by an
 * Android Parcel.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ButtonDescription implements Serializable, Parcelable {

  private static final long serialVersionUID = 1435162621772645623L;
  private String mId;
  private String mAction;
  private String mText;
  
  public ButtonDescription(String id) {
    this.mId = id;
  }
  
  public String getAction() {
    return mAction;
  }
  public void setAction(String mAction) {
    this.mAction = mAction;
  }
  public String getText() {
    return mText;
  }
  public void setText(String mText) {
    this.mText = mText;
  }
  public String getId() {
    return mId;
  }
  public void setId(String mId) {
    this.mId = mId;
  }
  @Override
  public int describeContents() {
    return 0;
  }
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mId);
    dest.writeString(mAction);
    dest.writeString(mText);
  }
  
  protected ButtonDescription(Parcel in) {
    mId = in.readString();
    mAction = in.readString();
    mText = in.readString();
  }
  
  /**
   * Parcelable requires this factory; Android uses it to rebuild single buttons and arrays of them
   * from a Parcel.
   */
  public static final Parcelable.Creator<ButtonDescription> CREATOR = new Parcelable.Creator<ButtonDescription>() {
    public ButtonDescription createFromParcel(Parcel in) {
        return new ButtonDescription(in);
    }
    public ButtonDescription[] newArray(int size) {
      return new ButtonDescription[size];
    }
  };

  
}
