package com.qualcomm.qce.allplay.controllersdk;

/**
 * An onboardee found by a Wi-Fi scan: a device's access point, named by its SSID.
 */
class WifiOnboardee implements IOnboardee {
    private final ScanInfo mScanInfo;
    private ConnectionState mConnectionState = ConnectionState.DISCONNECTED;
    private OnboardingManager.ConnectMode mConnectMode = OnboardingManager.ConnectMode.CONNECT_SOFT_AP;

    WifiOnboardee(String SSID, ScanInfo.AuthType authType, boolean isHiddenNetwork) {
        mScanInfo = new ScanInfo(SSID, authType, isHiddenNetwork);
    }

    @Override
    public ScanInfo getScanInfo() {
        return mScanInfo;
    }

    /**
     * Asks the onboarding manager, which knows the one onboardee the phone is connected to.
     */
    @Override
    public boolean isConnected() {
        OnboardingManager onboardingManager = OnboardingManager.getInstance();
        return onboardingManager != null && onboardingManager.isConnected(this);
    }

    @Override
    public ConnectionState getConnectionState() {
        return mConnectionState;
    }

    @Override
    public void setConnectionState(ConnectionState state) {
        mConnectionState = state;
    }

    @Override
    public OnboardingManager.ConnectMode getConnectMode() {
        return mConnectMode;
    }

    @Override
    public void setConnectMode(OnboardingManager.ConnectMode connectMode) {
        mConnectMode = connectMode;
    }
}
