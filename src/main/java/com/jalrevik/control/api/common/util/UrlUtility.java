/*
 * Sends form data by HTTP POST and returns the response body as one string, optionally
 * percent-encoding each field name and value first. postToUrl opens the connection, writes the
 * body and then reads the reply line by line. encodeFormFields is its only helper.
 */
package com.jalrevik.control.api.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * A Simple URL Utility Class and test program.
 */
public class UrlUtility {

  public static final String CONTENT_TYPE = "Content-Type";
  public static final String MULTIPART = "multipart/form-data";
  public static final String URL_ENCODED = "application/x-www-form-urlencoded";

  /**
   * Posts the given string as form data to the URL and returns the response body.
   */
  public static String postToUrl(String urlAddress, String stringToPost, boolean isUrlEncoding)
      throws IOException, MalformedURLException, UnsupportedEncodingException {

    StringBuffer strbuf = new StringBuffer("");
    InputStreamReader inStreamReader = null;
    BufferedReader buffer = null;

    try {
      URL url = new URL(urlAddress);
      URLConnection urlConn = url.openConnection();
      urlConn.setAllowUserInteraction(false);
      urlConn.setDoOutput(true);
      urlConn.setDoInput(true);
      urlConn.setUseCaches(false);
      // The header is always form-urlencoded, whatever isUrlEncoding says; that flag only controls
      // whether the body is encoded.
      urlConn.setRequestProperty(CONTENT_TYPE, URL_ENCODED);
      PrintWriter printout = new PrintWriter(urlConn.getOutputStream(), true);
      // Encoding encodes each field name and value, keeping '&' and '=' as separators.
      // A null string prints as "null".
      printout.print(stringToPost != null && isUrlEncoding ? encodeFormFields(stringToPost) : stringToPost);
      printout.flush();
      // Closing the writer finishes the request body before the reply is read.
      printout.close();

      String line;
      inStreamReader = new InputStreamReader(urlConn.getInputStream());
      buffer = new BufferedReader(inStreamReader);

      // readLine drops line terminators, so a reply made of the two lines a and b comes back as
      // ab.
      while ((line = buffer.readLine()) != null) {
        strbuf.append(line);
      }

      buffer.close();
    }
    finally {
      // The finally block runs on errors too, so the response stream is released even when reading
      // throws.
      if (inStreamReader != null) {
        inStreamReader.close();
      }

      if (buffer != null) {
        buffer.close();
      }
    }

    return strbuf.toString();
  }

  /**
   * Splits on '&' with limit -1 so trailing empty fields survive, and splits each field at its
   * first '=' only. Example: "a b=c=d&e" becomes "a+b=c%3Dd&e". The demo's "DeviceType=" keeps its
   * empty value.
   */
  private static String encodeFormFields(String form) throws UnsupportedEncodingException {
    StringBuilder sb = new StringBuilder();
    String[] fields = form.split("&", -1);
    for (int i = 0; i < fields.length; i++) {
      if (i > 0) {
        sb.append('&');
      }
      int eq = fields[i].indexOf('=');
      if (eq < 0) {
        sb.append(URLEncoder.encode(fields[i], "UTF-8"));
      } else {
        sb.append(URLEncoder.encode(fields[i].substring(0, eq), "UTF-8")).append('=')
            .append(URLEncoder.encode(fields[i].substring(eq + 1), "UTF-8"));
      }
    }
    return sb.toString();
  }

  /**
   * Running this program as is will run this following test http post.
   */
  public static void main(String[] args) throws Exception {
    // The demo posts three fields to a local control endpoint with encoding turned on.
    String valueToPost = "Username=aName&Password=aPassword&DeviceType=";

    String result = UrlUtility.postToUrl("http://localhost:9990/ctl/Media/GetDevices", valueToPost, true);

    System.out.println("result: " + result);
  }
}
