/*
 * Declares account operations: checking credentials, logging in, signing up, and updating a
 * password or user details.
 */
package com.jalrevik.control.api.common.services;

import com.jalrevik.control.api.common.type.UserDomainResponse;
import com.jalrevik.control.api.common.type.UserResponse;

public interface UserService {

    /**
     * Interface fields are implicitly public static final, so every implementer sees this customer
     * value.
     */
    static final String DEFAULT_CUSTOMER = "qca";

    /**
     * Returns a UserDomainResponse rather than a UserResponse and, like the update methods, takes
     * no customer.
     */
    UserDomainResponse checkCredentials(String username, String encryptedPassword);

    UserResponse login(String customer, String httpUser, String httpPassword, String userDomainId, String platformId, String variantId, String installType);

    UserResponse signUp(String customer, String username, String password, String email, String firstName, String lastName, String placeName, String optIn,
            String platformId, String variantId, String installType, String metadata);

    /**
     * Takes the new password twice, so an implementation can compare it with its confirmation.
     */
    UserResponse updatePassword(String username, String oldPassword, String newPassword, String newPasswordConfirm);

    UserResponse updateUserDetails(String username, String password, String newUsername, String newPassword, String email, String metadata);
}
