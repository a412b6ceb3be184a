/*
 * Declares hello, refresh and goodbye announcements, each keyed by customer, user id and user
 * domain id and answered with an AnnounceResponse.
 */
package com.jalrevik.control.api.common.services;

import com.jalrevik.control.api.common.type.AnnounceResponse;

public interface AnnounceService {

    AnnounceResponse hello(String customer, String userId, String userDomainId);

    AnnounceResponse refresh(String customer, String userId, String userDomainId);

    AnnounceResponse goodbye(String customer, String userId, String userDomainId);
}
