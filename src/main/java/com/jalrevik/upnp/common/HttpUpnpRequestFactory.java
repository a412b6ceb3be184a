package com.jalrevik.upnp.common;

import com.jalrevik.upnp.driver.Device;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * HttpUpnpRequestFactory:
 * 
 *     Factory for creating the different types of HttpUpnpRequests from the url, type and params
 */

public abstract class HttpUpnpRequestFactory {

  /**
   * Creates a HttpUpnpRequest to get the number of devices found by the server
   * 
   * @param url
   * @return HttpUpnpRequest
   */
  public static HttpUpnpRequest createGetDeviceCountRequest(String url) {
    
    return new HttpUpnpRequest(url, UpnpRequest.REQUEST_GET_DEVICE_COUNT);
  }

  /**
   * Creates a HttpUpnpRequest to get the devices found by the server
   * 
   * @param url
   * @return HttpUpnpRequest
   */
  public static HttpUpnpRequest createGetDevicesRequest(String url) {
    
    return new HttpUpnpRequest(url, UpnpRequest.REQUEST_GET_DEVICES);
  }

  /**
   * Creates a HttpUpnpRequest to get the server details
   * 
   * @param url
   * @return HttpUpnpRequest
   */
  public static HttpUpnpRequest createGetServerRequest(String url) {
    
    return new HttpUpnpRequest(url, UpnpRequest.REQUEST_GET_SERVER);
  }
  
  /**
   * Creates a HttpUpnpRequest to start the uPnP discovery process
   * 
   * @param url
   * @return HttpUpnpRequest
   */
  public static HttpUpnpRequest createStartRequest(String url) {
    
    return new HttpUpnpRequest(url, UpnpRequest.REQUEST_START);
  }
  
  /**
   * Creates a HttpUpnpRequest to stop the uPnP discovery process
   * 
   * @param url
   * @return HttpUpnpRequest
   */
  public static HttpUpnpRequest createStopRequest(String url) {
    
    return new HttpUpnpRequest(url, UpnpRequest.REQUEST_STOP);
  }
  
  /**
   * Creates a HttpUpnpRequest to add a listener to the uPnP proxy server
   * 
   * @param url
   * @return HttpUpnpRequest
   */
  public static HttpUpnpRequest createAddListenerRequest(String url) {
    
    return new HttpUpnpRequest(url, UpnpRequest.REQUEST_ADD_LISTENER);
  }
  
  /**
   * Creates a HttpUpnpRequest to validate the uPnP proxy listener
   * 
   * @param url
   * @return HttpUpnpRequest
   */
  public static HttpUpnpRequest createGetStatusRequest(String url) {
    
    return new HttpUpnpRequest(url, UpnpRequest.ACTION_GET_STATUS);
  }
  
  /**
   * Creates a HttpUpnpRequest of type device found with the Device in the params
   * 
   * @param url
   * @param device
   * @return HttpUpnpRequest
   */
  public static HttpUpnpRequest createDeviceFoundRequest(String url, Device device) {
    
    Map<String, String> params = Helper.convertDeviceToParams(device);
    
    return new HttpUpnpRequest(url, UpnpRequest.ACTION_DEVICE_FOUND, params);
  }
  
  /**
   * Creates a HttpUpnpRequest of type device lost with the Device in the params
   * 
   * @param url
   * @param device
   * @return HttpUpnpRequest
   */
  public static HttpUpnpRequest createDeviceLostRequest(String url, Device device) {
    
    Map<String, String> params = Helper.convertDeviceToParams(device);
    
    return new HttpUpnpRequest(url, UpnpRequest.ACTION_DEVICE_LOST, params );
  }
  
  /**
   * Creates the request from the HTTP parameters
   * 
   * @param theParams
   * @return HttpUpnpRequest
   * @throws UpnpThrowable
   */
  public static HttpUpnpRequest parseRequest(Map theParams) throws UpnpThrowable {
    
    HttpUpnpRequest request = null;
    
    // Parsed requests are for handling on the receiving side, so they carry no target url.
    String NO_URL = null; //no url to parse from
    
    Map<String, String> params = new HashMap<String, String>();
    
    Set<Map.Entry> entries = theParams.entrySet();
    
    for(Map.Entry entry: entries) {
      
      String key = (String) entry.getKey();
      // Only the first value of a repeated parameter is kept; an empty array throws
      // ArrayIndexOutOfBoundsException.
      params.put(key, ((String[]) entry.getValue())[0]);
    }
    
    String action = params.get("action");
    // A missing or unrecognised action yields UNKNOWN, which matches no case and leaves request
    // null.
    UpnpRequest type = UpnpRequest.parse(action);
    
    switch(type) {
      
      case REQUEST_GET_DEVICE_COUNT:
        request = HttpUpnpRequestFactory.createGetDeviceCountRequest(NO_URL);
        break;
      case REQUEST_GET_DEVICES:
        request = HttpUpnpRequestFactory.createGetDevicesRequest(NO_URL);
        break;
      case REQUEST_GET_SERVER:
        request = HttpUpnpRequestFactory.createGetServerRequest(NO_URL);
        break;
      case REQUEST_START:
        request = HttpUpnpRequestFactory.createStartRequest(NO_URL);
        break;
      case REQUEST_STOP:
        request = HttpUpnpRequestFactory.createStopRequest(NO_URL);
        break;
      case REQUEST_ADD_LISTENER:
        request = HttpUpnpRequestFactory.createAddListenerRequest(NO_URL);
        break;
      case ACTION_GET_STATUS:
        request = HttpUpnpRequestFactory.createGetStatusRequest(NO_URL);
        break;
      case ACTION_DEVICE_LOST:
        // Device fields come from the "device.*" keys written by Helper.convertDeviceToParams;
        // absent keys become null.
        Device lost = Helper.convertParamsToDevice(params);
        request = HttpUpnpRequestFactory.createDeviceLostRequest(NO_URL, lost);
        break;
      case ACTION_DEVICE_FOUND:
        Device found = Helper.convertParamsToDevice(params);
        request = HttpUpnpRequestFactory.createDeviceFoundRequest(NO_URL, found);
        break;
    }
    
    // Reached for UNKNOWN, turning an unparseable action into a checked error.
    if(request == null)
      throw new UpnpThrowable("Unable to parse request. action: " + action + " params: " + params);
    
    return request;
  }
}
