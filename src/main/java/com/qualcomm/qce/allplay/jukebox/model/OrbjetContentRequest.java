/*
 * A request for Orbjet content made of an id and a URL. It can be copied with newInstance and sent
 * through a Parcel, with the id written before the URL.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrbjetContentRequest implements IContentAction{
    private static final long serialVersionUID = 1033426032763589766L;

    protected String mId;
    protected String mUrl;

    public OrbjetContentRequest(String id, String url) {
        mId = id;
        mUrl = url;
    }

    /**
     * Returns null for a null argument rather than an empty request. Each non-null string is
     * copied into a new String, and both are passed to the public constructor.
     */
    public static OrbjetContentRequest newInstance(OrbjetContentRequest from) {
        OrbjetContentRequest to = null;
        if (from != null) {
            String url = null;
            String id = null;
            if (from.getUrl() != null) {
                url = new String(from.getUrl());
            }
            if (from.getId() != null) {
                id = new String(from.getId());
            }
            to = new OrbjetContentRequest(id, url);
        }
        return to;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The id goes before the URL, and the Parcel constructor reads them in that order.
        dest.writeString(mId);
        dest.writeString(mUrl);
    }

    private OrbjetContentRequest(Parcel in) {
        mId = in.readString();
        mUrl = in.readString();
    }

    /**
     * Rebuilds requests through the private Parcel constructor; newArray only allocates an empty
     * array.
     */
    public static final Parcelable.Creator<OrbjetContentRequest> CREATOR = new Parcelable.Creator<OrbjetContentRequest>() {
        @Override
        public OrbjetContentRequest createFromParcel(Parcel source) {
            return new OrbjetContentRequest(source);
        }

        @Override
        public OrbjetContentRequest[]newArray(int size) {
            return new OrbjetContentRequest[size];
        }
    };
}
