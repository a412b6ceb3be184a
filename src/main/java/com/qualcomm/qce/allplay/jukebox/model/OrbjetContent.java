/*
 * A content list item that carries an Orbjet id and search URL and writes them to a Parcel
 * together with its title.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrbjetContent extends ContentListItem implements IOrbjetContent {
    private static final long serialVersionUID = -5812043899730272133L;
    protected String mId;
    protected String mSearchUrl;

    public OrbjetContent() {
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    @Override
    public String getSearchUrl() {
        return mSearchUrl;
    }

    @Override
    public void setSearchUrl(String searchUrl) {
        mSearchUrl = searchUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes title, then id, then search URL. OrbjetContentForm calls this first and then appends
     * its own fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(mTitle);
        dest.writeString(mId);
        dest.writeString(mSearchUrl);
    }

    /**
     * Protected so that subclasses can read these base fields with super(in) before reading their
     * own; the order matches writeToParcel.
     */
    protected OrbjetContent(Parcel in) {
        mTitle = in.readString();
        mId = in.readString();
        mSearchUrl = in.readString();
    }

    public static final Parcelable.Creator<OrbjetContent> CREATOR = new Parcelable.Creator<OrbjetContent>() {
        @Override
        public OrbjetContent createFromParcel(Parcel source) {
            return new OrbjetContent(source);
        }

        @Override
        public OrbjetContent[]newArray(int size) {
            return new OrbjetContent[size];
        }
    };
}
