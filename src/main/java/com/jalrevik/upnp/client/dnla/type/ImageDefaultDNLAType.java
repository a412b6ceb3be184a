/*
 * Supplies a fixed protocolInfo string for an image type by filling a header template with a MIME
 * type and DLNA profile once at construction; the URL is ignored. The size constants are the pixel
 * bounds that the profile-picking subclasses compare against.
 */
package com.jalrevik.upnp.client.dnla.type;

import com.jalrevik.upnp.client.dnla.DNLAType;
import com.jalrevik.upnp.client.dnla.HeaderUtil;

public class ImageDefaultDNLAType implements DNLAType {

    /**
     * The $MIME_TYPE and $PROFILE placeholders are replaced as plain text, and the flags field
     * comes from HeaderUtil's image flag string.
     */
    static final String HEADER =
        "http-get:*:$MIME_TYPE:DLNA.ORG_PN=$PROFILE;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=" + HeaderUtil.DNLA_IMAGE_FLAG;
    
    public final static int SM_ICON_X = 48;
    public final static int SM_ICON_Y = 48;
    public final static int LRG_ICON_X = 120;
    public final static int LRG_ICON_Y = 120;
    public final static int THUMBNAIL_X = 160;
    public final static int THUMBNAIL_Y = 160;
    public final static int SM_X = 640;
    public final static int SM_Y = 480;
    public final static int MED_X = 1024;
    public final static int MED_Y = 768;
    public final static int LRG_X = 4096;
    public final static int LRG_Y = 4096;
    
    private String dnlaHeader;

    public ImageDefaultDNLAType(String mimetype, String profile) {
        // If either argument is null the header stays null, and both getters then return it; the
        // subclasses pass nulls and keep their own template.
        if (mimetype != null && profile != null) {
            this.dnlaHeader = ImageDefaultDNLAType.HEADER.replace("$MIME_TYPE", mimetype);
            this.dnlaHeader = this.dnlaHeader.replace("$PROFILE", profile);
        }
    }

    /* (non-Javadoc)
     * @see com.jalrevik.upnp.client.dnla.DNLAType#getProtocolInfo(java.lang.String)
     */
    @Override
    public String getProtocolInfo(String url) throws DNLATypeException {
        return this.dnlaHeader;
    }

    /* (non-Javadoc)
     * @see com.jalrevik.upnp.client.dnla.DNLAType#getAllProtocolInfo()
     */
    @Override
    public String[] getAllProtocolInfo() {
        return new String[]{this.dnlaHeader,};
    }
}
