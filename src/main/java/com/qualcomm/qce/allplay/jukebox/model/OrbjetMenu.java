package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Orbjet Menu
 */
public class OrbjetMenu implements Serializable, Parcelable {

	private static final long serialVersionUID = -7114710584840987688L;
	private IOrbjetContent.OrbjetMenuType mType;
	private ArrayList<MenuOption> mOptions;

	/**
	 * Starts with a null type and null options.
	 */
	public OrbjetMenu() {
	}

	/**
	 * @return the type
	 */
	public IOrbjetContent.OrbjetMenuType getType() {
		return mType;
	}


	/**
	 * @param type to set
	 */
	public void setType(IOrbjetContent.OrbjetMenuType type) {
		this.mType = type;
	}

	/**
	 * Used to populate the list of options attribute
	 * 
	 * @param option
	 */
	public void addOption(MenuOption option) {
		// Created lazily, so getOptions returns null until an option is added or a list is set.
		if (mOptions == null) {
			mOptions = new ArrayList<MenuOption>();
		}
		mOptions.add(option);
	}

	/**
	 * @return the mOptions
	 */
	public ArrayList<MenuOption> getOptions() {
		return mOptions;
	}

	/**
	 * @param options
	 *            the options to set
	 */
	public void setOptions(ArrayList<MenuOption> options) {
		this.mOptions = options;
	}

	/** Use for Parcelable **/
	public static final Parcelable.Creator<OrbjetMenu> CREATOR = new Parcelable.Creator<OrbjetMenu>() {
		public OrbjetMenu createFromParcel(Parcel in) {
			return new OrbjetMenu(in);
		}

		public OrbjetMenu[] newArray(int size) {
			return new OrbjetMenu[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// Write the variables to the stream
		dest.writeString(mType == null ? null : mType.name());
		dest.writeList(mOptions);
	}

	private OrbjetMenu(Parcel in) {
		String v = in.readString();
		// A null string means the type was null when written; valueOf would throw on null.
		if ( v != null ) {
			mType = IOrbjetContent.OrbjetMenuType.valueOf(v);
		}
		// Read with this class's loader so the MenuOption entries written by writeList can be
		// rebuilt.
		mOptions = in.readArrayList(getClass().getClassLoader());
	}

}
