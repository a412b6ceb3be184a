/*
 * A list entry for the play-all action whose title is the localized play-all label, followed by
 * the item count when the count is not negative. The title and count are written to and read back
 * from a Parcel together.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;

/**
 * Represents the play all button
 */
public class PlayAllItem extends ContentListItem {

	private static final long serialVersionUID = -7354012254517515650L;
	protected int mCount;
	
	/**
	 * Negative count value; setCount leaves any negative count, this one included, out of the
	 * title.
	 */
	public static final int HAVE_GROUP = -1;
	
	public PlayAllItem(int count) {
		setCount(count);
	}

	/**
	 * Sets the title and count
	 * @param count
	 */
	public void setCount(int count) {
		// Needs the application context to be available, so items built with a count can only be
		// made once it is. For example, count 12 gives the label followed by " (12)", while
		// HAVE_GROUP gives the bare label.
		String t = AllPlayApplication.getContext().getString(R.string.play_all);
		if (count >= 0) {
			t += " (" + Integer.toString(count) + ")"; 
		}
		this.mTitle = t;
		this.mCount = count;
	}
	
	/**
	 * Gets the count
	 */
	public int getCount() {
		return mCount;
	}
	
	/** Use for Parcelable **/
	public static final Parcelable.Creator<PlayAllItem> CREATOR = new Parcelable.Creator<PlayAllItem>() {
		public PlayAllItem createFromParcel(Parcel in) {
			return new PlayAllItem(in);
		}

		public PlayAllItem[] newArray(int size) {
			return new PlayAllItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg) {
		parcel.writeString(this.mTitle);
		parcel.writeInt(this.mCount);
	}

	/**
	 * Reads in the same order writeToParcel writes; the stored title is used as is rather than
	 * rebuilt through setCount.
	 */
	protected PlayAllItem(Parcel in) {
		this.mTitle = in.readString();
		this.mCount = in.readInt();
	}
}
