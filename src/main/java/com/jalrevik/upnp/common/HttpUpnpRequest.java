package com.jalrevik.upnp.common;

import java.util.Map;

/**
 * 
 * HttpUpnpRequest:
 * 
 *     Class to hold information on the http request coming from the UpnpDriver.
 *     Contains the url, type, and params of the request.  Contains the ability
 *     to return the data that will be the string to carry this request
 */

public class HttpUpnpRequest {
  
  private String url;
  
  private UpnpRequest type;
  
  private Map<String, String> params;
  
  /**
   * Creates a new HttpUpnpRequest with the url and type. The params are null
   * 
   * @param url
   * @param type
   */
  public HttpUpnpRequest(String url, UpnpRequest type) {
    
    this(url, type, null);
  }
  
  /**
   * Creates a new HttpUpnpRequest
   * 
   * @param url
   * @param type
   * @param params
   */
  public HttpUpnpRequest(String url, UpnpRequest type, Map<String, String> params) {
   
    this.url = url;
    this.type = type;
    this.params = params;
  }
  
  /**
   * Creates a new HttpUpnpRequest with only the params. The url is "" and then 
   * type is parsed from the 'action' parameter
   * 
   * @param params
   */
  public HttpUpnpRequest(Map<String, String> params) {
    
    // The empty string marks a request built from received parameters rather than one to be sent.
    this.url = "";
    this.type = UpnpRequest.parse(params.get("action"));
    this.params = params;
  }
  
  /**
   * The url for the this HttpUpnpRequest
   * 
   * @return url
   */
  public String getUrl() {
    
    return this.url;
  }
  
  /**
   * The type and params is then converted into the string for making the request
   * 
   * @return data string
   * @throws UpnpThrowable
   */
  public String getData() throws UpnpThrowable {
    
    // With null params, as from the two-argument constructor, the data is just "action=<name>".
    return Helper.convertParamsToString(this.type, this.params);
  }
  
  /**
   * The UpnpRequest type for this HttpUpnpRequest
   * 
   * @return type
   */
  public UpnpRequest getType() {
    
    return this.type;
  }
  
  /**
   * The parameters of this HttpUpnpRequest
   * 
   * @return params
   */
  public Map<String, String> getParams() {
    
    return this.params;
  }
  
  /**
   * @return String object type: event url: someurl params: {param1=val1, param2=val2...}
   */
  public String toString() {
    
    // Starts with Object.toString(), so the class name and identity hash prefix the fields.
    StringBuilder sb = new StringBuilder(super.toString());
    
    sb.append(" type: ").append(this.type).append(" url: ").append(this.url).append(" params: ").append(this.params);
    
    return sb.toString();
  } 
}
