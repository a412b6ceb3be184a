/*
 * Form field subtype with no fields of its own, so its parcelled state is exactly what FormField
 * reads and writes.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FormTextField extends FormField {
    private static final long serialVersionUID = -8985213559132395883L;
    
    
    public FormTextField() {
        
    }
    
    /**
     * Unparcels through the private constructor below, so the object read back is a FormTextField
     * rather than a plain FormField.
     */
    public static final Parcelable.Creator<FormTextField> CREATOR = new Parcelable.Creator<FormTextField>() {
        @Override
        public FormTextField createFromParcel(Parcel in) {
            return new FormTextField(in);
        }
        
        @Override
        public FormTextField[] newArray(int size) {
            return new FormTextField[size];
        }
    };
    
    /**
     * Every field comes from FormField's parcel constructor; this subtype has nothing extra to
     * read.
     */
    private FormTextField(Parcel in) {
        super(in);
    }
}
