/*
 * Form input subtype with no fields of its own, so its parcelled state is exactly what FormInput
 * reads and writes.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FormTextInput extends FormInput {
    private static final long serialVersionUID = -489507082964291376L;
    
    
    public FormTextInput() {
        
    }
    
    /**
     * Unparcels through the private constructor below, so the object read back is a FormTextInput
     * rather than a plain FormInput.
     */
    public static final Parcelable.Creator<FormTextInput> CREATOR = new Parcelable.Creator<FormTextInput>() {
        @Override
        public FormTextInput createFromParcel(Parcel in) {
            return new FormTextInput(in);
        }
        
        @Override
        public FormTextInput[] newArray(int size) {
            return new FormTextInput[size];
        }
    };
    
    /**
     * Every field comes from FormInput's parcel constructor; this subtype has nothing extra to
     * read.
     */
    private FormTextInput(Parcel in) {
        super(in);
    }
}
