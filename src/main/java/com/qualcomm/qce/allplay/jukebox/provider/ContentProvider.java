package com.qualcomm.qce.allplay.jukebox.provider;

import android.content.Context;
import android.util.Log;

import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.model.ContentList;
import com.qualcomm.qce.allplay.jukebox.model.ContentListItem;
import com.qualcomm.qce.allplay.jukebox.model.DataList;
import com.qualcomm.qce.allplay.jukebox.model.IContentAction;
import com.qualcomm.qce.allplay.jukebox.model.IContentModel;
import com.qualcomm.qce.allplay.jukebox.model.InputModeSearchRequest;
import com.qualcomm.qce.allplay.jukebox.model.LocalMediaSearchRequest;
import com.qualcomm.qce.allplay.jukebox.model.LocalSearchCategory;
import com.qualcomm.qce.allplay.jukebox.model.MediaGroup;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentRequest;
import com.qualcomm.qce.allplay.jukebox.model.PlaylistSearchRequest;
import com.qualcomm.qce.allplay.jukebox.model.SearchCategory;
import com.qualcomm.qce.allplay.jukebox.model.ServicesRequest;
import com.qualcomm.qce.allplay.jukebox.model.UserServicesUpdateRequest;
import com.qualcomm.qce.allplay.jukebox.upnp.IUPnPProvider;
import com.qualcomm.qce.allplay.jukebox.upnp.UPnPMediaSearchRequest;
import com.qualcomm.qce.allplay.jukebox.upnp.UPnPSearchCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The content provider interface returns content models. The content models can
 * then be used to create UI cards for the the player.
 */

public class ContentProvider implements IContentProvider {
	/**
	 * Eagerly created singleton; the providers are injected later through the setters and are null
	 * until set.
	 */
	private static final String TAG = "ContentProvider";

	private static ContentProvider instance = new ContentProvider();
	private IUPnPProvider upnpProvider;

	/**
	 * Gets an instance of the content provider. Used as a singleton.
	 * 
	 * @return - an instance of a content provider
	 */
	public static ContentProvider getInstance() {
		Log.v(TAG, "getInstance()");
		return instance;
	}

	// providers
	private IOrbjetProvider mOrbjetProvider;
	private ILocalProvider mLocalProvider;
	private IPlaylistProvider mPlaylistProvider;
	private IInputModeProvider mInputModeProvider;

	// status flags
	public boolean mIsBrowsingLocalContent = false;
	public boolean mIsBrowsingRemoteContent = false;
	public boolean mIsBrowsingOrbjetContent = false;

	/**
	 * Sets the orbjetProvider
	 * 
	 * @param orbjetProvider
	 */
	public void setOrbjetProvider(IOrbjetProvider orbjetProvider) {
		Log.v(TAG, "setOrbjetProvider(final OrbjetProvider orbjetProvider)");
		mOrbjetProvider = orbjetProvider;
	}

	/**
	 * Sets the local provider
	 * 
	 * @param localProvider
	 */
	public void setLocalProvider(ILocalProvider localProvider) {
		Log.v(TAG,
				"setLocalProvider(final ILocalProvider localProvider)");
		mLocalProvider = localProvider;
	}

	/**
	 * sets the playlist provider
	 * 
	 * @param playlistProvider
	 *            - the playlist provider
	 */
	public void setPlaylistProvider(IPlaylistProvider playlistProvider) {
		mPlaylistProvider = playlistProvider;
	}

	/**
	 * sets the upnp provider
	 * 
	 * @param provider
	 *            - the upnp provider
	 */
	public void setUPnPProvider(IUPnPProvider provider) {
		Log.v(TAG, "setUPnPProvider(IUPnPProvider upnpProvider)");
		this.upnpProvider = provider;
	}

	public void setInputModeProvider(IInputModeProvider provider) {
		mInputModeProvider = provider;
	}

