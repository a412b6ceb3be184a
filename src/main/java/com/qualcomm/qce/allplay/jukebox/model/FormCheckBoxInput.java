/*
 * A FormInput subtype with no fields of its own; its Parcel constructor and CREATOR let Android
 * rebuild it through FormInput's Parcel reading.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FormCheckBoxInput extends FormInput {

  private static final long serialVersionUID = -6991248269484035403L;

  public FormCheckBoxInput() {
  }
  
  protected FormCheckBoxInput(Parcel in) {
    super(in);
  }
  
  /**
   * Parcelable factory that returns FormCheckBoxInput instances, so the concrete type survives a
   * trip through a Parcel.
   */
  public static final Parcelable.Creator<FormCheckBoxInput> CREATOR = new Parcelable.Creator<FormCheckBoxInput>() {
      public FormCheckBoxInput createFromParcel(Parcel in) {
          return new FormCheckBoxInput(in);
      }
      public FormCheckBoxInput[] newArray(int size) {
        return new FormCheckBoxInput[size];
      }
  };

}
