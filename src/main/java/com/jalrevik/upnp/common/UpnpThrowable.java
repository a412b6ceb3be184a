package com.jalrevik.upnp.common;

/**
 * 
 * UpnpThrowable:
 * 
 *      Throwable object for catching errors while dealing with the requests  
 */

public class UpnpThrowable extends Throwable {

  private static final long serialVersionUID = 1L;

  public UpnpThrowable(Throwable e) {

    super(e);
  }
  
  public UpnpThrowable(String message, Throwable e) {
    
    super(message, e);
  }

  public UpnpThrowable(String message) {

    super(message);
  }
  
}
