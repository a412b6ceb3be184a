package com.qualcomm.qce.allplay.jukebox.upnp.jalrevik;

import com.jalrevik.control.api.common.type.Device;

import java.util.Set;

/**
 * Defines a wireless media source using the Jalrevik UPnP driver.
 */
public interface UPnPClient {

    /**
     * Returns the available media sources.
     * @return the set of available media sources
     * @throws JalrevikNetworkServiceException if the media sources cannot be retrieved
     */
    Set<Device> getMediaSources() throws JalrevikNetworkServiceException;

    /**
     * Perform a browse request.
     * @param request the browse request
     * @return the response
     * @throws JalrevikNetworkServiceException if the request fails
     */
    BrowseResponse browse(BrowseRequest request) throws JalrevikNetworkServiceException;

    /**
     * Perform a search request.
     * @param request the search request
     * @return the response
     * @throws JalrevikNetworkServiceException if the request fails
     */
    SearchResponse search(SearchRequest request) throws JalrevikNetworkServiceException;

}
