/*
 * Supplies one fixed protocol-info string, http-get with the given MIME type and wildcards
 * elsewhere, for every URL without inspecting it.
 */
package com.jalrevik.upnp.client.dnla.type;

import com.jalrevik.upnp.client.dnla.DNLAType;

public class NoDNLAType implements DNLAType {

    String dnlaFlag;

    public NoDNLAType(String mimeType) {
        dnlaFlag = "http-get:*:" + mimeType + ":*";
    }

    public String getProtocolInfo(String url) {
        return dnlaFlag;
    }

    public String[] getAllProtocolInfo() {
        return new String[]{dnlaFlag};
    }
}
