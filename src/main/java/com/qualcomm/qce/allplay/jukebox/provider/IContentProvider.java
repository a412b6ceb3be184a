package com.qualcomm.qce.allplay.jukebox.provider;

import android.content.Context;

import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.model.IContentAction;
import com.qualcomm.qce.allplay.jukebox.model.IContentModel;
import com.qualcomm.qce.allplay.jukebox.model.ServicesRequest;
import com.qualcomm.qce.allplay.jukebox.model.UserServicesUpdateRequest;

import java.util.List;

public interface IContentProvider {

	/**
	 * Fetches the special services list from the Orbjet provider.
	 */
	public IContentModel getSpecialServices(final ServicesRequest contentAction) throws ContentProviderException;

	public void updateUserServices(UserServicesUpdateRequest contentAction) throws ContentProviderException;

	/**
	 * Returns a content model based on the passed action
	 * 
	 * ContentAction is a type of request object that the user made. The
	 * contentModel is the object to append the new content to if it exists.
	 * 
	 * @param contentAction
	 *            - the request object
	 * @param listToAppendTo
	 *            - the current content model, or null if it doesn't exist
	 * @return - a content model that represents the proper data.
	 */
	public IContentModel getContent(Context context,
			final IContentAction contentAction, final IContentModel listToAppendTo)throws ContentProviderException;

	/**
	 * Registers item ids and URNs as a stream starting at startPosition and returns the resulting
	 * media items.
	 */
	public List<MediaItem> registerStream(final Object[] itemIds,
			final Object[] urns, int startPosition) throws ContentProviderException;
	
	/**
	 * Searches a category and returns the results
	 * 
	 * @param category The category to search for
	 * @param searchText The text to search for
	 * @return the content model with the search results
	 * @throws ContentProviderException 
	 */
	public IContentModel searchCategory(Context context,
			final IContentModel category, final String searchText) throws ContentProviderException;
	
	/**
	 * Each flag reports what the last dispatch browsed and stays set until a reset or the next
	 * request.
	 */
	public boolean isBrowsingLocalContent();
	public void resetIsBrowsingLocalContent();
	
	public boolean isBrowsingRemoteContent();
	public void resetIsBrowsingRemoteContent();
	
	public boolean isBrowsingOrbjetContent();
	public void resetIsBrowsingOrbjetContent();
	
}
