/*
 * Chooses a GIF protocolInfo by opening the URL and reading the image's dimensions with ImageInfo.
 * Images up to 1600 by 1200 get the GIF_LRG profile, and larger ones get a header without DLNA
 * parameters. A null URL skips the read and assumes GIF_LRG. Unreadable or unrecognised input
 * surfaces as DNLATypeException, and an opened stream is read to its end before it is closed.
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

public class ImageGIFDNLAType extends ImageDefaultDNLAType {

    private static final String GIF_LRG = "GIF_LRG";

    private final static String MIME_TYPE = "image/gif";

    private static final String NON_DNLA_HEADER = "http-get:*:image/gif:*";

    final static private int GIF_X = 1600;

    final static private int GIF_Y = 1200;

    /**
     * Hides the parent's header, which stays null because super receives nulls. This copy keeps
     * $PROFILE in place so each call fills it in.
     */
    String dnlaHeader;

    public ImageGIFDNLAType() {
        super(null, null);
        this.dnlaHeader = ImageDefaultDNLAType.HEADER.replace("$MIME_TYPE", MIME_TYPE);
    }

    /*
     * (non-Javadoc)
     * @see com.jalrevik.upnp.client.dnla.DNLAType#getProtocolInfo(java.lang.String)
     */
    @Override
    public String getProtocolInfo(String url) throws DNLATypeException {
        BaseDriver.logDebug("Getting protocol info for: " + MIME_TYPE + " and url: " + url);
        String returnHeader;

        if (url == null) {
            BaseDriver.logDebug("Url was null so defalting profile to " + GIF_LRG);
            returnHeader = this.dnlaHeader.replace("$PROFILE", GIF_LRG);
        } else {
            InputStream in = null;
            URLConnection conn = null;
            try {
                URL theUrl = new URL(url);
                // For file: URLs this reads the local file; only HTTP connections are disconnected
                // afterwards.
                conn = theUrl.openConnection();
                in = conn.getInputStream();

                ImageInfo ii = new ImageInfo();
                ii.setInput(in);
                // check() parses the leading bytes; false means the data is not a format ImageInfo
                // recognises, e.g. a text file.
                if (!ii.check()) {
                    BaseDriver.logWarn("url: " + url + " is not a supported image file format");
                    throw new DNLATypeException("url: " + url
                        + " is not a supported image file format");
                }

                int x = ii.getWidth();
                int y = ii.getHeight();

                // Either side over the limit is enough: 1600x1200 gets GIF_LRG, while 1601x10 or
                // 10x1201 gets the non-DLNA header.
                if (x > GIF_X || y > GIF_Y) {
                    returnHeader = NON_DNLA_HEADER;
                    BaseDriver.logInfo("Invalid dnla size. Width: " + x + ", height: " + y
                        + ". Defaulting to non dnla header: " + returnHeader);
                } else {
                    returnHeader = this.dnlaHeader.replace("$PROFILE", GIF_LRG);
                }
            } catch (Exception e) {
                // A DNLATypeException from the format check passes through unchanged. Anything
                // else, such as a malformed URL or an I/O failure, is wrapped with the MIME type
                // and URL.
                if (e instanceof DNLATypeException) {
                    throw (DNLATypeException) e;
                }
                throw new DNLATypeException("Error getting protocol info for mimetype: "
                    + MIME_TYPE + " and url: " + url, e);
            } finally {
                if (in != null) {
                    try {
                        // Drains through a buffered wrapper of the same stream, so closing either
                        // one closes the underlying stream.
                        byte[] buffer = new byte[65536];
                        BufferedInputStream bin = new BufferedInputStream(in);
                        // Drain the rest of the stream before closing it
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

    /*
     * (non-Javadoc)
     * @see com.jalrevik.upnp.client.dnla.DNLAType#getAllProtocolInfo()
     */
    @Override
    public String[] getAllProtocolInfo() {
        // Lists the two strings getProtocolInfo can return, DLNA first.
        return new String[]{
            this.dnlaHeader.replace("$PROFILE", GIF_LRG), NON_DNLA_HEADER
        };
    }
}
