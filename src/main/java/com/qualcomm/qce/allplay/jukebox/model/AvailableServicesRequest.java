/*
 * A ServicesRequest subtype with no added state, built from a services category and a state URI,
 * or copied from an existing ServicesRequest.
 */
package com.qualcomm.qce.allplay.jukebox.model;

public class AvailableServicesRequest extends ServicesRequest {

  private static final long serialVersionUID = 4169294713049513696L;

  public AvailableServicesRequest(OrbjetServicesCategory servicesCategory, String stateUri) {
    super(servicesCategory, stateUri);
  }
  
  public AvailableServicesRequest(ServicesRequest servicesRequest) {
    super(servicesRequest);
  }
}
