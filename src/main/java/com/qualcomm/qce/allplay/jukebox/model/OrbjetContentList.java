/*
 * A content list with Orbjet extras: a default thumbnail URL, view type, empty-state text, menu,
 * play-all and alphabetical-sort flags, and a thumbnail background color. It extends ContentList,
 * so Java's single inheritance rules out also extending OrbjetContent. Instead it holds one
 * OrbjetContent and forwards its id and search URL calls to it. Items and buttons live in the
 * inherited mDataList and mButtons. writeToParcel and the private Parcel constructor share one
 * field order.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class OrbjetContentList extends ContentList implements IOrbjetContent {
	private static final String TAG = "OrbjetContentList";

    private static final long serialVersionUID = 4199411293841162206L;

	/**
	 * Holds the id and search URL for this list. It is created in both constructors and never
	 * replaced.
	 */
	private final OrbjetContent mOrbjetContent;
    private String mDefaultThumbnailUrl;
    private OrbjetViewType mViewType;
    private String mEmptyText;
    private OrbjetMenu mMenu;
    protected boolean mPlayAllEnabled = false;
    private boolean mAlphaSorted;
    /**
     * Defaults to 255, but both setters accept only 0 through 254 and so cannot set 255 again.
     */
    protected int mThumbnailBackgoundColor = 0xff;

    public OrbjetContentList() {
        super();
        mOrbjetContent = new OrbjetContent();
    }

    public String getDefaultThumbnailUrl() {
        return mDefaultThumbnailUrl;
    }

    public void setDefaultThumbnailUrl(String url) {
        mDefaultThumbnailUrl = url;
    }

    public OrbjetViewType getViewType() {
        return mViewType;
    }

    public void setViewType(OrbjetViewType viewType) {
        mViewType = viewType;
    }

    public boolean isAlphaSorted() {
        return mAlphaSorted;
    }

    public void setAlphaSorted(boolean alphaSorted) {
        mAlphaSorted = alphaSorted;
    }

    @Override
    public String getId() {
        return mOrbjetContent.getId();
    }

    @Override
    public void setId(String id) {
        mOrbjetContent.setId(id);
    }

    @Override
    public String getSearchUrl() {
        return mOrbjetContent.getSearchUrl();
    }

    @Override
    public void setSearchUrl(String searchUrl) {
        mOrbjetContent.setSearchUrl(searchUrl);
    }

    public String getEmptyText() {
        return mEmptyText;
    }

    public void setEmptyText(String emptyText) {
        mEmptyText = emptyText;
    }

    public OrbjetMenu getMenu() {
        return mMenu;
    }

    public void setMenu(OrbjetMenu menu) {
        mMenu = menu;
    }

    public List<ContentListItem> getItems() {
        return mDataList.getItems();
    }

    public void setItems(ArrayList<ContentListItem> items) {
        mDataList.setItems(items);
    }

    public void addItem(ContentListItem item) {
        mDataList.addItem(item);
    }

    /**
     * Returns the last button in the inherited mButtons, or null when there is none.
     */
    public ButtonDescription getLastButton() {
        ButtonDescription button = null;
        if (mButtons != null && !mButtons.isEmpty()) {
            button = mButtons.get(mButtons.size() - 1);
        }
        return button;
    }

    public boolean getPlayAllEnabled() {
        return mPlayAllEnabled;
    }

    public void setPlayAllEnabled(boolean enabled) {
        mPlayAllEnabled = enabled;
    }

    /**
     * Parses the text as a decimal int. Example: "128" is stored. "300" or "-1" is logged, and
     * "abc" fails to parse and is logged; in those cases the current value is kept.
     */
    public void setThumbnailBackgoundColor(String thumbnailBackgoundColor) {
        try {
            int value = Integer.parseInt(thumbnailBackgoundColor);
            if (value < 0xff && value >= 0) {
                mThumbnailBackgoundColor = value;
            } else {
                Log.e(TAG, "setThumbnailBackgoundColor(" + value + ") Wrong value, defaulting to 255");
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "setThumbnailBackgoundColor(" + thumbnailBackgoundColor + ") Not an int");
        }
    }

    /**
     * Same range rule as the String overload: values outside 0 to 254 are logged and the current
     * value is kept.
     */
    public void setThumbnailBackgoundColor(int thumbnailBackgoundColor) {
        if (thumbnailBackgoundColor < 0xff && thumbnailBackgoundColor >= 0) {
            mThumbnailBackgoundColor = thumbnailBackgoundColor;
        } else {
            Log.e(TAG, "setThumbnailBackgoundColor(" + thumbnailBackgoundColor + ") Wrong value, defaulting to 255");
        }
    }

    /**
     * Returns the stored value; the aspect flag does not change the result.
     */
    public int getThumbnailBackgoundColor(boolean aspectIsSquare) {
        return mThumbnailBackgoundColor;
    }

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeParcelable(mOrbjetContent, 0);
        dest.writeString(mDefaultThumbnailUrl);
        // The view type is written as its enum name, or as null when unset; the reader maps it
        // back with valueOf.
        dest.writeString((mViewType == null) ? null : mViewType.name());
        dest.writeString(mEmptyText);
        dest.writeParcelable(mMenu, 0);
        // The reader appends the items into the list that getItems returns, and rebuilds the
        // buttons with the ButtonDescription creator.
        dest.writeList(getItems());
        dest.writeTypedList(mButtons);
        dest.writeInt(mPlayAllEnabled ? 1 : 0);
        dest.writeInt(mAlphaSorted ? 1 : 0);
        dest.writeInt(mThumbnailBackgoundColor);
    }

    private OrbjetContentList(Parcel in) {
        mOrbjetContent = in.readParcelable(getClass().getClassLoader());
        mDefaultThumbnailUrl = in.readString();
        String viewType = in.readString();
        if (viewType != null) {
            mViewType = OrbjetViewType.valueOf(viewType);
        }
        mEmptyText = in.readString();
        mMenu = in.readParcelable(getClass().getClassLoader());
        in.readList(getItems(), getClass().getClassLoader());
        mButtons = in.createTypedArrayList(ButtonDescription.CREATOR);
        // Flags were written as 1 or 0, so only 1 reads back as true.
        mPlayAllEnabled = in.readInt() == 1;
        mAlphaSorted = in.readInt() == 1;
        mThumbnailBackgoundColor = in.readInt();
    }

    public static final Parcelable.Creator<OrbjetContentList> CREATOR = new Parcelable.Creator<OrbjetContentList>() {
        @Override
        public OrbjetContentList createFromParcel(Parcel source) {
            return new OrbjetContentList(source);
        }

        @Override
        public OrbjetContentList[]newArray(int size) {
            return new OrbjetContentList[size];
        }
    };
}
