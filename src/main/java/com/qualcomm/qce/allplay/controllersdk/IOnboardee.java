package com.qualcomm.qce.allplay.controllersdk;

/**
 * A device seen as an access point that the phone can join, either to set the device up (soft
 * AP) or to send it the home network's credentials (onboarding).
 */
interface IOnboardee {
    /** The access point of the device. */
    ScanInfo getScanInfo();

    /** True while the phone is connected to this onboardee's access point. */
    boolean isConnected();

    /**
     * Each onboardee keeps its own connection state.
     */
    ConnectionState getConnectionState();

    void setConnectionState(ConnectionState state);

    /** What the connection to the access point is for. */
    OnboardingManager.ConnectMode getConnectMode();

    /**
     * Device.connect sets CONNECT_SOFT_AP and Device.onboard sets CONNECT_ONBOARD_AP before
     * OnboardingManager.connect.
     */
    void setConnectMode(OnboardingManager.ConnectMode connectMode);
}
