package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A field of an orbjet form: the text shown with it. Subclasses name the kind of field and supply
 * the Parcelable creator; they read the parcel through the Parcel constructor first.
 */
public abstract class FormField implements Serializable, Parcelable {

    /**
     * Changing it makes forms serialized with the current value unreadable.
     */
    private static final long serialVersionUID = 483198481008005752L;
    private String mText;

    public FormField() {
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    public int describeContents() {
        // 0: nothing written to the parcel is a file descriptor.
        return 0;
    }

    /**
     * Writes the text; subclasses append their own fields after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
    }

    /**
     * Reads the text first, as writeToParcel writes it; subclasses call this before reading their
     * own fields.
     */
    protected FormField(Parcel in) {
        mText = in.readString();
    }
}
