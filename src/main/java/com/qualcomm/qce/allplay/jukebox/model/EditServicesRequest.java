/*
 * A ServicesRequest that can gather the ids of its category's OrbjetCategory children into one
 * comma-led string.
 */
package com.qualcomm.qce.allplay.jukebox.model;

public class EditServicesRequest extends ServicesRequest {

  private static final long serialVersionUID = 4169294713049513696L;

  public EditServicesRequest(OrbjetServicesCategory servicesCategory, String stateUri) {
    super(servicesCategory, stateUri);
  }

  /**
   * @return the OrbjetIds which are preceded by a "," included in a String 
   */
  public String getServicesIds() {
    String userServicesIds="";
    for (ContentListItem category : this.mCategory.getCategories()) {
      if (category instanceof OrbjetCategory) {
        userServicesIds+="," + ((OrbjetCategory)category).getId();
      }
    }
    return userServicesIds;
  }

}
