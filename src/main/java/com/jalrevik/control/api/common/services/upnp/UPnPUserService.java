package com.jalrevik.control.api.common.services.upnp;

import java.util.Dictionary;

/**
 * User account actions; the USERNAME, PASSWORD and DOMAIN_ID keys come from ControlAPIService.
 */
public interface UPnPUserService extends ControlAPIService {
    // ///////////////////////////
    // Service id's and types
    // ///////////////////////////
    /**
     * The User Service id.
     */
    public static final String SERVICE_ID = "urn:com-jalrevik:serviceId:User";
    /**
     * The User Service type.
     */
    public static final String SERVICE_TYPE = "urn:com-jalrevik:service:User:1";
    /**
     * The User Service version.
     */
    public static final String SERVICE_VERSION = "1.0";

    // ///////////////////////////
    // Method names
    // ///////////////////////////
    /**
     * Name of the login UPnP action.
     */
    public static final String LOGIN_METHOD_NAME = "Login";

    /**
     * Name of the credentials check UPnP action.
     */
    public static final String CHECK_CREDENTIALS_METHOD_NAME = "CheckCredentials";

    /**
     * Name of the sign-up UPnP action.
     */
    public static final String SIGNUP_METHOD_NAME = "SignUp";

    /**
     * Name of the password update UPnP action.
     */
    public static final String UPDATE_PASSWORD_METHOD_NAME = "UpdatePassword";

    /**
     * Name of the user details update UPnP action.
     */
    public static final String UPDATE_USER_DETAILS_METHOD_NAME = "UpdateUserDetails";

    // ///////////////////////////
    // SERVICE METHODS
    // ///////////////////////////
    Dictionary<String, Object> checkCredentials(Dictionary<String, Object> parameters);

    /**
     * Reads PLATFORM_ID, VARIANT_ID and INSTALL_TYPE, which are listed under signUp but are also
     * login inputs in the plain API.
     */
    Dictionary<String, Object> login(Dictionary<String, Object> parameters);

    Dictionary<String, Object> signUp(Dictionary<String, Object> parameters);

    /**
     * Passes NEW_PASSWORD and NEW_PASSWORD_CONFIRM as two separate keys.
     */
    Dictionary<String, Object> updatePassword(Dictionary<String, Object> parameters);

    /**
     * Takes METADATA as well, the same key that signUp uses.
     */
    Dictionary<String, Object> updateUserDetails(Dictionary<String, Object> parameters);

    // ///////////////////////////////////////////////////////////////////////
    // INPUT ARGUMENT NAMES
    // ///////////////////////////////////////////////////////////////////////

    /**
     * {@link #updatePassword} argument name constant.
     */
    public static final String NEW_PASSWORD = "NewPassword";

    /**
     * {@link #updatePassword} argument name constant.
     */
    public static final String NEW_PASSWORD_CONFIRM = "NewPasswordConfirm";

    /**
     * {@link #signUp} argument name constant.
     */
    public static final String PLACE_NAME = "PlaceName";

    /**
     * {@link #signUp} argument name constant.
     */
    public static final String FIRST_NAME = "FirstName";

    /**
     * {@link #signUp} argument name constant.
     */
    public static final String LAST_NAME = "LastName";

    /**
     * {@link #signUp} argument name constant.
     */
    public static final String INSTALL_TYPE = "InstallType";

    /**
     * {@link #signUp} argument name constant.
     */
    public static final String PLATFORM_ID = "PlatformId";

    /**
     * {@link #signUp} argument name constant.
     */
    public static final String VARIANT_ID = "VariantId";

    /**
     * {@link #signUp} argument name constant.
     */
    public static final String EMAIL_ADDRESS = "EmailAddress";

    /**
     * {@link #signUp} argument name constant.
     */
    public static final String OPT_IN = "OptIn";

    /**
     * {@link #signUp} argument name constant.
     */
    public static final String CUSTOMER = "Customer";

    /**
     * {@link #signUp} argument name constant.
     */
    public static final String METADATA = "Metadata";

}
