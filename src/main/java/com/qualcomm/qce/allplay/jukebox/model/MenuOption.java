package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An option of an orbjet menu: its title, the id of the content it belongs to, and the URL it
 * requests.
 */
public class MenuOption implements Serializable, Parcelable {

    /**
     * Changing it makes options serialized with the current value unreadable.
     */
    private static final long serialVersionUID = 3862525194212007475L;
    private String mId;
    private String mTitle;
    private String mUrl;

    public MenuOption() {
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mUrl);
    }

    /**
     * Reads in the order writeToParcel writes: id, title, URL.
     */
    private MenuOption(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mUrl = in.readString();
    }

    /**
     * Android needs this public static CREATOR to rebuild a MenuOption from a parcel; without it
     * reading fails.
     */
    public static final Parcelable.Creator<MenuOption> CREATOR = new Parcelable.Creator<MenuOption>() {
        public MenuOption createFromParcel(Parcel in) {
            return new MenuOption(in);
        }

        public MenuOption[] newArray(int size) {
            // The array's elements start null.
            return new MenuOption[size];
        }
    };
}
