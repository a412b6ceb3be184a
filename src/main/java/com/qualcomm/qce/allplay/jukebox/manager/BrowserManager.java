package com.qualcomm.qce.allplay.jukebox.manager;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.model.AbsSearchCategory;
import com.qualcomm.qce.allplay.jukebox.model.AbsSearchRequest;
import com.qualcomm.qce.allplay.jukebox.model.Category;
import com.qualcomm.qce.allplay.jukebox.model.ContentListItem;
import com.qualcomm.qce.allplay.jukebox.model.IContentAction;
import com.qualcomm.qce.allplay.jukebox.model.IContentModel;
import com.qualcomm.qce.allplay.jukebox.model.Item;
import com.qualcomm.qce.allplay.jukebox.model.LocalMediaSearchRequest;
import com.qualcomm.qce.allplay.jukebox.model.LocalSearchCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.ServicesRequest;
import com.qualcomm.qce.allplay.jukebox.provider.IContentProvider;
import com.qualcomm.qce.allplay.jukebox.provider.OrbjetProvider;
import com.qualcomm.qce.allplay.jukebox.xmlparser.CategoriesParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 
 * BrowserManager is a singleton that help's navigating beyond on the menu &
 * searches.
 * 
 */
public class BrowserManager {

	private static final String TAG = "BrowserManager";

	public static final String EXTRA_DATA_ITEM = "dataitem.extra";

	/**
	 * Unique instance of this singleton manager.
	 */
	private static BrowserManager sInstance = null;

	/**
	 * contains the menu.
	 */
	public Category menu;

	private IContentProvider mContentProvider;

	private OrbjetProvider mOrbjetProvider;

	/**
	 * Set when the current search is cancelled.
	 */
	private boolean mSearchCanceled;

	/**
	 * Android context.
	 */
	private Context mContext = null;

	private boolean mHasToBeRefreshed = false;

	private boolean mMenuSwitch = false;

	private boolean mIsHome = false;

	/**
	 * Returns singleton instance.
	 * 
	 * @return BrowserManager unique instance.
	 */
	public static BrowserManager getInstance() {
		// Locking on the class makes sure that only one instance is created when several threads
		// call this at the same time.
		synchronized (BrowserManager.class) {
			if (sInstance == null) {
				sInstance = new BrowserManager();
			}
			return sInstance;
		}
	}

	/**
	 * Constructor.
	 */
	private BrowserManager() {
	}

	/**
	 * Sets the content provider.
	 * 
	 * @param contentProvider
	 *            the provider.
	 */
	public void setContentProvider(final IContentProvider contentProvider) {
		mContentProvider = contentProvider;
	}

	/**
	 * Cancels current search.
	 */
	public void cancelSearch() {
		mSearchCanceled = true;
	}

	/**
	 * Sets the given status to refresh predicate.
	 * @param toRefresh
	 */
	public void setToRefresh(final boolean toRefresh) {
		mHasToBeRefreshed = toRefresh;
	}
	
	/**
	 * Says us if we need to refresh the current menu.
	 * @return a boolean.
	 */
	public boolean needRefresh() {
		return mHasToBeRefreshed;
	}

	/**
	 * Sets whether a menu switch is needed.
	 * @param menuSwitch the new status.
	 */
	public void setMenuSwitch(final boolean menuSwitch) {
		mMenuSwitch = menuSwitch;
	}
	
	/**
	 * Says if a menu switch is needed.
	 * @return a boolean.
	 */
	public boolean needMenuSwitch() {
		return mMenuSwitch;
	}

	/**
	 * Allows us to know if we are in a standard menu or in "home" menu.
	 * @param home : Home mode or not.
	 */
	public void setIsHome(final boolean home) {
		mIsHome = home;
	}

	/**
	 * Gets search results for current IContentAction request.
	 * 
	 * @param context
	 * 			android context.
	 * @param contentAction
	 *            the search action.
	 * @return an IContentModel.
	 * @throws ContentProviderException
	 *             thrown to mark an error while searching.
	 */
	public IContentModel getContent(final Context context, final IContentAction contentAction)
	throws ContentProviderException {
		Log.v(TAG, "search(final IContentAction contentAction)");
		return this.getContent(context, contentAction, null);
	}

	/**
	 * Gets search results for current IContentAction request.
	 * 
	 * @param context
	 *            android context
	 * @param contentAction
	 *            the search action.
	 * @param listToAppend
	 *            contains a list to append. can be null
	 * @return an IContentModel.
	 * @throws ContentProviderException
	 *             thrown to mark an error while searching.
	 */
	public IContentModel getContent(final Context context, final IContentAction contentAction,
			final IContentModel listToAppend) throws ContentProviderException {
		Log.v(TAG, "search(final IContentAction contentAction, final IContentModel listToAppend)");

		IContentModel searchResult = null;
		
		// Requires setContentProvider to have been called before, or this throws
		// NullPointerException. The same holds for searchCategory, getSpecialServices and the
		// isBrowsing/reset methods.
		searchResult = mContentProvider.getContent(context, contentAction, listToAppend);

		return searchResult;
	}