	/**
	 * Returns a content list based on the passed action, delegating to the
	 * provider that handles the action's type.
	 * 
	 * @param contentAction
	 *            - the action being requested
	 * @param listToAppendTo
	 *            - the list to append the new content to
	 * @return - the contentModel containing the new content, or null if no
	 *         provider handles the action
	 * @throws ContentProviderException
	 */
	public IContentModel getContent(final Context context,
			final IContentAction contentAction,
			final IContentModel listToAppendTo) throws ContentProviderException {
		// Only one provider handles a given action; unmatched types return null without touching
		// the flags.
		Log.v(TAG,
				"search(final IContentAction contentAction, final IContentModel listToAppend)");
		IContentModel contentModel = null;

		if (contentAction instanceof LocalMediaSearchRequest) {
			mIsBrowsingLocalContent = true;
			mIsBrowsingRemoteContent = false;
			mIsBrowsingOrbjetContent = false;
			// Throws NullPointerException if the matching provider has not been injected yet.
			contentModel = mLocalProvider.getContent(context, contentAction,
					listToAppendTo);
			contentModel = addExtraRowsIfNeeded(contentModel);
		} else if (contentAction instanceof UPnPMediaSearchRequest) {
			// UPnP browsing clears the remote flag here, while searchContent for the same type
			// sets it.
			mIsBrowsingLocalContent = false;
			mIsBrowsingRemoteContent = false;
			mIsBrowsingOrbjetContent = false;
			contentModel = upnpProvider.getContent(context, contentAction,
					listToAppendTo);
			contentModel = addExtraRowsIfNeeded(contentModel);
		} else if (contentAction instanceof InputModeSearchRequest) {
			mIsBrowsingLocalContent = false;
			mIsBrowsingRemoteContent = false;
			mIsBrowsingOrbjetContent = false;
			contentModel = mInputModeProvider.getContent(context, contentAction,
					listToAppendTo);
			contentModel = addExtraRowsIfNeeded(contentModel);
		} else if ((contentAction instanceof OrbjetContentRequest)
				|| (contentAction instanceof ServicesRequest)) {
			mIsBrowsingLocalContent = false;
			mIsBrowsingRemoteContent = false;
			// A ServicesRequest goes to the Orbjet provider but leaves the Orbjet flag false,
			// unlike in searchContent.
			mIsBrowsingOrbjetContent = (contentAction instanceof OrbjetContentRequest);
			// Orbjet results skip addExtraRowsIfNeeded, unlike every other provider.
			contentModel = mOrbjetProvider.getContent(context, contentAction,
					listToAppendTo);
		} else if (contentAction instanceof PlaylistSearchRequest) {
			// Playlists count as local content for the browsing flags.
			mIsBrowsingLocalContent = true;
			mIsBrowsingRemoteContent = false;
			mIsBrowsingOrbjetContent = false;
			contentModel = mPlaylistProvider.getContent(context, contentAction,
					listToAppendTo);
			contentModel = addExtraRowsIfNeeded(contentModel);
		}
		return contentModel;
	}
	
	/**
	 * Checks whether a content list has items but no groups. No extra rows
	 * are added at present; the model is returned unchanged.
	 * 
	 * @param contentModel The current content model
	 * @return The same content model
	 */
	private IContentModel addExtraRowsIfNeeded(IContentModel contentModel) {
		if (contentModel instanceof ContentList) {
			DataList dataList = ((ContentList)contentModel).getDataList();
			List<MediaGroup> groups = dataList.getGroups();
			List<ContentListItem> items = dataList.getItems();
			// The branch is empty, so the model is always returned unchanged.
			if(groups.isEmpty() && (!items.isEmpty())) {
			}
		}
		return contentModel;
	}


