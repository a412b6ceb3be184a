/*
 * Guesses a MIME type from a file name's extension, using a properties file loaded once when the
 * class initializes. It falls back to the generic binary type for a null name or an unknown
 * extension.
 */
package com.jalrevik.upnp.client.dnla;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MimeTypeHelper {

  public final static String DEFAULT_MIME = "application/octet-stream";

  private static Properties mimeMap = null;

  static {
    InputStream inStream = null;    
    try {
      mimeMap = new Properties();
      // The relative name makes the file resolve in this class's package directory on the
      // classpath.
      inStream = MimeTypeHelper.class.getResourceAsStream("mime_types.properties");
      mimeMap.load(inStream);
    } catch (IOException ioe) {
      throw new IllegalArgumentException("Error getting mime_types.properties. Message was: "
          + ioe.getMessage(), ioe);
    } finally {
      if (inStream != null) {
        try {
          inStream.close();
        } catch (IOException e) {}
      }
    }
  }
  
  public static String determineMimetype(String name) {
    String mimetype = null;
    if (name != null) {
      // Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole name is
      // the key. "Photo.JPG" becomes "jpg".
      String ext = name.substring(name.lastIndexOf('.') + 1, name.length());
      mimetype = mimeMap.getProperty(ext.toLowerCase());
    }  
    if (mimetype == null) {
      mimetype = MimeTypeHelper.DEFAULT_MIME;
    }    
    return mimetype;
  }

}