	/**
	 * Searches for sub category into category by calling DLNA server or local or orbjets search
	 * if category represents a server or a source or orbjets service.
	 * 
	 * @param context
	 *            Android Context reference
	 * @param category
	 *            the category to search into. (contiendra toutes les infos
	 *            nécessaires au bon passage de chaque type de provider, local,
	 *            dlna ou orbjet)
	 * @param keywords
	 *            the keywords to search.
	 * 
	 * @return the resulting IContentModel, or null if the search was cancelled.
	 * 
	 * @throws ContentProviderException
	 *             an error occurs.
	 */
	public IContentModel searchCategory(final Context context, final IContentModel category, final String keywords)
	throws ContentProviderException {
		Log.v(TAG, "searchCategory(final IContentModel category)");
		// The flag is reset before the call, so a cancelSearch made while the provider call runs
		// makes this return null even when the provider gave back results. The field is not
		// volatile, so a cancel from another thread may not be seen.
		mSearchCanceled = false;
		IContentModel newModel = mContentProvider.searchCategory(context, category, keywords);

		if (mSearchCanceled) {
			newModel = null;
		}

		return newModel;
	}

	/**
	 * Sets the Android context.
	 * 
	 * @param context
	 *            Android Context
	 */
	public void setContext(final Context context) {
		mContext = context;
	}

	/**
	 * Retrieves categories structure from xml raw resource file.
	 * 
	 * @throws Resources.NotFoundException
	 *             if raw resource is not finded.
	 * 
	 * @throws SAXException
	 *             thrown by SAX Parser
	 * 
	 * @throws IOException
	 *             unable to read.
	 * 
	 * @throws ParserConfigurationException
	 *             invalid parser configuration.
	 */
	public void findCategories() throws Resources.NotFoundException, ParserConfigurationException, SAXException, IOException {
		Log.v(TAG, "findCategories()");
		final CategoriesParser parser = new CategoriesParser();
		// Requires setContext to have been called before, or this throws NullPointerException. The
		// parsed tree replaces the whole menu, which drops any orbjets merged earlier and any TV
		// or webcam removals.
		this.menu = parser.parse(mContext.getResources().openRawResource(R.raw.categories));
	}

	/**
	 * Public API for opening file res/raw/categories.xml and create the basics
	 * categories.
	 * 
	 */
	public void getCategories() {
		Log.v(TAG, "getCategories()");
		try {
			// Parse failures are only logged, so menu keeps its previous value, which may be null.
			this.findCategories();
		} catch (final Resources.NotFoundException e) {
			Log.e(TAG, "findCategories() NotFoundException " + e);
		} catch (final ParserConfigurationException e) {
			Log.e(TAG, "findCategories() ParserConfigurationException " + e);
		} catch (final SAXException e) {
			Log.e(TAG, "findCategories() SAXException " + e);
		} catch (final IOException e) {
			Log.e(TAG, "findCategories() IOException " + e);
		}
	}

