/*
 * Chooses a JPEG protocolInfo from the image's pixel size. The URL is opened, ImageInfo reads the
 * width and height, and the size overload maps them to one of six DLNA profiles or, past 4096 on a
 * side, to a header without DLNA parameters. A null URL skips the read and assumes JPEG_MED.
 * Errors and stream cleanup follow the same pattern as the GIF handler: format failures pass
 * through as DNLATypeException, other failures are wrapped, and an opened stream is drained before
 * closing.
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

public class ImageJPEGDNLAType extends ImageDefaultDNLAType {

    public final static String MIME_TYPE = "image/jpeg";

    public static final String NON_DNLA_HEADER = "http-get:*:image/jpeg:*";

    /**
     * Profile names substituted for $PROFILE, from smallest to largest.
     */
    public static final String JPEG_ICON_SM = "JPEG_SM_ICO";
    public static final String JPEG_ICON_LRG = "JPEG_LRG_ICO";
    public static final String JPEG_TN = "JPEG_TN";
    public static final String JPEG_SM = "JPEG_SM";
    public static final String JPEG_MED = "JPEG_MED";
    public static final String JPEG_LRG = "JPEG_LRG";

    /**
     * Hides the parent's null header and keeps $PROFILE unfilled so each call can pick a profile.
     */
    String dnlaHeader;

    public ImageJPEGDNLAType() {
        super(null, null);
        this.dnlaHeader = ImageDefaultDNLAType.HEADER.replace("$MIME_TYPE", MIME_TYPE);
    }
    
    @Override
    public String getProtocolInfo(String url) throws DNLATypeException {
        BaseDriver.logDebug("Getting protocol info for: " + MIME_TYPE + " and url: " + url);
        String returnHeader;

        // Without a URL the size can't be read, so the medium profile is assumed.
        if (url == null) {
            BaseDriver.logInfo("Url was null so defalting profile to " + JPEG_MED);
            returnHeader = this.dnlaHeader.replace("$PROFILE", JPEG_MED);
        } else {
            InputStream in = null;
            URLConnection conn = null;
            try {
                URL theUrl = new URL(url);
                conn = theUrl.openConnection();
                in = conn.getInputStream();

                ImageInfo ii = new ImageInfo();
                ii.setInput(in);
                if (!ii.check()) {
                    BaseDriver.logWarn("url: " + url + " is not a supported image file format");
                    throw new DNLATypeException("url: " + url
                        + " is not a supported image file format");
                }

                int x = ii.getWidth();
                int y = ii.getHeight();

                // Delegates to the size overload, which callers can also use directly when the
                // dimensions are known without fetching.
                returnHeader = this.getProtocolInfo(x, y);

            } catch (Exception e) {
                if (e instanceof DNLATypeException) {
                    throw (DNLATypeException) e;
                }
                throw new DNLATypeException("Error getting protocol info for mimetype: "
                    + MIME_TYPE + " and url: " + url, e);
            } finally {
                if (in != null) {
                    try {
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

    public String getProtocolInfo(int width, int height) {
        String returnHeader;
        // Exact icon sizes are tested before the ranges, otherwise 48x48 and 120x120 would fall
        // into the thumbnail range; 48x60 is not an icon and becomes JPEG_TN.
        if (width == SM_ICON_X && height == SM_ICON_Y) {
            returnHeader = this.dnlaHeader.replace("$PROFILE", JPEG_ICON_SM);
        } else if (width == LRG_ICON_X && height == LRG_ICON_Y) {
            returnHeader = this.dnlaHeader.replace("$PROFILE", JPEG_ICON_LRG);
        } else if (width <= THUMBNAIL_X && height <= THUMBNAIL_Y) {
            returnHeader = this.dnlaHeader.replace("$PROFILE", JPEG_TN);
        } else if (width <= SM_X && height <= SM_Y) {
            returnHeader = this.dnlaHeader.replace("$PROFILE", JPEG_SM);
        } else if (width <= MED_X && height <= MED_Y) {
            // Both sides must fit a bound, so the first range that holds both wins. 800x600
            // exceeds 640 in width and lands here as JPEG_MED, as does 640x700.
            returnHeader = this.dnlaHeader.replace("$PROFILE", JPEG_MED);
        } else if (width <= LRG_X && height <= LRG_Y) {
            returnHeader = this.dnlaHeader.replace("$PROFILE", JPEG_LRG);
        } else {
            // Past 4096 on either side, e.g. 5000x100, no DLNA profile applies.
            returnHeader = NON_DNLA_HEADER;
            BaseDriver.logInfo("Invalid dnla size. Width: " + width + ", height: " + height
                + ". Defaulting to non dnla header: " + returnHeader);
        }
        return returnHeader;
    }

    @Override
    public String[] getAllProtocolInfo() {
        // Every string getProtocolInfo can return, in profile order with the non-DLNA header last.
        return new String[]{
            this.dnlaHeader.replace("$PROFILE", JPEG_ICON_SM),
            this.dnlaHeader.replace("$PROFILE", JPEG_ICON_LRG),
            this.dnlaHeader.replace("$PROFILE", JPEG_TN),
            this.dnlaHeader.replace("$PROFILE", JPEG_SM),
            this.dnlaHeader.replace("$PROFILE", JPEG_MED),
            this.dnlaHeader.replace("$PROFILE", JPEG_LRG),
            NON_DNLA_HEADER
        };
    }
}
