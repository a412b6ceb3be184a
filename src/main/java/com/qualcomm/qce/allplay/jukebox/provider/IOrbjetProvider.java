/*
 * Service-listing operations that an orbjet provider adds to the getContent and searchContent of
 * IProvider. ContentProvider sends OrbjetContentRequest and ServicesRequest actions to these two
 * methods. It passes its own getSpecialServices and updateUserServices calls straight through to
 * the matching methods here.
 */
package com.qualcomm.qce.allplay.jukebox.provider;

import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.model.AvailableServicesRequest;
import com.qualcomm.qce.allplay.jukebox.model.IContentModel;
import com.qualcomm.qce.allplay.jukebox.model.ServicesRequest;
import com.qualcomm.qce.allplay.jukebox.model.UserServicesRequest;
import com.qualcomm.qce.allplay.jukebox.model.UserServicesUpdateRequest;

public interface IOrbjetProvider extends IProvider {

	public IContentModel getAvailableServices(final AvailableServicesRequest request) 
			throws ContentProviderException;
	
	public IContentModel getUserAndAvailableServices(final ServicesRequest request)
			throws ContentProviderException;
	
	public IContentModel getUserServices(final UserServicesRequest request) 
			throws ContentProviderException;
	
	public IContentModel getSpecialServices(final ServicesRequest request)
			throws ContentProviderException;

	/**
	 * The only method here that declares no checked exception.
	 */
	public void addToUserServicesAndRedirect(String serviceId);

	/**
	 * Declared to throw any Exception, not ContentProviderException as the others do, so callers
	 * must catch broadly.
	 */
	public String getUserServicesIds(String selectedCityName) throws Exception;

	public void updateUserServices(UserServicesUpdateRequest contentAction) throws ContentProviderException;

}
