/*
 * Maps a PNG image to a DLNA protocol-info string by choosing a profile from its pixel size. Given
 * a URL, it opens a connection, lets ImageInfo read the image header for width and height, and
 * passes both to the size-based overload. That overload puts the chosen profile into a header
 * whose MIME type was filled in at construction. A null URL skips the network and yields the large
 * profile, and sizes beyond the DLNA limits fall back to a plain wildcard header.
 */
package com.jalrevik.upnp.client.dnla.type;

import com.jalrevik.upnp.BaseDriver;
import org.devlib.schmidt.imageinfo.ImageInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ImagePNGDNLAType extends ImageDefaultDNLAType {

    private final static String MIME_TYPE = "image/png";
    private final static String PNG_LRG = "PNG_LRG";
    private final static String PNG_LRG_ICO = "PNG_LRG_ICO";
    private final static String PNG_SM_ICO = "PNG_SM_ICO";
    private final static String PNG_TN = "PNG_TN";
    private final static String NON_DNLA_HEADER = "http-get:*:image/png:*";

    /**
     * Fills in the MIME type of the inherited template once per instance, leaving the $PROFILE
     * placeholder for each lookup to replace.
     */
    String dnlaHeader = HEADER.replace("$MIME_TYPE", MIME_TYPE);

    public ImagePNGDNLAType() {
        super(null, null);
    }

    public String getProtocolInfo(String url) throws DNLATypeException {
        BaseDriver.logDebug("Getting protocol info for: " + MIME_TYPE + " and url: " + url);
        String returnHeader = null;
        // Without a URL no dimensions can be read, so the large profile is assumed instead of
        // failing.
        if (url == null) {
            BaseDriver.logInfo("Url was null so defalting profile to PNG_LRG");
            returnHeader = dnlaHeader.replace("$PROFILE", PNG_LRG);
        } else {
            InputStream in = null;
            URLConnection conn = null;
            try {
                URL theUrl = new URL(url);
                conn = theUrl.openConnection();
                in = conn.getInputStream();
                ImageInfo ii = new ImageInfo();
                ii.setInput(in);
                if (ii.check()) {
                    int x = ii.getWidth();
                    int y = ii.getHeight();
                    // Width and height are passed in that order; each test in the overload applies
                    // the same bound to both arguments, so the result does not depend on their
                    // order.
                    returnHeader = getProtocolInfo(x, y);
                } else {
                    BaseDriver.logWarn("url: " + url + " is not a supported image file format");
                    throw new DNLATypeException("url: " + url + " is not a supported image file format");
                }
            } catch (Exception e) {
                // Keeps the unsupported-format exception as thrown; any other failure, such as a
                // malformed URL or an I/O error, is wrapped with the URL for context.
                if (e instanceof DNLATypeException) {
                    throw (DNLATypeException) e;
                }
                throw new DNLATypeException("Error getting protocol info for mimetype: " + MIME_TYPE + " and url: " + url, e);
            } finally {
                // When opening the stream failed, in is still null and nothing is drained or
                // closed here.
                if (in != null) {
                    try {
                        // drain the remaining data before closing so the connection can be reused
                        byte[] buffer = new byte[65536];
                        BufferedInputStream bin = new BufferedInputStream(in);
                        while (bin.read(buffer) != -1) {
                        }
                        in.close();
                        bin.close();
                        if (conn instanceof HttpURLConnection) {
                            ((HttpURLConnection) conn).disconnect();
                        }
                    } catch (IOException e) {
                        BaseDriver.logWarn("Error closing stream", e);
                    }
                }
            }
        }
        return returnHeader;
    }

    public String getProtocolInfo(int height, int width) {
        String returnHeader = null;
        // Exact icon sizes are tested before the range checks, so 48x48 gives PNG_SM_ICO and not
        // PNG_TN; 100x150 gives PNG_TN, 1920x1080 gives PNG_LRG, and 5000x100 exceeds 4096 and
        // gets the non-DLNA header.
        if (height == 48 && width == 48) {
            returnHeader = dnlaHeader.replace("$PROFILE", PNG_SM_ICO);
        } else if (height == 120 && width == 120) {
            returnHeader = dnlaHeader.replace("$PROFILE", PNG_LRG_ICO);
        } else if (height <= 160 && width <= 160) {
            returnHeader = dnlaHeader.replace("$PROFILE", PNG_TN);
        } else if (height <= 4096 && width <= 4096) {
            returnHeader = dnlaHeader.replace("$PROFILE", PNG_LRG);
        } else {
            returnHeader = NON_DNLA_HEADER;
            BaseDriver.logInfo("Invalid dnla size. Width: " + height + ", height: " + width + ". Defaulting to non dnla header: " + returnHeader);
        }
        return returnHeader;
    }

    public String[] getAllProtocolInfo() {
        // Lists the header for each profile this type can produce, with the non-DLNA fallback
        // last.
        return new String[]{dnlaHeader.replace("$PROFILE", PNG_LRG),
                        dnlaHeader.replace("$PROFILE", PNG_SM_ICO),
                        dnlaHeader.replace("$PROFILE", PNG_LRG_ICO),
                        dnlaHeader.replace("$PROFILE", PNG_TN),
                        dnlaHeader.replace("$PROFILE", PNG_LRG),
                NON_DNLA_HEADER
                };
    }
}
