package com.jalrevik.upnp.common;

/**
 * 
 * UpnpRequest:
 * 
 *     Enum represents the possible types of requests between the UpnpDriver and the UpnpProxyServer
 */

public enum UpnpRequest {

  /**
   * Each wire name is what travels in the "action" parameter; parse matches it case-sensitively.
   */
  REQUEST_GET_DEVICE_COUNT("getDeviceCount"), // endpoint to return device count
                                              // found by uPnP server
  REQUEST_GET_DEVICES("getDevices"), // endpoint to return devices found by uPnP
                                     // server
  REQUEST_GET_SERVER("getServer"), // endpoint to return server details
  REQUEST_START("start"), // endpoint to start uPnP server
  REQUEST_STOP("stop"), // endpoint to stop uPnP server
  REQUEST_ADD_LISTENER("addListener"), // endpoint to add a listener to uPnP
                                       // server

  // actions from uPnP server
  ACTION_DEVICE_FOUND("deviceFound"), // type for found uPnP event
  ACTION_DEVICE_LOST("deviceLost"), // type for lost uPnP event
  /**
   * Sent by HttpUpnpListener.validate; the peer is expected to reply with text starting with "ok".
   */
  ACTION_GET_STATUS("getStatus"),

  // type for unknown request
  UNKNOWN("UNKNOWN"); // type for unknown requests

  private String name;

  private UpnpRequest(String name) {

    this.name = name;
  }

  public String getName() {

    return this.name;
  }

  /**
   * Parses the UpnpRequest enum from the string action
   * 
   * @param action
   * @return UpnpRequest
   */
  public static UpnpRequest parse(String action) {

    if (action != null) {

      // Linear scan over all constants; UNKNOWN would also match the literal action "UNKNOWN".
      for (UpnpRequest request : UpnpRequest.values()) {

        if (request.name.equals(action)) {

          return request;
        }
      }
    }

    return UpnpRequest.UNKNOWN;
  }
}
