package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Orbjet Section
 */
public class OrbjetListSection extends ContentListItem {

	private static final long serialVersionUID = 54541853525298844L;

	/**
	 * Needed besides the private parcel constructor so the section can be built directly.
	 */
	public OrbjetListSection() {
	}

	/** Use for Parcelable **/
	public static final Parcelable.Creator<OrbjetListSection> CREATOR = new Parcelable.Creator<OrbjetListSection>() {
		public OrbjetListSection createFromParcel(
				Parcel in) {
			return new OrbjetListSection(in);
		}

		public OrbjetListSection[] newArray(int size) {
			return new OrbjetListSection[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only the title travels in the parcel; any other field inherited from ContentListItem is lost
	 * on the way through.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// Write the variables to the stream (The order is important so don't
		// change it!)
		dest.writeString(this.mTitle);
	}

	/**
	 * Must read exactly what writeToParcel writes, in the same order.
	 */
	private OrbjetListSection(Parcel in) {
		this.mTitle = in.readString();
	}
}
