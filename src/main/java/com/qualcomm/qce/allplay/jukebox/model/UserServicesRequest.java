/*
 * A ServicesRequest subtype that adds no fields and relies entirely on the parent's constructors
 * and parceling.
 */
package com.qualcomm.qce.allplay.jukebox.model;

public class UserServicesRequest extends ServicesRequest {

	private static final long serialVersionUID = 4169294713049513696L;

	/** Public constructor **/
	public UserServicesRequest(String type) {
		// Passing a null category means getCategory returns null for this request.
		super(null, type);
	}

	/** Public constructor **/
	public UserServicesRequest(OrbjetServicesCategory category, String type) {
		super(category, type);
	}
	
	/** Creates a copy constructor **/
	public UserServicesRequest(ServicesRequest servicesRequest) {
		// The type and the category reference are shared with the source request.
		super(servicesRequest);

	}
}
