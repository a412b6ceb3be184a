package com.jalrevik.control.api.common.type;

import java.util.List;

/**
 * API response carrying domains as a List of Domain.
 */
public interface UserDomainResponse extends APIResponse {
    List<Domain> getDomains();
    void setDomains(List<Domain> domains);
}
