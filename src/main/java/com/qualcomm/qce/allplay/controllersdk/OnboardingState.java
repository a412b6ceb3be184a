package com.qualcomm.qce.allplay.controllersdk;

/**
 * Progress of putting a device on the home network, reported through onOnboardingStateChanged.
 */
public enum OnboardingState {
    /**
     * Order sets ordinal(); keep it where states are stored or matched by position.
     */
    NOT_ONBOARDED,
    CONNECTING_TO_NETWORK,
    WAITING_FOR_DEVICE,
    ONBOARDED,
    CONNECTING_ERROR,
    CONNECTING_TIMEOUT,
    WAITING_TIMEOUT,
    SENDING_ERROR,
    WIFI_OFF
}
