package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used to allow users to add additional orbjet services to the Orbjet List
 */
public class UserServicesUpdateRequest implements IContentAction {

	/**
	 * Shares its serialVersionUID value with ServicesRequest.
	 */
	private static final long serialVersionUID = 6778522217866605228L;

	private String mType;
	/**
	 * Final, so it is fixed at construction and by the parcel constructor only.
	 */
	private final String mOrbjetIds;

	/** Public constructor **/
	public UserServicesUpdateRequest(String type, String orbjetIds) {
		this.mType = type;
		this.mOrbjetIds = orbjetIds;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return mType;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.mType = type;
	}

	/**
	 * @return the orbjet ids
	 */
	public Object getOrbjetIds() {
		return mOrbjetIds;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<UserServicesUpdateRequest> CREATOR = new Parcelable.Creator<UserServicesUpdateRequest>() {
		public UserServicesUpdateRequest createFromParcel(
				Parcel in) {
			return new UserServicesUpdateRequest(in);
		}

		public UserServicesUpdateRequest[] newArray(
				int size) {
			return new UserServicesUpdateRequest[size];
		}
	};

	/**
	 * Type is written before the ids; the parcel constructor reads them back in that order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// Write the variables to the stream. The order is important!
		dest.writeString(this.mType);
		dest.writeString(this.mOrbjetIds);
	}

	/**
	 * Private construction for parcelable
	 * 
	 * @param in
	 */
	private UserServicesUpdateRequest(Parcel in) {
		this.mType = in.readString();
		this.mOrbjetIds = in.readString();
	}
}
