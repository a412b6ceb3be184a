package com.qualcomm.qce.allplay.controllersdk;

/**
 * The last error a device reported while it was being put on the home network.
 */
public class OnboardingError {
    /**
     * What went wrong; NONE when the device reported no error, ERROR for any other failure.
     */
    public static enum OnboardingErrorCode {
        /**
         * NONE is the field's default, so an OnboardingError made with no code reports no error.
         */
        NONE,
        UNAUTHORIZED,
        UNSUPPORTED_PROTOCOL,
        PASSPHRASE_TOO_SHORT,
        PASSPHRASE_TOO_LONG,
        ERROR
    }

    /**
     * The error code reported by the device.
     */
    public OnboardingErrorCode errorCode = OnboardingErrorCode.NONE;

    OnboardingError() {
    }

    /**
     * The code is stored as given; a null code is not replaced by NONE.
     */
    OnboardingError(OnboardingErrorCode errorCode) {
        this.errorCode = errorCode;
    }
}
