/*
 * Builds one streaming protocol-info header from a MIME type and profile at construction and
 * returns it for any URL, ignoring the URL.
 */
package com.jalrevik.upnp.client.dnla.type;

import com.jalrevik.upnp.client.dnla.DNLAType;
import com.jalrevik.upnp.client.dnla.HeaderUtil;

public class StreamingDefaultDNLAType implements DNLAType {

    static final String HEADER = "http-get:*:$MIME_TYPE:DLNA.ORG_PN=$PROFILE;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=" + HeaderUtil.DNLA_STREAMING_FLAG;

    private String dnlaHeader;

    public StreamingDefaultDNLAType(String mimetype, String profile) {
        // If either argument is null the header stays null, so getProtocolInfo returns null and
        // getAllProtocolInfo returns an array holding one null.
        if ( mimetype != null
                && profile != null) {
            dnlaHeader = HEADER.replace("$MIME_TYPE", mimetype);
            dnlaHeader = dnlaHeader.replace("$PROFILE", profile);
        }
    }

    public String getProtocolInfo(String url) throws DNLATypeException {
        return dnlaHeader;
    }

    public String[] getAllProtocolInfo() {
        return new String[]{dnlaHeader};
    }
}
