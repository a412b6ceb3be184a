/*
 * Redirect content that carries one URL: the URL is written into the parcel after the fields
 * inherited from OrbjetContent, and the private Parcel constructor, reached through CREATOR, reads
 * it back in the same order.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Redirect content: the URL of the content to load instead.
 */
public class OrbjetContentRedirect extends OrbjetContent {
    private static final long serialVersionUID = -3408974213306546241L;

    private String mUrl;

    public OrbjetContentRedirect() {
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * The URL is written after the inherited fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        super.writeToParcel(dest, flag);
        dest.writeString(mUrl);
    }

    private OrbjetContentRedirect(Parcel in) {
        // The inherited fields must be read first, so that the following readString gets the URL
        // that writeToParcel appended; reordering either side shifts every value.
        super(in);
        mUrl = in.readString();
    }

    public static final Parcelable.Creator<OrbjetContentRedirect> CREATOR =
            new Parcelable.Creator<OrbjetContentRedirect>() {
                @Override
                public OrbjetContentRedirect createFromParcel(Parcel source) {
                    return new OrbjetContentRedirect(source);
                }

                @Override
                public OrbjetContentRedirect[] newArray(int size) {
                    // The array starts with all slots null.
                    return new OrbjetContentRedirect[size];
                }
            };
}
