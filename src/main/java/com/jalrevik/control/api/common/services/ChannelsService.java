/*
 * Declares channel operations for a customer and user domain. They cover listing public or user
 * channels, reading and writing a channel's preferences as a string, installing, leasing and
 * removing channels, and lease bookkeeping.
 */
package com.jalrevik.control.api.common.services;

import com.jalrevik.control.api.common.type.ChannelsResponse;

import java.util.List;
import java.util.Set;

public interface ChannelsService {

    ChannelsResponse getPublicChannels(String customer, String userDomainId);

    ChannelsResponse getUserChannels(String customer, String userId, String tags, String userDomainId);

    ChannelsResponse getChannelPreferences(String customer, String channelId, String userDomainId);

    ChannelsResponse setChannelPreferences(String customer, String channelId, String channelPreferences, String userDomainId);

    ChannelsResponse installChannel(String customer, String userId, String channelKey, String userDomainId);

    /**
     * Same inputs as installChannel, plus a time-to-live and a flag choosing a permanent lease.
     */
    ChannelsResponse installLeasedChannel(String customer, String userId, String channelKey, String userDomainId, Long timeToLive, Boolean permanentLease);

    ChannelsResponse removeChannel(String customer, String userId, String channelId, String userDomainId, Boolean permanentLease);

    ChannelsResponse safeInstallChannel(String customer, String userId, String channelKey, String userDomainId);

    /**
     * Takes channel ids as an array, while the lease methods below take a Set, which holds each id
     * at most once.
     */
    void updateChannelState(String customer, String userId, String[] channelIds);

    void addLeaseToTTL(String customer, String userId, String userDomainId, Set<String> channelIds);

    void removeLeaseFromTTL(String customer, String userId, String userDomainId, Set<String> channelIds);

    /**
     * Unlike the other channel calls, yields a list of responses rather than one.
     */
    List<ChannelsResponse> refreshLeases(String customer, String userId, String userDomainId);
}
