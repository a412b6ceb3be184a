package com.jalrevik.control.api.common.type;

/**
 * API response pairing a User with a domain id and domain name.
 */
public interface UserResponse extends APIResponse {
    String getDomainId();

    String getDomainName();

    User getUser();

    void setDomainId(String domainId);

    void setDomainName(String domainName);

    void setUser(User user);
}
