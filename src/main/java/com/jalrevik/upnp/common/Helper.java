package com.jalrevik.upnp.common;

import com.jalrevik.upnp.driver.Device;
import com.jalrevik.upnp.driver.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Convenience class for helper methods (proxy <--> server)
 */

public class Helper {

  /**
   * Appended after the single line read from a response, so callers see a platform-specific
   * terminator rather than a fixed "\n".
   */
  private static final String NEW_LINE = System.getProperty("line.separator");

  /**
   * Converts the Object type and Params into a valid http data string
   * 
   * @param type
   * @param device
   * @return http data string
   * @throws UpnpThrowable
   */
  public static String convertDeviceToString(UpnpRequest type, Device device)
      throws UpnpThrowable {

    Map<String, String> params = convertDeviceToParams(device);

    String data = convertParamsToString(type, params);

    return data;
  }

  /**
   * Converts the Device to Params
   * 
   * @param device
   * @return Map<String, String>
   */
  public static Map<String, String> convertDeviceToParams(Device device) {

    Map<String, String> params = new HashMap<String, String>();

    params.put("device.location", device.getLocation());
    params.put("device.urn", device.getUrn());
    params.put("device.discoveryIp", device
        .getDiscoveryIp());

    return params;
  }

  /**
   * Converts the type and params into data string
   * 
   * @param type
   * @param params
   * @return String look like -> action=type&param.key1=param.value1&
   *         param.key2=param.value2...
   * @throws UpnpThrowable
   */
  public static String convertParamsToString(UpnpRequest type,
      Map<String, String> params) throws UpnpThrowable {

    StringBuilder dataSb = new StringBuilder();

    try {
      // The action name is URL-encoded, but parameter keys are appended raw, so keys must already
      // be form-safe (the "device.*" keys are).
      dataSb.append("action=").append(
          URLEncoder.encode(type.getName(), "UTF-8"));

      if (params != null) {

        // HashMap order is unspecified, so the parameter order in the output string can differ
        // between calls with equal maps.
        for (Map.Entry<String, String> param : params.entrySet()) {

          // A null value would reach URLEncoder.encode, which throws NullPointerException, not
          // UnsupportedEncodingException; device fields must be non-null.
          dataSb.append("&").append(param.getKey()).append("=").append(
              URLEncoder.encode(param.getValue(), "UTF-8"));
        }
      }
    } catch (UnsupportedEncodingException e) {

      throw new UpnpThrowable("Problem converting type: " + type + " params: "
          + params, e);
    }

    String data = dataSb.toString();

    return data;
  }

  /**
   * Creates a new Device from the params
   * 
   * @param params
   * @return Device
   * @throws UpnpThrowable
   */
  public static Device convertParamsToDevice(Map<String, String> params)
      throws UpnpThrowable {

    // Missing keys yield null fields on the new Device; no check is made here.
    String urn = params.get("device.urn");
    String location = params.get("device.location");
    String discoveryIp = params
        .get("device.discoveryIp");

    Device device = new Device(urn, location, discoveryIp);

    return device;
  }

  /**
   * Sends a http request with the given data to the url
   * 
   * @param url
   * @param request
   * @return response String
   * @throws UpnpThrowable
   */
  public static String sendHttpRequest(String url, String request)
      throws UpnpThrowable {

    String type = "application/x-www-form-urlencoded";

    InputStream in = null;

    try {

      if (Logger.isInfoEnabled())
        Logger.info("writing request: " + request);

      URL openUrl = new URL(url);

      HttpURLConnection conn = (HttpURLConnection) openUrl.openConnection();
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", type);
      // Content-Length counts chars, while getBytes() below uses the platform charset, so the two
      // only agree for single-byte output such as URL-encoded ASCII.
      conn.setRequestProperty("Content-Length", "" + request.length());

      OutputStream os = conn.getOutputStream();
      os.write(request.getBytes());

      // Forces the request to be sent and the status read; an error status makes getInputStream
      // throw IOException, which becomes an UpnpThrowable.
      conn.getResponseCode();

      StringBuilder response = new StringBuilder();
      in = conn.getInputStream();
      if (in != null) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(in,
            "UTF-8"));

        // Only the first line of the body is kept; an empty body appends the text "null" followed
        // by the separator.
        response.append(reader.readLine()).append(NEW_LINE);
      }

      return response.toString();
    } catch (IOException e) {

      throw new UpnpThrowable(
          "Problem sending HttpRequest. url: " + url + " request: " + request,
          e);
    } finally {

      // Only the input stream is closed; the output stream and connection are left for the
      // platform to release.
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          Logger.error("Error closing stream - " + e.getMessage(), e);
        }
      }
    }
  }

  /**
   * Sends the HttpUpnpRequest
   * 
   * @param request
   * @return response String
   * @throws UpnpThrowable
   */
  public static String sendRequest(HttpUpnpRequest request)
      throws UpnpThrowable {

    return Helper.sendHttpRequest(request.getUrl(), request.getData());
  }
}
