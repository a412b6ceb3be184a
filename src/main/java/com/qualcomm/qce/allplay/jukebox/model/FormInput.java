package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;

/**
 * A form field that the user fills: the name it is submitted under and its value.
 */
public abstract class FormInput extends FormField {

    /**
     * Changing it makes inputs serialized with the current value unreadable.
     */
    private static final long serialVersionUID = 1005443498779238878L;
    private String mName;
    private String mValue;

    public FormInput() {
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    /**
     * Writes name and value after the text written by FormField.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mName);
        dest.writeString(mValue);
    }

    protected FormInput(Parcel in) {
        // FormField's text comes first in the parcel, then name and value in the order
        // writeToParcel writes them.
        super(in);
        mName = in.readString();
        mValue = in.readString();
    }
}
