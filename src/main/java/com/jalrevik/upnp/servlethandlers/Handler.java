package com.jalrevik.upnp.servlethandlers;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * Interface/Abstract class for all handlers
 *
 *
 * Handlers must implement the HTTP handle methods for GET
 * They also need to declare their handler name, which is unique to the 
 * particular handler.
 *
 * @see IconHandler
 * @see ServiceDescriptionHandler
 */
public abstract class Handler 
{
  public static final String CONTENT_TYPE = "Content-Type";
  public static final String CONTENT_LANGUAGE = "Content-Language";
  public static final String ACCEPT_LANGUAGUE = "Accept-Language";
  public static final String SERVER = "Server";
  public static final String DATE = "Date";
  
  public static final String DEFAULT_CONTENT_TYPE = "text/xml; charset=\"utf-8\"";
  public static final String DEFAULT_LANGUAGE = "en";

  /**
   * Subclasses receive the hashed device UUID and the hashed service ID in these parameters.
   */
  public abstract void handleGetRequest(String UDN, String id,
      HttpServletRequest req, HttpServletResponse resp)
      throws Exception;

  public abstract void handlePostRequest(String UDN, String id,
      HttpServletRequest req, HttpServletResponse resp)
      throws Exception;
  /**
   * The name must differ between handlers. The ones shown use EVT, ICN and SRV.
   */
  public abstract String getHandlerName();
  /**
   * Invoked for both SUBSCRIBE and UNSUBSCRIBE requests.
   */
  public abstract void handleSubscribeRequest(String hasheduuid, String hashedsid, HttpServletRequest req, HttpServletResponse resp) throws Exception;
  
}
