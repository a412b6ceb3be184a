/*
 * Form input subtype that adds no fields of its own, so its parcelled state is exactly what
 * FormInput reads and writes.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FormSubmitInput extends FormInput {
    private static final long serialVersionUID = 5754662783435420228L;
    
    
    public FormSubmitInput() {
        
    }
    
    /**
     * Unparcels through the private constructor below, so the object read back is a
     * FormSubmitInput rather than a plain FormInput.
     */
    public static final Parcelable.Creator<FormSubmitInput> CREATOR = new Parcelable.Creator<FormSubmitInput>() {
        @Override
        public FormSubmitInput createFromParcel(Parcel in) {
            return new FormSubmitInput(in);
        }
        
        @Override
        public FormSubmitInput[] newArray(int size) {
            return new FormSubmitInput[size];
        }
    };
    
    /**
     * Every field comes from FormInput's parcel constructor; this subtype has nothing extra to
     * read.
     */
    private FormSubmitInput(Parcel in) {
        super(in);
    }
}
