/*
 * A request that carries a type string and an optional services category. It can be copied and
 * sent through a Parcel.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Services request
 */
public class ServicesRequest implements IContentAction {
	
	private static final long serialVersionUID = 6778522217866605228L;
	
	protected String mType;
	/**
	 * May be null, as with the type-only constructor.
	 */
	protected OrbjetServicesCategory mCategory;

	public ServicesRequest() {
	}

	/** Public constructor **/
	public ServicesRequest(String type) {
		mType = type;
		mCategory = null;
	}


	/** Public constructor **/
	public ServicesRequest(OrbjetServicesCategory category, String type) {
		mType = type;
		mCategory = category;
	}
	
	/** Creates a copy constructor **/
	public ServicesRequest(ServicesRequest servicesRequest) {
		// The copy shares the same category object rather than duplicating it.
		mType = servicesRequest.mType;
		mCategory = servicesRequest.mCategory;
	}
	
	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	/**
	 * Exposed as the base Category type.
	 */
	public Category getCategory() {
		return mCategory;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ServicesRequest> CREATOR = new Parcelable.Creator<ServicesRequest>() {
		public ServicesRequest createFromParcel(
				Parcel in) {
			return new ServicesRequest(in);
		}

		public ServicesRequest[] newArray(
				int size) {
			return new ServicesRequest[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// Write the variables to the stream
		dest.writeString(this.mType);
		// A null category is written as a null marker, and readParcelable later returns null for
		// it.
		dest.writeParcelable(this.mCategory, 0);
	}

	private ServicesRequest(Parcel in) {
		this.mType = in.readString();
		// The cast requires the parcel to hold an OrbjetServicesCategory or null.
		this.mCategory = (OrbjetServicesCategory)in.readParcelable(getClass().getClassLoader());
	}

}
