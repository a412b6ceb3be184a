/*
 * List item for one input mode, holding an id, a name, the mode text and a selection flag. Its
 * title is built from the name and the mode. The title is never parcelled; it is rebuilt from
 * those two fields when the item is read back.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InputModeItem extends ContentListItem {
	protected String mID, mName, mInputMode;
	/**
	 * The flag starts false and is parcelled as 1 or 0.
	 */
	protected boolean mSelected = false;
	
	/**
	 * Reads in the exact order writeToParcel writes: id, name, mode, then selected as an int.
	 */
	protected InputModeItem (Parcel in) {
		mID = in.readString();
		mName = in.readString();
		mInputMode = in.readString();
		mSelected = in.readInt() == 1 ? true : false;
		// Example: name "TV" and mode "HDMI" give "TV - HDMI"; a null name gives "null - HDMI"
		// through string concatenation.
		mTitle = mName + " - " + mInputMode;
	}
	
	public InputModeItem(String id, String name, String inputMode) {
		mID = id;
		mName = name;
		mInputMode = inputMode;
		mTitle = mName + " - " + mInputMode; 
	}
	
	public boolean isSelected() { return mSelected; }
	public void setSelected(boolean selected) { mSelected = selected; }
	public String getID() { return mID; }
	public String getInputMode() { return mInputMode; }
	
	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mID);
		dest.writeString(mName);
		dest.writeString(mInputMode);
		dest.writeInt(mSelected ? 1 : 0);
	}
	
	public static final Parcelable.Creator<InputModeItem> CREATOR = new Parcelable.Creator<InputModeItem>() {
		public InputModeItem createFromParcel(Parcel in) { return new InputModeItem(in); }
		public InputModeItem[] newArray(int size) { return new InputModeItem[size]; }
	};
}
