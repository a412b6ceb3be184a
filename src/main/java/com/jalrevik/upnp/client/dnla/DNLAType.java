/*
 * Contract for building a URL's DLNA protocolInfo string and listing every possible one.
 */
package com.jalrevik.upnp.client.dnla;

import com.jalrevik.upnp.client.dnla.type.DNLATypeException;

public interface DNLAType {

    public String getProtocolInfo(String url) throws DNLATypeException;

    public String[] getAllProtocolInfo();
}