	/**
	 * gets orbjets services list and merges it to menu categories.
	 * @return boolean.
	 */
	public boolean getSpecialServices() {
		final ServicesRequest req = new ServicesRequest("audio,video,photo");
		IContentModel result = null;
		// Up to 7 attempts, 2 seconds apart, so a provider that keeps failing blocks the caller
		// for about 14 seconds. This must not run on the UI thread.
		int tries = 7;
		while(tries > 0) {
			try {
				result = mContentProvider.getSpecialServices(req);
			} catch (final ContentProviderException e) {
				Log.e(TAG, "Couldnt retrived special services", e);
				result = null;
			}
			
			// Both an exception and a null result count as a failed attempt. An interrupt only
			// cuts the current sleep short and does not end the loop.
			if(result == null) {
				
				tries--;
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			//Merge orbjet services into menu
			this.mergeMenuAndOrbjets(result);
			break; 
		}
		
		
		// Returns true only when a non-null result was merged into the menu.
		return (result != null);
			
	}
	
	/**
	 * Removes the TV tuner and webcam categories from the menu when they are not available.
	 * @param tvExist whether a TV tuner is available.
	 * @param webcamExist whether a webcam is available.
	 */
	public void mergeTvAndWebcam(final boolean tvExist, final boolean webcamExist) {
		
		// Must run after the menu has been loaded. With a null menu the removal is a no-op.
		if(!tvExist) {
			removeCategoryWithId("/video/tvTuners", this.menu);
		}
		
		if(!webcamExist) {
			removeCategoryWithId("/video/webcams", this.menu);
		}
	}
	
	/**
	 * Merge orbjet services into menu.
	 * @param orbjets
	 * 				the orbjet services list
	 */
	private void mergeMenuAndOrbjets(final IContentModel orbjets) {
		Log.v(TAG, "mergeMenuAndOrbjets(final List<OrbjetCategory> orbjets)");

		if ((orbjets != null) && (orbjets instanceof Category)) {

			final List < ContentListItem > orbjetsList = ((Category) orbjets).getCategories();

			final Category othersCategory = this.getCategoryWithId("/others");

			final Iterator< ContentListItem > it = orbjetsList.iterator();
			while (it.hasNext()) {
				final ContentListItem subCat = it.next();
				if (!(subCat instanceof OrbjetCategory)) continue;
				final OrbjetCategory childCategory = (OrbjetCategory) subCat;
				// A service whose parent menu id is unknown falls back to "/others". If "/others"
				// is missing too, the service is dropped.
				Category parentCategory = this.getCategoryWithId(childCategory.getParentMenu());
				if (parentCategory == null) {
					parentCategory = othersCategory;
				}

				if (parentCategory != null) {

					//skip the service if it is already present in the menu
					List<ContentListItem> parentCategCategories = parentCategory.getCategories();
					if (parentCategCategories == null) {
						parentCategCategories = new ArrayList <ContentListItem>();
						parentCategory.setCategories(parentCategCategories);
					}
					boolean bAdd = true;
					int iInsertAt = 0;
					boolean bFoundPreviousItem = false;
					for (Iterator<ContentListItem> itSub = parentCategCategories.iterator(); itSub.hasNext();) {
						ContentListItem itemSub = itSub.next();
						// An orbjet already in this parent with the same id stops the scan, so
						// repeated calls to getSpecialServices never add duplicates. A match can
						// come after the insertion point has been counted.
						if (itemSub instanceof OrbjetCategory && (childCategory.getId().equals(((OrbjetCategory)itemSub).getId()))) {
							bAdd = false;
							break;
						}
						// Counts leading siblings whose title differs from the previous-item
						// title, until the first match, a sibling with no title, or no previous
						// title at all. With siblings A, B, C and previous item B, the count stops
						// at 1 (index of B). When getPreviousItemInList is null, the first sibling
						// already sets bFoundPreviousItem.
						if (!bFoundPreviousItem && childCategory.getPreviousItemInList() != null && itemSub.getTitle() != null
								&& !childCategory.getPreviousItemInList().equals(itemSub.getTitle())) {
							iInsertAt++;
						} else {
							bFoundPreviousItem = true;
						}
 					}
					if (bAdd == true) {
						// No sibling matched the previous-item title, so the service is appended
						// at the end. This also covers an empty parent list.
						if (bFoundPreviousItem == false) {
							parentCategory.getCategories().add(childCategory);
						} else {
							//insert after previous:
							parentCategory.getCategories().add(iInsertAt+1, childCategory);
						}
					}

				}
			}

			// The "/others" category is removed from the top level once the merge leaves it with
			// no children. The removal only looks in this.menu's direct children.
			if (othersCategory != null && !othersCategory.hasCategories()) {
				this.menu.getCategories().remove(othersCategory);
			}
		}
	}

	/**
	 * @param uniqueId the unique Id of the category to remove to an inCategory.
	 * @param inCategory the category to search into.
	 * @return <ul>
	 * 				<li><b>true</b> the category was found and removed</li>	
	 * 				<li><b>false</b> the category wasnt found</li>	
	 * 		   </ul>
	 */
	private boolean removeCategoryWithId(final String uniqueId, final Category inCategory) {
		boolean categoryRemoved = false;

		if ((inCategory != null) && (uniqueId != null)) {
			final List<ContentListItem> catList = inCategory.getCategories();
			if (catList != null) {
				for (int i = 0; i < catList.size(); i++) {
					final Category currentCategory = (Category) catList.get(i);

					final String currentCategoryId = currentCategory.getUniqueId();
					if (uniqueId.equals(currentCategoryId)) {
						catList.remove(currentCategory);
						categoryRemoved = true;
						break;

					} else if (uniqueId.startsWith(currentCategoryId)) {
						categoryRemoved = removeCategoryWithId(uniqueId, currentCategory);
						break;
					}

				}
			}
		}
		
		return categoryRemoved;
	}

	/**
	 * Searches for category that has the given unique Id.
	 * 
	 * @param uniqueId the id of the category
	 * 
	 * @return the category that has the given id or null.
	 */
	private Category getCategoryWithId(final String uniqueId) {
		Log.v(TAG, "getCategoryWithId(String uniqueId)");
		final Category c = searchCategoryWithId(uniqueId, this.menu);
		
		return c;
	}

	/**
	 * @param uniqueId the unique Id of the category to search into inCategory.
	 * @param inCategory the category where we search.
	 * @return inCategory the category that has unique Id uniqueId.
	 */
	private Category searchCategoryWithId(final String uniqueId, final Category inCategory) {
		Log.v(TAG, "searchCategoryWithId(String uniqueId, Category inCategory)");
		Category returnCategory = null;
		if ((inCategory != null) && (uniqueId != null)) {
			final String inCategoryId = inCategory.getUniqueId();

			if (uniqueId.equals(inCategoryId)) {
				returnCategory = inCategory;
				
			} else if (uniqueId.startsWith(inCategoryId)) {
				final List<ContentListItem> catList = inCategory.getCategories();
				
				if (catList != null) {
					for (int i = 0; i < catList.size(); i++) {
						final Category tmpCat = searchCategoryWithId(uniqueId, (Category) catList.get(i));
						
						if (tmpCat != null) {
							returnCategory = tmpCat;
							break;
						}
					}
				}
			}
		}
		
		
		return returnCategory;
	}

	/**
	 * Retrieves a IContentModel only if it was Category or requested at the 
	 * remote device (following the given IContentAction).
	 * 
	 * @param context
	 *            Android context
	 * @param contentModel
	 *            the model that contains the information
	 * @param action
	 *            the search action. may be null.
	 * 
	 * @return the filled IContentModel that contains the request
	 * @throws ContentProviderException
	 *             on error from result as exception
	 */
	public IContentModel getContentResultFromModel(final Context context, final IContentModel contentModel,
			final IContentAction action) throws ContentProviderException {
		Log.v(TAG, "getContentResultFromModel(IContentModel contentModel)");
		IContentModel requestResult = null;

		// A non-null action always takes precedence. The model is returned as-is only when there
		// is no action and it is a Category.
		if (action != null) {
			requestResult = this.getContent(context, action);
		} else if (contentModel instanceof Category) {

			requestResult = contentModel;
		} else {

			throw new ContentProviderException("Bad IContentModel request");
		}

		return requestResult;
	}

	/**
	 * Builds the IContentAction to send depending on the given IContentModel.
	 * @param contentModel
	 *            the model to take in order to construct the action.
	 * @param userServicesIds
	 *            the user's services Ids.
	 * @param start
	 *            is the index of the content to ask for.
	 * @return the built IContentAction.
	 * @throws ContentProviderException
	 *             an error occurs.
	 */
	public IContentAction buildRequest(final IContentModel contentModel, final String userServicesIds, final int start)
	throws ContentProviderException {
		Log.v(TAG, "buildRequest(final IContentModel contentModel, final String userServicesIds)");
		IContentAction contentAction = null;

		if (contentModel != null) {
			// Only leaf search categories (those with no sub-categories) produce a request. A
			// category with children, an Item, or a null model gives a null action, and the caller
			// is expected to show the model itself.
			if ((contentModel instanceof AbsSearchCategory)
					&& !((AbsSearchCategory) contentModel).hasCategories()) {

				final AbsSearchRequest absRequest = ((AbsSearchCategory) contentModel).getRequest();

				// The request object is owned by the category and is changed in place, so every
				// caller building from the same model shares the last start index set.
				absRequest.setStart(start);

				contentAction = absRequest;
			} else if ((contentModel instanceof LocalSearchCategory)
					&& !((LocalSearchCategory) contentModel).hasCategories()) {
				
				final LocalMediaSearchRequest request = ((LocalSearchCategory) contentModel).getRequest();
				request.setStart(start);
				contentAction = request;
			} else if (contentModel instanceof Item) {

				final Item item = (Item) contentModel;
			}
		}

		return contentAction;
	}
	
    public boolean isBrowsingLocalContent() { return mContentProvider.isBrowsingLocalContent(); }

    public void resetIsBrowsingLocalContent() { mContentProvider.resetIsBrowsingLocalContent(); }

    public boolean isBrowsingRemoteContent() { return mContentProvider.isBrowsingRemoteContent(); }

    public void resetIsBrowsingRemoteContent() { mContentProvider.resetIsBrowsingRemoteContent(); }

    public boolean isBrowsingOrbjetContent() { return mContentProvider.isBrowsingOrbjetContent(); }

    public void resetIsBrowsingOrbjetContent() { mContentProvider.resetIsBrowsingOrbjetContent(); }

    public boolean isHome() {
		return mIsHome;
	}
	
}
