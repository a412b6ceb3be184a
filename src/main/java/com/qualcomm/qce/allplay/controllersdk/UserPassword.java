package com.qualcomm.qce.allplay.controllersdk;

/**
 * The answer to a device's password request: the password the user entered, or the user's
 * cancellation.
 */
public class UserPassword {
    private String mPassword = null;
    private boolean mUserCancelAuth = false;

    /**
     * An empty answer: no password, not cancelled.
     */
    public UserPassword() {
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setUserCancelAuth(boolean userCancelAuth) {
        mUserCancelAuth = userCancelAuth;
    }

    public boolean isUserCancelAuth() {
        return mUserCancelAuth;
    }
}
