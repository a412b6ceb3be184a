package com.qualcomm.qce.allplay.jukebox.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the items of a content stream; the list stays null until the first item is added or a list
 * is set.
 */
public class OrbjetContentStream extends OrbjetContent {

	private static final long serialVersionUID = 2546989499909062717L;
	private ArrayList<ContentListItem> mItems;

	/**
	 * @return the items
	 */
	public List<ContentListItem> getItems() {
		return mItems;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setItems(ArrayList<ContentListItem> items) {
		mItems = items;
	}

	/**
	 * Used to populate the list of items attribute
	 * 
	 * @param item
	 */
	public void addItem(ContentListItem item) {
		// Created lazily, so getItems returns null for a stream that never received an item.
		if (mItems == null) {
			mItems = new ArrayList<ContentListItem>();
		}
		mItems.add(item);
	}
}
