package com.qualcomm.qce.allplay.controllersdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An item of a playlist: where the players stream it from and the metadata shown for it.
 * Durations are in milliseconds. The medium description holds further properties of the stream
 * by name, e.g. "mimetype". Items are Serializable as well, since the app's content models
 * that hold them are.
 */
public class MediaItem implements Serializable, Parcelable {

    /**
     * A fixed ID keeps serialized items readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -2862869848978971230L;

    private String mTitle = null;
    private String mSubTitle = null;
    private String mArtist = null;
    private String mAlbum = null;
    private String mGenre = null;
    private String mCountry = null;
    private String mChannel = null;
    private String mDescription = null;
    private String mContentSource = null;
    private String mUserData = null;
    private String mStreamUrl = null;
    private String mThumbnailUrl = null;
    /**
     * In milliseconds; 0 until set.
     */
    private int mDuration = 0;
    /**
     * Never null after either constructor; the Parcel constructor reads into this map.
     */
    private Map<String, String> mMediumDescription = new HashMap<String, String>();

    public MediaItem() {
    }

    /**
     * Copies every field of the given item; the medium description map is copied too.
     */
    public MediaItem(MediaItem mediaItem) {
        mTitle = mediaItem.mTitle;
        mSubTitle = mediaItem.mSubTitle;
        mArtist = mediaItem.mArtist;
        mAlbum = mediaItem.mAlbum;
        mGenre = mediaItem.mGenre;
        mCountry = mediaItem.mCountry;
        mChannel = mediaItem.mChannel;
        mDescription = mediaItem.mDescription;
        mContentSource = mediaItem.mContentSource;
        mUserData = mediaItem.mUserData;
        mStreamUrl = mediaItem.mStreamUrl;
        mThumbnailUrl = mediaItem.mThumbnailUrl;
        mDuration = mediaItem.mDuration;
        // A new map, so later setMediumDescription calls on either item do not show in the other.
        mMediumDescription = new HashMap<String, String>(mediaItem.mMediumDescription);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public void setAlbum(String album) {
        mAlbum = album;
    }

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(String genre) {
        mGenre = genre;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Where the item comes from when it is not a stream of the playlist, e.g. "linein" or
     * "bluetooth" for an input of the player.
     */
    public String getContentSource() {
        return mContentSource;
    }

    public void setContentSource(String contentSource) {
        mContentSource = contentSource;
    }

    /** Data of the controller that added the item, e.g. the provider it came from. */
    public String getUserData() {
        return mUserData;
    }

    public void setUserData(String userData) {
        mUserData = userData;
    }

    public String getStreamUrl() {
        return mStreamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        mStreamUrl = streamUrl;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /** Returns null for a name that was never set. */
    public String getMediumDescription(String name) {
        return mMediumDescription.get(name);
    }

    public void setMediumDescription(String name, String value) {
        // HashMap accepts a null value, after which getMediumDescription returns null just as it
        // does for a name never set.
        mMediumDescription.put(name, value);
    }

    /**
     * Equal when every field is equal, so equal items also have equal stream URLs and titles.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof MediaItem)) {
            return false;
        }
        MediaItem item = (MediaItem) object;
        // The medium description maps compare by their entries, as Map.equals does.
        return equal(mTitle, item.mTitle) && equal(mSubTitle, item.mSubTitle)
                && equal(mArtist, item.mArtist) && equal(mAlbum, item.mAlbum)
                && equal(mGenre, item.mGenre) && equal(mCountry, item.mCountry)
                && equal(mChannel, item.mChannel) && equal(mDescription, item.mDescription)
                && equal(mContentSource, item.mContentSource) && equal(mUserData, item.mUserData)
                && equal(mStreamUrl, item.mStreamUrl) && equal(mThumbnailUrl, item.mThumbnailUrl)
                && mDuration == item.mDuration && mMediumDescription.equals(item.mMediumDescription);
    }

    private static boolean equal(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    @Override
    public int hashCode() {
        // Uses only two of the fields equals compares, so equal items hash alike. E.g. a null URL
        // and title "A" give 31 * 0 + 65 = 65.
        return 31 * (mStreamUrl == null ? 0 : mStreamUrl.hashCode()) + (mTitle == null ? 0 : mTitle.hashCode());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    /**
     * The order written here is the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing the order here, or adding a field, without the same change in MediaItem(Parcel)
        // misreads every later field.
        dest.writeString(mTitle);
        dest.writeString(mSubTitle);
        dest.writeString(mArtist);
        dest.writeString(mAlbum);
        dest.writeString(mGenre);
        dest.writeString(mCountry);
        dest.writeString(mChannel);
        dest.writeString(mDescription);
        dest.writeString(mContentSource);
        dest.writeString(mUserData);
        dest.writeString(mStreamUrl);
        dest.writeString(mThumbnailUrl);
        dest.writeInt(mDuration);
        dest.writeMap(mMediumDescription);
    }

    /**
     * Private: parcels are read only through CREATOR, in the order writeToParcel writes them.
     */
    private MediaItem(Parcel in) {
        mTitle = in.readString();
        mSubTitle = in.readString();
        mArtist = in.readString();
        mAlbum = in.readString();
        mGenre = in.readString();
        mCountry = in.readString();
        mChannel = in.readString();
        mDescription = in.readString();
        mContentSource = in.readString();
        mUserData = in.readString();
        mStreamUrl = in.readString();
        mThumbnailUrl = in.readString();
        mDuration = in.readInt();
        // Fills the map made by the field initializer instead of replacing it.
        in.readMap(mMediumDescription, MediaItem.class.getClassLoader());
    }

    /**
     * Android finds the Parcelable factory by this public static field named CREATOR.
     */
    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
