package com.qualcomm.qce.allplay.controllersdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A speaker as a device: its name, network, battery, password and firmware, and its setup on the
 * home network (onboarding). A device is either found on the network, with an ID, or seen only
 * as an access point to set up (an onboardee, without an ID), or both.
 *
 * {@link PlayerManager} keeps the list of devices: the native library gets or makes each device
 * it finds through PlayerManager.getDeviceData, fills the fields below and keeps them current
 * before it calls the listener (onDeviceDisplayNameChanged, onDeviceBatteryStatusChanged,
 * onDeviceUpdateStatusChanged, ...). The actions are native calls, except for the connection to
 * the device's access point and the switch to the home network, which the OnboardingManager
 * does. Two Device objects are equal when their IDs are; a device without an ID equals only
 * itself. Devices sort by display name.
 */
public class Device implements Comparable<Device> {

    /**
     * Null for a device seen only as an access point; equals, hashCode, hasValidConnection and
     * onboard all depend on it.
     */
    private String mID = null;

    private String mDisplayName = null;

    /**
     * Null for a device found only on the network. connect then returns INVALID_OBJECT, and
     * getDisplayName has no SSID to fall back on.
     */
    private IOnboardee mOnboardee = null;

    private String mFirmwareVersion = null;

    private boolean mHaveNewFirmware = false;

    private String mNewFirmwareVersion = null;

    private UpdateStatus mUpdateStatus = UpdateStatus.NONE;

    private boolean mFirmwareUpdateProgressSupported = false;

    /** From 0 to 100. */
    private double mFirmwareUpdateProgress = 0;

    private boolean mPhysicalRebootRequired = false;

    private boolean mAutoUpdate = false;

    private boolean mBatteryPowerSupported = false;

    private boolean mOnBatteryPower = false;

    /** In percent. */
    private int mChargeLevel = 0;

    /** -1 when the battery is not charging. */
    private int mTimeUntilBatteryCharged = -1;

    private NetworkInterface mNetworkInterface = NetworkInterface.WIFI;

    private String mWifiSSID = null;

    private String mWifiIPAddress = null;

    private String mWifiMacAddress = null;

    /** From 0 (no signal) to 5 bars. */
    private int mWifiQuality = 0;

    private String mEthernetIPAddress = null;

    private String mEthernetMacAddress = null;

    private boolean mPasswordSupported = false;

    private boolean mPasswordSet = false;

    private boolean mOnboardingSupported = false;

    private boolean mOnboarded = false;

    /**
     * Starts as a new OnboardingError, so it is non-null before any onboarding.
     */
    private OnboardingError mLastOnboardingError = new OnboardingError();

    /** The networks the device sees, as of the last updateScanInfoList. */
    private ScanInfo[] mScanInfos = null;

    /** A device found on the network; called through PlayerManager.getDeviceData. */
    Device(String id) {
        // Package-private: only code in this package, such as PlayerManager.getDeviceData, creates
        // devices.
        mID = id;
    }

    /** A device seen only as an access point. */
    Device(IOnboardee onboardee) {
        mOnboardee = onboardee;
    }

    /**
     * The native calls return only the result of the request. The fields change when the native
     * library updates them, before it calls the listener.
     */
    public native Error setDisplayName(String displayName);

    /** Sets the password the device asks for before it accepts settings; see onDevicePasswordRequested. */
    public native Error setPassword(String password);

    public native Error setAutoUpdate(boolean autoUpdate);

    /** Asks the device whether new firmware is available; the answer fills the firmware fields. */
    public native Error checkForNewFirmware();

    /** Starts the firmware update; progress and status come through the listener. */
    public native Error updateFirmware();

    public native Error reboot();

    public native Error factoryReset();

    /** Reads the device's network information again into the network fields. */
    public native Error updateNetworkInfo();

    /** Asks the device which networks it sees; see {@link #getScanInfoList()}. */
    public native Error updateScanInfoList();

    /** Sends the home network and its passphrase to the device. */
    private native Error sendOnboardingInfo(ScanInfo scanInfo, String passphrase);

    /**
     * Connects the phone to the device's access point. The result comes through
     * onDeviceConnectionStateChanged.
     */
    public Error connect() {
        // Stays INVALID_OBJECT for a device with no access point to join.
        Error error = Error.INVALID_OBJECT;
        if (mOnboardee != null) {
            // The mode travels on the onboardee, so it is set before the connect. The access point
            // is joined with an empty passphrase.
            mOnboardee.setConnectMode(OnboardingManager.ConnectMode.CONNECT_SOFT_AP);
            error = OnboardingManager.getInstance().connect(mOnboardee, new String());
        }
        return error;
    }

