/*
 * Serves service listings through one shared instance. getContent picks the user-services lookup
 * or the available-services lookup by the request's runtime type. getUserAndAvailableServices runs
 * both lookups in turn and joins their categories into one Category. Two private helpers build a
 * search request by adding a q parameter to a request's URL, and parse an XML string into an
 * OrbjetCategory.
 */
package com.qualcomm.qce.allplay.jukebox.provider;

import android.content.Context;
import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.model.AvailableServicesRequest;
import com.qualcomm.qce.allplay.jukebox.model.Category;
import com.qualcomm.qce.allplay.jukebox.model.ContentListItem;
import com.qualcomm.qce.allplay.jukebox.model.IContentAction;
import com.qualcomm.qce.allplay.jukebox.model.IContentModel;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentRequest;
import com.qualcomm.qce.allplay.jukebox.model.ServicesRequest;
import com.qualcomm.qce.allplay.jukebox.model.UserServicesRequest;
import com.qualcomm.qce.allplay.jukebox.model.UserServicesUpdateRequest;
import com.qualcomm.qce.allplay.jukebox.xmlparser.OrbjetCategoryParser;

import java.util.ArrayList;
import java.util.List;

public class OrbjetProvider implements IOrbjetProvider {

	private static final String TAG = "OrbjetProvider";
	
	/**
	 * Built when the class loads, so getInstance needs no lock and every caller shares this
	 * object; the private constructor stops other code from making more.
	 */
	private static OrbjetProvider instance = new OrbjetProvider();
	
	private ContentModelFactory contentModelFactory;

	private OrbjetProvider() {
		
	}
	
	public static OrbjetProvider getInstance() {
		Log.v(TAG, "getInstance()");
		return instance;
	}
	
	public void setContentModelFactory(final ContentModelFactory contentModelFactory) {
		Log.v(TAG, "setContentModelFactory(final ContentModelFactory contentModelFactory)");
		this.contentModelFactory = contentModelFactory;
	}

	@Override
	public IContentModel getSpecialServices(final ServicesRequest contentAction) throws ContentProviderException {
		Log.v(TAG, "getSpecialServices(SpecialServicesRequest contentAction)");
		
		return null;
	}
	
	/**
	 * Both lookups get wrappers around the same incoming request. User services run first, so
	 * their categories lead the joined list.
	 */
	@Override
	public IContentModel getUserAndAvailableServices(final ServicesRequest contentAction) throws ContentProviderException {
		
		// Starts empty so that a null user-services result still leaves a list to append to.
		List<ContentListItem> list = new ArrayList<ContentListItem>();
		
		UserServicesRequest mycastServices = new UserServicesRequest(contentAction);
		// The cast assumes the lookup returns a Category; any other model type throws
		// ClassCastException here.
		Category model = (Category) getUserServices(mycastServices);
		
		if (model != null) {
			// Takes the user model's own list object, so the appends below go into that list.
			list = model.getCategories();
		}
		
		AvailableServicesRequest availableServices = new AvailableServicesRequest(contentAction);
		// model now holds the available-services result, and that object is what gets returned.
		model = (Category) getAvailableServices(availableServices);
		
		if (model != null) {
			list.addAll(model.getCategories());
			// The joined list goes into the available-services Category; for example, user
			// categories [A, B] and available [C] give [A, B, C]. If this lookup yields null, the
			// user categories are dropped and null is returned.
			model.setCategories(list);
		}
		
		return model;
	}
	
	@Override
	public IContentModel getUserServices(final UserServicesRequest contentAction) throws ContentProviderException {
		Log.v(TAG, "getUserServices(UserServicesRequest contentAction)");
		return null;
	}
	
	@Override
	public String getUserServicesIds(final String type) throws Exception {
		Log.v(TAG, "getUserServicesIds(final String type)");
		
		return null;
	}
	
	@Override
	public IContentModel getAvailableServices(final AvailableServicesRequest contentAction) throws ContentProviderException {
		Log.v(TAG, "getAvailableServices(AvailableServicesRequest contentAction)");
		
		return null;
	}

	@Override
	public void updateUserServices(final UserServicesUpdateRequest contentAction) throws ContentProviderException {
		Log.v(TAG, "updateUserServices(UserServicesUpdateRequest contentAction)");
	}
	
	/**
	 * Makes a new parser on each call, so no parser object is shared between parses.
	 */
	private OrbjetCategory parseXmlOrbjet(final String xmlString) {
		Log.v(TAG, "parseXmlOrbjet(String xmlString)");
		
		OrbjetCategoryParser parser = new OrbjetCategoryParser();
		return parser.parse(xmlString);		
	}
	
	@Override
	public void addToUserServicesAndRedirect(String id) {
	}
	
	/**
	 * Dispatches on the runtime type of contentAction; any other action type, null included, gives
	 * null.
	 */
	@Override
	public IContentModel getContent(final android.content.Context context, final IContentAction contentAction, IContentModel listToAppend) throws ContentProviderException {
		Log.v(TAG, "getContent(final IContentAction contentAction)");
		
		IContentModel contentModel = null;
		
		if (contentAction instanceof UserServicesRequest) {
			contentModel = getUserServices((UserServicesRequest)contentAction);
		} else if (contentAction instanceof AvailableServicesRequest) {
			contentModel = getAvailableServices((AvailableServicesRequest)contentAction);
		}
		return contentModel;
	}
	
	@Override
	public IContentModel searchContent(final android.content.Context context, final IContentAction contentAction, final String searchQuery) throws ContentProviderException {
		Log.v(TAG, "searchContent(final IContentAction contentAction, final String searchQuery)");

		if (contentAction instanceof OrbjetContentRequest) {
			OrbjetContentRequest request = (OrbjetContentRequest) contentAction;
		}
		return null;
	}
	
	/**
	 * Sets the URL on the object newInstance returns rather than on the passed request; for
	 * example, a URL ending in /services with the text rock gives /services?q=rock.
	 */
	private OrbjetContentRequest getOrbjetSearchRequest(final OrbjetContentRequest request, final String searchText) {
		Log.v(TAG, "getOrbjetSearchRequest(final OrbjetContentRequest request, final String searchText)");
		final OrbjetContentRequest newRequest = OrbjetContentRequest.newInstance(request);
		newRequest.setUrl(newRequest.getUrl() + "?q=" + searchText);
		return newRequest;
	}
}
