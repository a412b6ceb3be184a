package com.jalrevik.upnp.common;

import com.jalrevik.upnp.driver.Device;
import com.jalrevik.upnp.driver.UpnpListener;
import com.jalrevik.upnp.driver.common.Logger;

/**
 * 
 * HttpUpnpListener:
 * 
 *     Handles sending the requests to the proxy server and dealing with
 *     the response
 */

public class HttpUpnpListener implements UpnpListener {

  private String url;
  
  public HttpUpnpListener(String url) {
    
    this.url = url;
  }
  
  /**
   * Validates against the proxy server by attempting to send a status request
   * 
   * @return boolean
   */
  public boolean validate() {
    
    boolean valid = false;
    
    try {

      HttpUpnpRequest request = HttpUpnpRequestFactory.createGetStatusRequest(this.url);
      String response = Helper.sendRequest(request);
      
      if(Logger.isInfoEnabled())
        Logger.info("response='" + response + "'");
      // Any response beginning with "ok" counts as valid; a failure to send is logged and reported
      // as false.
      if(response.startsWith("ok"))
        valid = true;
    } catch(UpnpThrowable e) {
      
      Logger.error("Exception - " + e.getMessage(), e);
    }
    
    return valid;
  }
  
  /**
   * Send a deviceFound request for the Device
   */
  public void deviceFound(Device device) {
    
    try {
      
      HttpUpnpRequest request = HttpUpnpRequestFactory.createDeviceFoundRequest(this.url, device);
      Helper.sendRequest(request);
    } catch(UpnpThrowable e) {
      
      Logger.error("Exception - " + e.getMessage(), e);
    }
  }

  /**
   * Send a deviceLost request for the Device
   */
  public void deviceLost(Device device) {
    
    try {
      
      HttpUpnpRequest request = HttpUpnpRequestFactory.createDeviceLostRequest(this.url, device);
      Helper.sendRequest(request);
    } catch(UpnpThrowable e) {
      
      Logger.error("Exception - " + e.getMessage(), e);
    }   
  }
}
