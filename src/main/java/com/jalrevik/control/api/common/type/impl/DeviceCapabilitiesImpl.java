/*
 * Adds an array of supported MIME type strings to the response fields inherited from
 * APIResponseImpl, mapped to an XML element named DeviceCapabilities. Equality and hashing build
 * on the parent's results and compare the array by content.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.DeviceCapabilities;

import java.util.Arrays;

import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

/**
 * Basic impl of {@link DeviceCapabilities}.
 *
 */
@Root(name = "DeviceCapabilities", strict = false)
public class DeviceCapabilitiesImpl extends APIResponseImpl implements DeviceCapabilities {

  private static final long serialVersionUID = 1L;
  
  @ElementArray(required=false)
  private String[] supportedMimeTypes;

  /* (non-Javadoc)
   * @see com.jalrevik.control.api.common.type.DeviceCapabilities#getSupportedMimeTypes()
   */
  @Override
  public String[] getSupportedMimeTypes() {
    return supportedMimeTypes;
  }

  /* (non-Javadoc)
   * @see com.jalrevik.control.api.common.type.DeviceCapabilities#setSupportedMimeTypes(java.lang.String[])
   */
  @Override
  public void setSupportedMimeTypes(String[] supportedMimeTypes) {
    this.supportedMimeTypes = supportedMimeTypes;
  }

  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // Arrays.hashCode hashes by content and gives 0 for a null array, matching the Arrays.equals
    // check in equals.
    result = prime * result + Arrays.hashCode(supportedMimeTypes);
    return result;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
    {
      return true;
    }
    if (!super.equals(obj))
    {
      return false;
    }
    // Because this compares getClass rather than using instanceof, a subclass never equals a plain
    // DeviceCapabilitiesImpl, even with matching fields.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    DeviceCapabilitiesImpl other = (DeviceCapabilitiesImpl )obj;
    if (!Arrays.equals(supportedMimeTypes,other.supportedMimeTypes)){
      return false;
    }
    return true;
  }
  
  @Override
  public String toString() {
    // Only the MIME types are printed; inherited fields do not appear.
    return "DeviceCapabilitiesImpl [supportedMimeTypes=" + Arrays.toString(supportedMimeTypes) + "]";
  }

  

}
