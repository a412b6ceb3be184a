package com.qualcomm.qce.allplay.jukebox.provider;

import android.content.Context;

import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.model.IContentAction;
import com.qualcomm.qce.allplay.jukebox.model.IContentModel;

/**
 * The content provider interface returns content models. The content models can then be used
 * to create UI cards for the the player.
 */

public interface IProvider {

	/**
	 * Returns a content model based on the passed action
	 * 
	 *        contentAction is a type of request object that the user made. The contentModel is the
	 *        object to append the new content to if it exists.
	 * 
	 * @param contentAction - the request object
	 * @param listToAppendTo - the current content model, or null if it doesn't exist
	 * @return - a content model that represents the proper data.
	 */
	public IContentModel getContent(Context context, final IContentAction contentAction,
			final IContentModel listToAppendTo) throws ContentProviderException;

	/**
	 * Searches with newQuery; implementations may return null when searching is not supported.
	 */
	public IContentModel searchContent(Context context, final IContentAction contentAction,
			final String newQuery) throws ContentProviderException;
}
