package com.jalrevik.upnp.didl;

/**
 * A DIDL-Lite container; childCount is the only field it adds.
 */
public class Container extends DIDLObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The childCount attribute; 0 when the DIDL did not give one.
	 */
	int childCount;

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}
}
