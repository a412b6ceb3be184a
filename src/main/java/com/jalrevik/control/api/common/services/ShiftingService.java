/*
 * Declares shifting between source and target places for a user. It covers listing remote places
 * and current shifts, starting plain or leased shifts, stopping them, and refreshing or dropping
 * leases.
 */
package com.jalrevik.control.api.common.services;

import com.jalrevik.control.api.common.type.ShiftingResponse;

import java.util.List;

public interface ShiftingService {

    List<ShiftingResponse> refreshLeases(String customer, String userId, String userDomainId);

    /**
     * Drops one lease by shift id, whereas ChannelsService takes a set of channel ids.
     */
    void removeLeaseFromTTL(String customer, String userId, String userDomainId, String shiftId);

    ShiftingResponse getRemoteSourcePlaces(String customer, String userId, String userDomainId);

    /**
     * The only shifting call without a user domain id.
     */
    ShiftingResponse getCurrentShifts(String customer, String userId);

    ShiftingResponse startShifting(String customer, String userId, String userDomainId, String source, String target, String friendName);

    ShiftingResponse startLeasedShifting(String customer, String userId, String userDomainId, String source, String target, String friendName, Long timeToLive,
            Boolean permanentLease);

    ShiftingResponse stopShifting(String customer, String userId, String userDomainId, String source, String target, Boolean permanentLease);

    ShiftingResponse getRemoteTargetPlaces(String customer, String userId, String userDomainId);
}
