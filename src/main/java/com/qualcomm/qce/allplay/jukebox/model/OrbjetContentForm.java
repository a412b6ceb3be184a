/*
 * A form item that keeps an ordered list of form fields and a URL on top of the OrbjetContent
 * values. Fields are appended one at a time, and the most recent one can be read back with
 * getLastField.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OrbjetContentForm extends OrbjetContent {
    private static final long serialVersionUID = 9220036396770053735L;

    /**
     * Stays null until the first addField call, so getFields returns null for a form that has no
     * fields.
     */
    private ArrayList<FormField> mFields;
    private String mUrl;

    public OrbjetContentForm() {
    }

    public void addField(FormField field) {
        if (mFields == null) {
            mFields = new ArrayList<FormField>();
        }
        mFields.add(field);
    }

    /**
     * Returns the most recently added field, or null when none has been added.
     */
    public FormField getLastField() {
        FormField field = null;
        if (mFields != null && !mFields.isEmpty()) {
            field = mFields.get(mFields.size() - 1);
        }
        return field;
    }

    public ArrayList<FormField> getFields() {
        return mFields;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Base fields go first, then the URL, then the field list, which is the order the Parcel
        // constructor reads them in.
        super.writeToParcel(dest, flag);
        dest.writeString(mUrl);
        dest.writeList(mFields);
    }

    private OrbjetContentForm(Parcel in) {
        super(in);
        mUrl = in.readString();
        // Uses this class's loader so the Parcel can rebuild the FormField elements of the list.
        mFields = in.readArrayList(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<OrbjetContentForm> CREATOR =
            new Parcelable.Creator<OrbjetContentForm>() {
                @Override
                public OrbjetContentForm createFromParcel(Parcel source) {
                    return new OrbjetContentForm(source);
                }

                @Override
                public OrbjetContentForm[]newArray(int size) {
                    return new OrbjetContentForm[size];
                }
            };
}
