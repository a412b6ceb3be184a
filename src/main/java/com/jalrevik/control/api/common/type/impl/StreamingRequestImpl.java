/*
 * Holds the connection details of a streaming request as a plain bean that Simple XML binds to a
 * StreamingPushRequest root element. The details are a domain, a session token, a record key, and
 * the host and port of both a media source and a media server. Callers fill it through the
 * setters, or the XML parser fills the fields directly, and readers use the getters. No method
 * checks or links one value to another.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.StreamingRequest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Implementation of {@link StreamingRequest}
 */
@Root( name = "StreamingPushRequest", strict = false )
public class StreamingRequestImpl implements StreamingRequest {

    @Element
    private String jalrevikDomain;

    @Element
    private String jalrevikSessionToken;

    /**
     * The record key is held and serialized as the element uid, so setRecordKey and getRecordKey
     * map to <uid> in the XML.
     */
    @Element
    private String uid;

    @Element
    private String mediaSourceHost;

    /**
     * Ports are primitive ints, so an unset port reads as 0 rather than null.
     */
    @Element
    private int mediaSourcePort;

    @Element
    private String jalrevikMediaServerHost;

    @Element
    private int jalrevikMediaServerPort;

    @Override
    public void setJalrevikDomain( String jalrevikDomain ) {

        this.jalrevikDomain = jalrevikDomain;
    }

    @Override
    public void setJalrevikSessionToken( String jalrevikSessionToken ) {

        this.jalrevikSessionToken = jalrevikSessionToken;
    }

    @Override
    public void setRecordKey( String uid ) {

        this.uid = uid;
    }

    @Override
    public void setMediaSourceHost( String mediaSourceHost ) {

        this.mediaSourceHost = mediaSourceHost;
    }

    @Override
    public void setMediaSourcePort( int mediaSourcePort ) {

        this.mediaSourcePort = mediaSourcePort;
    }

    @Override
    public void setJalrevikMediaServerHost( String jalrevikMediaServerHost ) {

        this.jalrevikMediaServerHost = jalrevikMediaServerHost;
    }

    @Override
    public void setJalrevikMediaServerPort( int jalrevikMediaServerPort ) {

        this.jalrevikMediaServerPort = jalrevikMediaServerPort;
    }

    @Override
    public String getJalrevikDomain() {

        return jalrevikDomain;
    }

    @Override
    public String getJalrevikSessionToken() {

        return jalrevikSessionToken;
    }

    @Override
    public String getRecordKey() {

        return uid;
    }

    @Override
    public String getMediaSourceHost() {

        return mediaSourceHost;
    }

    @Override
    public int getMediaSourcePort() {

        return mediaSourcePort;
    }

    @Override
    public String getJalrevikMediaServerHost() {

        return jalrevikMediaServerHost;
    }

    @Override
    public int getJalrevikMediaServerPort() {

        return jalrevikMediaServerPort;
    }

    @Override
    public String toString() {

        return "PeerNetworkRequest " + "jalrevikDomain[" + this.jalrevikDomain + "] sessionToken[" + this.jalrevikSessionToken
                + "] uid[" + this.uid + "] mediaSourceHost[" + this.mediaSourceHost + "] mediaSourcePort["
                + this.mediaSourcePort + "] jalrevikMediaServerHost[" + this.jalrevikMediaServerHost
                + "] jalrevikMediaServerPort[" + this.jalrevikMediaServerPort + "]";
    }

}
