/*
 * A FormInput subtype with no fields of its own; its private Parcel constructor and CREATOR let
 * Android rebuild it through FormInput's Parcel reading.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FormPasswordInput extends FormInput {

  private static final long serialVersionUID = -8733675226289823029L;

  public FormPasswordInput() {

  }

  private FormPasswordInput(Parcel in) {
    super(in);
  }
  
  /**
   * Parcelable factory that returns FormPasswordInput instances, so the concrete type survives a
   * trip through a Parcel.
   */
  public static final Parcelable.Creator<FormPasswordInput> CREATOR = new Parcelable.Creator<FormPasswordInput>() {
      public FormPasswordInput createFromParcel(Parcel in) {
          return new FormPasswordInput(in);
      }
      public FormPasswordInput[] newArray(int size) {
        return new FormPasswordInput[size];
      }
  };
}
