/*
 * Mutable request bean that pairs a media source host, port and record key with a domain, media
 * server host and port, and a session token. Ports are ints and the rest are Strings, each with a
 * getter and a matching setter.
 */
package com.jalrevik.control.api.common.type;

/*
* A stream request contains information to find the media streams
 */
public interface StreamingRequest {

    String getMediaSourceHost();

    int getMediaSourcePort();

    String getRecordKey();

    String getJalrevikDomain();

    String getJalrevikMediaServerHost();

    int getJalrevikMediaServerPort();

    String getJalrevikSessionToken();

    void setMediaSourceHost(String mediaSourceHost);

    void setMediaSourcePort(int mediaSourcePort);

    void setRecordKey(String recordKey);

    void setJalrevikDomain(String jalrevikDomain);

    void setJalrevikMediaServerHost(String jalrevikMediaServerHost);

    void setJalrevikMediaServerPort(int jalrevikMediaServerPort);

    void setJalrevikSessionToken(String jalrevikSessionToken);
}
