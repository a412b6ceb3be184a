/*
 * Describes one Orbjet category on top of the Category fields: its id, version strings, file,
 * parent menu, home, search and item URLs, search hint, type, thumbnail URL, and sign-in and
 * instance-search flags. Values come in through setters, two of which parse text flags, or through
 * the copy constructor. writeToParcel writes the Category part first and then these fields. The
 * private Parcel constructor reads them back in that same order, so the two must be changed
 * together.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrbjetCategory extends Category {
    private static final long serialVersionUID = 3998007084291697173L;

    private boolean mRequiresSignIn;
    /**
     * Starts as true and stays true unless a setter turns it off.
     */
    private boolean mAllowInstanceSearch = true;
    private String mId;
    private String mSettingsUrl;
    private String mOrbjetVersion;
    private String mApiVersion;
    private String mFile;
    private String mParentMenu;
    private String mHomeUrl;
    private String mSearchUrl;
    private String mSearchHint;
    private String mCategoryType;
    private String mUrl;
    private String mThumbnailUrl;
    private String mPreviousItemInList;

    /**
     * Copies every field from the source. The strings are shared references, not new objects.
     */
    public OrbjetCategory(OrbjetCategory from) {
        super(from);
        this.mId = from.mId;
        this.mSettingsUrl = from.mSettingsUrl;
        this.mOrbjetVersion = from.mOrbjetVersion;
        this.mApiVersion = from.mApiVersion;
        this.mFile = from.mFile;
        this.mParentMenu = from.mParentMenu;
        this.mRequiresSignIn = from.mRequiresSignIn;
        this.mAllowInstanceSearch = from.mAllowInstanceSearch;
        this.mHomeUrl = from.mHomeUrl;
        this.mSearchUrl = from.mSearchUrl;
        this.mSearchHint = from.mSearchHint;
        this.mCategoryType = from.mCategoryType;
        this.mUrl = from.mUrl;
        this.mThumbnailUrl = from.mThumbnailUrl;
        this.mPreviousItemInList = from.mPreviousItemInList;

    }

    /**
     * The id serves as both the Category unique id and mId, and the thumbnail id is null.
     */
    public OrbjetCategory(String id, String title) {
        super(id, title, null);
        this.mId = id;
    }

    /**
     * As the two-argument form, but also stores the settings URL and passes the thumbnail id up to
     * Category.
     */
    public OrbjetCategory(String id, String title, String settingsUrl, String thumbnailId) {
        super(id, title, thumbnailId);
        this.mId = id;
        this.mSettingsUrl = settingsUrl;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getSettingsUrl() {
        return mSettingsUrl;
    }

    public void setSettingsUrl(String mSettingsUrl) {
        this.mSettingsUrl = mSettingsUrl;
    }

    public String getOrbjetVersion() {
        return mOrbjetVersion;
    }

    public void setOrbjetVersion(String mOrbjetVersion) {
        this.mOrbjetVersion = mOrbjetVersion;
    }

    public String getApiVersion() {
        return mApiVersion;
    }

    public void setApiVersion(String mApiVersion) {
        this.mApiVersion = mApiVersion;
    }

    public String getFile() {
        return mFile;
    }

    public void setFile(String mFile) {
        this.mFile = mFile;
    }

    public String getParentMenu() {
        return mParentMenu;
    }

    public void setParentMenu(String mParentMenu) {
        this.mParentMenu = mParentMenu;
    }

    public boolean requiresSignIn() {
        return mRequiresSignIn;
    }

    public void setRequiresSignIn(boolean requiresSignIn) {
        this.mRequiresSignIn = requiresSignIn;
    }

    /**
     * True only for "1" or any casing of "true"; null, "0" or "yes" give false.
     */
    public void setRequiresSignIn(String requiresSignIn) {
        this.mRequiresSignIn = requiresSignIn != null && (requiresSignIn.equals("1") || requiresSignIn.equalsIgnoreCase("true"));
    }

    public boolean allowInstanceSearch() {
        return mAllowInstanceSearch;
    }

    public void setAllowInstanceSearch(boolean allowInstanceSearch) {
        this.mAllowInstanceSearch = allowInstanceSearch;
    }

    /**
     * Null keeps the default of true. Otherwise Boolean.valueOf decides, so only a casing of
     * "true" gives true. Unlike setRequiresSignIn(String), "1" gives false here.
     */
    public void setAllowInstanceSearch(String allowInstanceSearch) {
        this.mAllowInstanceSearch = (allowInstanceSearch != null) ? Boolean.valueOf(allowInstanceSearch):true;
    }

    public void setPreviousItemInList(String previousItemInList) {
        this.mPreviousItemInList = previousItemInList;
    }

    public String getHomeUrl() {
        return mHomeUrl;
    }

    public void setHomeUrl(String mHomeUrl) {
        this.mHomeUrl = mHomeUrl;
    }

    public String getSearchUrl() {
        return mSearchUrl;
    }

    public void setSearchUrl(String mSearchUrl) {
        this.mSearchUrl = mSearchUrl;
    }

    public String getSearchHint() {
        return mSearchHint;
    }

    public void setSearchHint(String mSearchHint) {
        this.mSearchHint = mSearchHint;
    }

    public String getCategoryType() {
        return mCategoryType;
    }

    public void setCategoryType(String mCategoryType) {
        this.mCategoryType = mCategoryType;
    }

    /**
     * Falls back to the home URL when no item URL was set. Example: home URL set and mUrl null
     * returns the home URL.
     */
    public String getUrl() {
        return mUrl == null ? mHomeUrl : mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String mThumbnailUrl) {
        this.mThumbnailUrl = mThumbnailUrl;
    }

    public String getPreviousItemInList() {
        return mPreviousItemInList;
    }


    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The Category part goes first so that the Parcel constructor can hand the same Parcel to
        // super(in) before reading these fields.
        super.writeToParcel(dest, flag);
        dest.writeString(mId);
        dest.writeString(mSettingsUrl);
        dest.writeString(mOrbjetVersion);
        dest.writeString(mApiVersion);
        dest.writeString(mFile);
        dest.writeString(mParentMenu);
        // Booleans are written as ints, 1 for true and 0 for false.
        dest.writeInt(mRequiresSignIn ? 1 : 0);
        dest.writeString(mHomeUrl);
        dest.writeString(mSearchUrl);
        dest.writeString(mSearchHint);
        dest.writeInt(mAllowInstanceSearch ? 1 : 0);
        dest.writeString(mCategoryType);
        dest.writeString(mUrl);
        dest.writeString(mThumbnailUrl);
        dest.writeString(mPreviousItemInList);
    }

    /**
     * Reads in the exact order writeToParcel wrote, and any nonzero int becomes true. Field
     * initialisers run before this body, so the parceled instance-search flag replaces the default
     * true.
     */
    private OrbjetCategory(Parcel in) {
        super(in);
        this.mId = in.readString();
        this.mSettingsUrl = in.readString();
        this.mOrbjetVersion = in.readString();
        this.mApiVersion = in.readString();
        this.mFile = in.readString();
        this.mParentMenu = in.readString();
        this.mRequiresSignIn = in.readInt() != 0;
        this.mHomeUrl = in.readString();
        this.mSearchUrl = in.readString();
        this.mSearchHint = in.readString();
        this.mAllowInstanceSearch = in.readInt() != 0;
        this.mCategoryType = in.readString();
        this.mUrl = in.readString();
        this.mThumbnailUrl = in.readString();
        this.mPreviousItemInList = in.readString();
    }

    /**
     * Rebuilds instances through the private Parcel constructor; newArray only allocates an empty
     * array.
     */
    public static final Parcelable.Creator<OrbjetCategory> CREATOR = new Parcelable.Creator<OrbjetCategory>() {
        @Override
        public OrbjetCategory createFromParcel(Parcel source) {
            return new OrbjetCategory(source);
        }

        @Override
        public OrbjetCategory[]newArray(int size) {
            return new OrbjetCategory[size];
        }
    };
}