	/**
	 * Searches based on a category obj
	 * 
	 * gets a content model from a category item used to filla row
	 * 
	 * @param category
	 *            - the category to get content for
	 * @param newQuery
	 *            - the search text
	 * @return - the content model, or null for an unknown category type
	 * @throws ContentProviderException
	 */
	public IContentModel searchCategory(final Context context,
			final IContentModel category, final String newQuery)
			throws ContentProviderException {
		Log.v(TAG, "searchCategory(final IContentModel category)");
		IContentModel contentModel = null;

		// The order of the instanceof checks matters only if these category types are related by
		// inheritance.
		if (category instanceof OrbjetCategory) {
			// used for search
			mIsBrowsingLocalContent = false;
			mIsBrowsingRemoteContent = false;
			mIsBrowsingOrbjetContent = true;
			OrbjetCategory c = (OrbjetCategory) category;
			// A fresh request is built from the category's id and search URL instead of reusing a
			// stored request.
			OrbjetContentRequest newRequest = new OrbjetContentRequest(
					c.getId(), c.getSearchUrl());
			// searchContent sets the flags again from the request type, overriding the ones just
			// set here.
			contentModel = searchContent(context, newRequest, newQuery);
		} else if (category instanceof SearchCategory) {
			Log.d(TAG, "Searching Search catagory");
			mIsBrowsingLocalContent = false;
			mIsBrowsingRemoteContent = true;
			mIsBrowsingOrbjetContent = false;
			SearchCategory c = (SearchCategory) category;
			contentModel = searchContent(context, c.getRequest(), newQuery);
		} else if (category instanceof LocalSearchCategory) {
			Log.d(TAG, "Searching Search catagory");
			mIsBrowsingLocalContent = true;
			mIsBrowsingRemoteContent = false;
			mIsBrowsingOrbjetContent = false;
			LocalSearchCategory c = (LocalSearchCategory) category;
			contentModel = searchContent(context, c.getRequest(), newQuery);
		} else if (category instanceof UPnPSearchCategory) {
			Log.d(TAG, "Searching UPnP Search category");
			mIsBrowsingLocalContent = false;
			mIsBrowsingRemoteContent = true;
			mIsBrowsingOrbjetContent = false;
			UPnPSearchCategory c = (UPnPSearchCategory) category;
			contentModel = searchContent(context, c.getRequest(), newQuery);
		}
		return contentModel;
	}

	/**
	 * Used to perform a search on the content, delegating to the provider
	 * that handles the action's type.
	 * 
	 * @param contentActionIn
	 *            - the action to search on
	 * @param newQuery
	 *            - the search text
	 * @return - the content model, or null if no provider handles the action
	 */
	public IContentModel searchContent(final Context context,
			final IContentAction contentActionIn,
			final String newQuery) throws ContentProviderException {
		Log.v(TAG,
				"search(final IContentAction contentAction, final IContentModel listToAppend)");
		IContentModel contentModel = null;
		// Input mode and playlist requests have no branch here, so searching them returns null.
		IContentAction contentAction = contentActionIn;

		if (contentAction instanceof LocalMediaSearchRequest) {
			mIsBrowsingLocalContent = true;
			mIsBrowsingRemoteContent = false;
			mIsBrowsingOrbjetContent = false;
			contentModel = mLocalProvider.searchContent(context,
					contentAction, newQuery);
		} else if (contentAction instanceof UPnPMediaSearchRequest) {
			mIsBrowsingLocalContent = false;
			mIsBrowsingRemoteContent = true;
			mIsBrowsingOrbjetContent = false;
			contentModel = upnpProvider.searchContent(context,
					contentAction, newQuery);
		} else if ((contentAction instanceof OrbjetContentRequest)
				|| (contentAction instanceof ServicesRequest)) {
			mIsBrowsingLocalContent = false;
			mIsBrowsingRemoteContent = false;
			mIsBrowsingOrbjetContent = true;
			contentModel = mOrbjetProvider.searchContent(context,
					contentAction, newQuery);
		}
		return contentModel;
	}

	public IContentModel getSpecialServices(final ServicesRequest request)
			throws ContentProviderException {
		Log.v(TAG, "getSpecialServices()");
		// Throws NullPointerException if no Orbjet provider has been set.
		return mOrbjetProvider.getSpecialServices(request);
	}

	public void updateUserServices(UserServicesUpdateRequest contentAction)
			throws ContentProviderException {
		Log.v(TAG,
				"updateUserServices(final UserServicesUpdateRequest contentAction)");
		mOrbjetProvider.updateUserServices(contentAction);
	}

	public List<MediaItem> registerStream(
			Object[] itemIds, Object[] urns, int startPosition)
			throws ContentProviderException {
		// Always returns a new empty list whatever the arguments.
		return new ArrayList<MediaItem>();
	}

	public boolean isBrowsingLocalContent() {
		return mIsBrowsingLocalContent;
	}

	public void resetIsBrowsingRemoteContent() {
		mIsBrowsingRemoteContent = false;
	}

	public boolean isBrowsingRemoteContent() {
		return mIsBrowsingRemoteContent;
	}

	public void resetIsBrowsingLocalContent() {
		mIsBrowsingLocalContent = false;
	}

	@Override
	public boolean isBrowsingOrbjetContent() {
		return mIsBrowsingOrbjetContent;
	}

	@Override
	public void resetIsBrowsingOrbjetContent() {
		mIsBrowsingOrbjetContent = false;
	}

}
