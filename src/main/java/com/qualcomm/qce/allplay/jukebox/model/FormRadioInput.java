/*
 * A FormInput subtype with no fields of its own; its private Parcel constructor and CREATOR let
 * Android rebuild it through FormInput's Parcel reading.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FormRadioInput extends FormInput {

  private static final long serialVersionUID = 1338052931539495078L;

  public FormRadioInput() {

  }

  private FormRadioInput(Parcel in) {
    super(in);
  }

  /**
   * Parcelable factory that returns FormRadioInput instances, so the concrete type survives a trip
   * through a Parcel.
   */
  public static final Parcelable.Creator<FormRadioInput> CREATOR = new Parcelable.Creator<FormRadioInput>() {
    public FormRadioInput createFromParcel(Parcel in) {
      return new FormRadioInput(in);
    }

    public FormRadioInput[] newArray(int size) {
      return new FormRadioInput[size];
    }
  };
}