    /**
     * Puts the device on the given network: sends it the network and passphrase, then moves the
     * phone back to that network to wait for the device there. Progress comes through
     * onOnboardingStateChanged; a failed send reports SENDING_ERROR and
     * {@link #getLastOnboardingError()} tells why.
     */
    public Error onboard(ScanInfo scanInfo, String passphrase) {
        // Only a device reachable on the network can be sent the home network. The passphrase is
        // passed on unchecked, null included.
        if (mID == null || scanInfo == null) {
            return Error.INVALID_OBJECT;
        }

        Error error = sendOnboardingInfo(scanInfo, passphrase);

        OnboardingManager onboardingManager = OnboardingManager.getInstance();
        if (error != Error.NONE) {
            // SENDING_ERROR is reported with a null device ID, not mID, so listeners must accept
            // null here.
            onboardingManager.onboardingStateChanged(null, OnboardingState.SENDING_ERROR);
        } else {
            // The ID is set before the connect, which clears it again if the connect fails.
            PlayerManager.getInstance().setOnboardingDeviceID(mID);

            // The phone joins the home network described by scanInfo: its SSID, auth type and
            // hidden flag.
            IOnboardee network = new WifiOnboardee(scanInfo.SSID, scanInfo.authType, scanInfo.isHiddenNetwork);
            network.setConnectMode(OnboardingManager.ConnectMode.CONNECT_ONBOARD_AP);
            error = onboardingManager.connect(network, passphrase);
        }
        // After a failed send this is the native error and no connect is tried; otherwise it is
        // the connect result.
        return error;
    }

    /**
     * Clears a finished update's status (for instance UPDATE_FAILED) back to NONE.
     */
    public void clearUpdateStatus() {
        // Changes only the local field; nothing is sent to the device.
        mUpdateStatus = UpdateStatus.NONE;
    }

    public String getID() {
        return mID;
    }

    void setID(String id) {
        mID = id;
    }

    /**
     * The name the device reports; for a device seen only as an access point, the SSID of that
     * access point.
     */
    public String getDisplayName() {
        // Null when the device reported no name and has no access point with scan info.
        String displayName = mDisplayName;
        if (displayName == null && mOnboardee != null && mOnboardee.getScanInfo() != null) {
            displayName = mOnboardee.getScanInfo().SSID;
        }
        return displayName;
    }

    IOnboardee getOnboardee() {
        return mOnboardee;
    }

    void setOnboardee(IOnboardee onboardee) {
        mOnboardee = onboardee;
    }

    /**
     * True when the device is reachable on the network, that is when it has an ID.
     */
    public boolean hasValidConnection() {
        return mID != null;
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public boolean haveNewFirmware() {
        return mHaveNewFirmware;
    }

    public String getNewFirmwareVersion() {
        return mNewFirmwareVersion;
    }

    public UpdateStatus getUpdateStatus() {
        return mUpdateStatus;
    }

    public boolean isFirmwareUpdateProgressSupported() {
        return mFirmwareUpdateProgressSupported;
    }

    public double getFirmwareUpdateProgress() {
        return mFirmwareUpdateProgress;
    }

    public boolean isPhysicalRebootRequired() {
        return mPhysicalRebootRequired;
    }

    public boolean isAutoUpdate() {
        return mAutoUpdate;
    }

    public boolean isBatteryPowerSupported() {
        return mBatteryPowerSupported;
    }

    public boolean onBatteryPower() {
        return mOnBatteryPower;
    }

    public int getChargeLevel() {
        return mChargeLevel;
    }

    public int getTimeUntilBatteryCharged() {
        return mTimeUntilBatteryCharged;
    }

    public NetworkInterface getNetworkInterface() {
        return mNetworkInterface;
    }

    public String getWifiSSID() {
        return mWifiSSID;
    }

    public String getWifiIPAddress() {
        return mWifiIPAddress;
    }

    public String getWifiMacAddress() {
        return mWifiMacAddress;
    }

    public int getWifiQuality() {
        return mWifiQuality;
    }

    public String getEthernetIPAddress() {
        return mEthernetIPAddress;
    }

    public String getEthernetMacAddress() {
        return mEthernetMacAddress;
    }

    public boolean isPasswordSupported() {
        return mPasswordSupported;
    }

    public boolean isPasswordSet() {
        return mPasswordSet;
    }

    public boolean isOnboardingSupported() {
        return mOnboardingSupported;
    }

    public boolean isOnboarded() {
        return mOnboarded;
    }

    public OnboardingError getLastOnboardingError() {
        return mLastOnboardingError;
    }

    /** Returns a new list of the networks the device sees; null before updateScanInfoList. */
    public List<ScanInfo> getScanInfoList() {
        // Null before updateScanInfoList, and an empty list for an empty array. The list is new on
        // each call, but the ScanInfo objects are shared with the device.
        List<ScanInfo> scanInfoList = null;

        if (mScanInfos != null) {
            scanInfoList = new ArrayList<ScanInfo>();
            for (int i = 0; i < mScanInfos.length; ++i) {
                scanInfoList.add(mScanInfos[i]);
            }
        }

        return scanInfoList;
    }

    /**
     * Orders by display name, ignoring case; a device without a name sorts first.
     */
    @Override
    public int compareTo(Device device) {
        String name = getDisplayName();
        String otherName = device.getDisplayName();
        // With a null name, null against a name gives 0 - 1 = -1, so unnamed devices sort first;
        // two nulls give 0.
        if (name == null || otherName == null) {
            return (name == null ? 0 : 1) - (otherName == null ? 0 : 1);
        }
        // Compares names only, so two devices with different IDs and the same name compare as 0
        // although they are not equal.
        return name.compareToIgnoreCase(otherName);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Device)) {
            return false;
        }
        Device device = (Device) object;
        // A null mID never matches, so a device without an ID equals only itself, through the
        // check above.
        return mID != null && mID.equals(device.mID);
    }

    @Override
    public int hashCode() {
        // Gives 0 for a device without an ID, which keeps hashCode consistent with equals.
        return mID == null ? 0 : mID.hashCode();
    }
}
