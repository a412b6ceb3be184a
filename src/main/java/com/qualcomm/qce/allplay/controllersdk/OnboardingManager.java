/*
 * Finds nearby Wi-Fi access points whose names end in six hex digits plus "_AJ", keeps them as
 * onboardees, and reports them to the PlayerManager. It also moves the phone onto a chosen
 * onboardee's network and back off it again. A connect request moves an onboardee through three
 * shared fields: target (association requested), connecting (joined, waiting for the device) and
 * connected. Handler-posted runnables retry the association and enforce the connect and discovery
 * timeouts. WifiReceiver drives these moves from system broadcasts, so start() must register it
 * before scans or connects can make progress. Soft-AP connects report ConnectionState per
 * onboardee, while onboard-AP connects report OnboardingState, and both are posted to the handler.
 */
package com.qualcomm.qce.allplay.controllersdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class OnboardingManager {
    /**
     * The whole SSID must match: at least one leading character, then exactly six hex digits, then
     * "_AJ". For example "Room-0a1b2c_AJ" matches, but "0a1b2c_AJ" does not, because ".+" needs at
     * least one character before the six hex digits.
     */
    private static final String _AJ                    = ".+[\\dA-Fa-f]{6}_AJ$";
    /**
     * Used with String.matches, so the whole string must be hex digits, and an empty string does
     * not match.
     */
    static final String         HEX_PATTERN             = "[\\dA-Fa-f]+";

    private static final long   WIFI_SCAN_TIMEOUT       = 10 * 1000;           // 10 sec
    /**
     * Period at which mEnableOnboardeeRunnable re-enables the target network while association is
     * still pending.
     */
    private static final long   ENABLE_NETWORK_TIMEOUT  = 15 * 1000;           // 15 sec
    /**
     * Time allowed, after the phone joins the onboardee's SSID, for setConnectedOnboardee or
     * finishOnboarding to cancel mDeviceDiscoverTimeoutRunnable.
     */
    private static final long   DEVICE_DISCOVER_TIMEOUT = 60 * 1000;           // 60 sec
    /**
     * Time allowed, after connectScanInfo succeeds, for the receiver to see the phone associated
     * with the target SSID.
     */
    private static final long   ONBOARD_CONNECT_TIMEOUT = 60 * 1000;           // 60 sec

    private static final String TAG              = "OnboardingManager";
       
    /**
     * Selects the reporting channel. CONNECT_SOFT_AP reports ConnectionState for the onboardee and
     * restores the previous network on timeout. CONNECT_ONBOARD_AP reports OnboardingState with a
     * device ID.
     */
    enum ConnectMode {
        CONNECT_SOFT_AP,
        CONNECT_ONBOARD_AP,
    }

    /**
     * Created once by the three-argument getInstance; the constructor itself never sets it.
     */
    private static OnboardingManager sInstance = null;

    private Context mContext = null;
    private WifiManager mWifiManager = null;
    private WifiReceiver mWifiReceiver = null;
    private PlayerManager mPlayerManager = null;
    /**
     * Keyed by the unquoted SSID. ConcurrentHashMap lets the receiver remove entries while
     * iterating keySet() without a ConcurrentModificationException.
     */
    private Map<String, IOnboardee> mOnboardeesMap = null;

    /**
     * Set by connect once association has been requested. It moves to mConnectingOnboardee when
     * the receiver sees its SSID as the current network. It is cleared on the connect timeout, on
     * a failed connectScanInfo, when it drops out of scan results, or when Wi-Fi goes off.
     */
    private IOnboardee mTargetConnectOnboardee = null;

    /**
     * Holds the onboardee whose network the phone has joined, while the device is still
     * undiscovered. setConnectedOnboardee, finishOnboarding, the discovery timeout and Wi-Fi loss
     * all clear it.
     */
    private IOnboardee mConnectingOnboardee = null;

    private IOnboardee mConnectedOnboardee = null;
    /**
     * Unquoted SSID of the Wi-Fi network currently connected, as last seen by the receiver. Null
     * means no connection or Wi-Fi not enabled, and that null causes the receiver to stop the
     * PlayerManager.
     */
    private String mCurrentSSID = null;
    private boolean mScan = false;
    /**
     * The network the phone was on before connect, kept so timeouts and disconnect can return to
     * it. reconnectToPreviousNetwork always clears it.
     */
    private WifiConfiguration mPreviousWifiConfiguration = null;

    /**
     * Non-null marks onboarding in progress (see isOnboardingInProgress). It is set only through
     * setOnboardingDeviceID and cleared on finish, error and timeout paths.
     */
    private String mOnboardingDeviceID = null;
    /**
     * Borrowed from the PlayerManager. Every retry, timeout and state-change runnable here runs on
     * it.
     */
    private Handler mHandler = null;

    /**
     * Re-enables the target's saved configuration with disableOthers=true and calls reconnect,
     * then reposts itself every ENABLE_NETWORK_TIMEOUT. The loop ends only through
     * removeCallbacks, or when the target or its saved configuration is gone.
     */
    private final Runnable mEnableOnboardeeRunnable = new Runnable() {
        @Override
        public void run() {
           if (mTargetConnectOnboardee != null) {
               ScanInfo scanInfo = mTargetConnectOnboardee.getScanInfo();
               if (scanInfo != null) {
                   boolean connectionStatus = false;
                   WifiConfiguration config = findConfiguration(scanInfo.SSID);
                   if (config != null) {
                       connectionStatus = mWifiManager.enableNetwork(config.networkId, true);
                       Log.d(TAG, "[EnableOnboardeeRunnable] enableNetwork networkID=" + config.networkId + " [true] status=" + connectionStatus);
                       connectionStatus = mWifiManager.reconnect();
                       Log.d(TAG, "[EnableOnboardeeRunnable] reconnect networkID=" + config.networkId + " status=" + connectionStatus);

                       mHandler.postDelayed(mEnableOnboardeeRunnable, ENABLE_NETWORK_TIMEOUT);
                   }
               }
           }
        }
    };

    /**
     * Fires ONBOARD_CONNECT_TIMEOUT after a successful connectScanInfo if association was never
     * confirmed. It cancels the retry loop before reporting.
     */
    private final Runnable mConnectOnboardeeTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
           Log.e(TAG, "[ConnectOnboardeeTimeout]");
           // stop retrying to enable the network.
           mHandler.removeCallbacks(mEnableOnboardeeRunnable);
           if (mTargetConnectOnboardee == null) {
               Log.e(TAG, "[ConnectOnboardeeTimeout] null target");
           } else {

               if (mTargetConnectOnboardee.getConnectMode() == ConnectMode.CONNECT_SOFT_AP) {
                   connectionStateChanged(mTargetConnectOnboardee, ConnectionState.CONNECTING_TIMEOUT);
                   reconnectToPreviousNetwork();
               }
               else {
                   // Clearing the device ID makes isOnboardingInProgress false, so isOnboarding
                   // depends only on the other state.
                   onboardingStateChanged(null, OnboardingState.CONNECTING_TIMEOUT);
                   mOnboardingDeviceID = null;
               }
               mTargetConnectOnboardee = null;
           }
        }
    };

    /**
     * Fires when the phone joined the onboardee's network but no one called setConnectedOnboardee
     * or finishOnboarding(false) within DEVICE_DISCOVER_TIMEOUT.
     */
    private final Runnable mDeviceDiscoverTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
           Log.e(TAG, "[DeviceDiscoverTimeout]");
           if (mConnectingOnboardee == null) {
               Log.e(TAG, "[DeviceDiscoverTimeout] null connecting target");
           } else {

               if (mConnectingOnboardee.getConnectMode() == ConnectMode.CONNECT_SOFT_AP) {
                   connectionStateChanged(mConnectingOnboardee, ConnectionState.DISCOVERING_DEVICE_TIMEOUT);
                   reconnectToPreviousNetwork();
               } else {
                   // finishOnboarding(true) reports WAITING_TIMEOUT, or WIFI_OFF if Wi-Fi is
                   // disabled, and clears the device ID.
                   finishOnboarding(true);
               }
               mConnectingOnboardee = null;
           }
        }
    };

    /**
     * Requests a new scan every WIFI_SCAN_TIMEOUT while mScan is set. Results come back to
     * WifiReceiver as SCAN_RESULTS_AVAILABLE_ACTION.
     */
    private final Runnable mScanWifiRunnable = new Runnable() {
        @Override
        public void run() {
            // Checking the flag ends the loop once stopOnboardingScan has cleared it, even if this
            // run was already under way.
            if (mScan) {
                mWifiManager.startScan();
                mHandler.postDelayed(mScanWifiRunnable, WIFI_SCAN_TIMEOUT);
            }
        }
    };

    /**
     * Creation is synchronized on the class. Once the instance exists, the arguments of later
     * calls are ignored and the first instance is returned.
     */
    static OnboardingManager getInstance(Context context, WifiManager wifiManager, PlayerManager playerManager) {
        synchronized (OnboardingManager.class) {
            if (sInstance == null) {
                sInstance = new OnboardingManager(context, wifiManager, playerManager);
            }
        }

        return sInstance;
    }

    /**
     * Returns null until the three-argument overload has run.
     */
    static OnboardingManager getInstance() {
        return sInstance;
    }

    /**
     * playerManager must be non-null, because its handler is read here and used by every posted
     * runnable.
     */
    OnboardingManager(Context context, WifiManager wifiManager, PlayerManager playerManager) {
        mContext = context;
        mWifiManager = wifiManager;
        mPlayerManager = playerManager;
        mOnboardeesMap = new ConcurrentHashMap<String, IOnboardee>();

        mHandler = mPlayerManager.getHandler();
    }

    Context getContext() {
        return mContext;
    }

    WifiManager getWifiManager() {
        return mWifiManager;
    }

    String getCurrentSSID() {
        return mCurrentSSID;
    }

    /**
     * True while any onboardee is targeted, connecting or connected, while a device ID is set, or
     * while the scan loop is on.
     */
    boolean isOnboarding() {
        return isInConnection() || isOnboardingInProgress() || mScan;
    }

    /**
     * Runs one scan immediately and schedules the repeating loop. Discovered onboardees are added
     * to the map only while mScan is true.
     */
    void startOnboardingScan() {
        mScan = true;
        mWifiManager.startScan();
        mHandler.postDelayed(mScanWifiRunnable, WIFI_SCAN_TIMEOUT);
    }

    void stopOnboardingScan() {
        mScan = false;
        mHandler.removeCallbacks(mScanWifiRunnable);
    }

    /**
     * Registers the receiver only once; the null check prevents a second registration. Nothing in
     * the connect flow advances without these broadcasts.
     */
    void start() {
        if (mWifiReceiver == null) {
            mWifiReceiver = new WifiReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            mContext.registerReceiver(mWifiReceiver, filter);
        }
    }

    /**
     * Removes every onboardee from the PlayerManager before clearing the map, so the two stay in
     * step. Then it unregisters the receiver and resets all connection state.
     */
    void stop() {
        stopOnboardingScan();
        for (IOnboardee onboardee : mOnboardeesMap.values()) {
            mPlayerManager.removeOnboardee(onboardee);
        }
        mOnboardeesMap.clear();

        if (mWifiReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; that case is ignored here.
            try {
                mContext.unregisterReceiver(mWifiReceiver);
            }
            catch (IllegalArgumentException e) {
            }
        }
        mWifiReceiver = null;
        mTargetConnectOnboardee = null;
        mConnectingOnboardee = null;
        mConnectedOnboardee = null;
        mOnboardingDeviceID = null;
    }

    /**
     * A non-null argument reports CONNECTED for it. A null argument reports DISCONNECTED, or
     * WIFI_OFF when Wi-Fi is disabled, for the previous connected onboardee. Both cases end the
     * discovery phase by clearing mConnectingOnboardee and cancelling its timeout.
     */
    void setConnectedOnboardee(IOnboardee onboardee) {
        if (onboardee != null) {
            connectionStateChanged(onboardee, ConnectionState.CONNECTED);
        } else if (mConnectedOnboardee != null) {
            connectionStateChanged(mConnectedOnboardee, mWifiManager.isWifiEnabled() ? ConnectionState.DISCONNECTED : ConnectionState.WIFI_OFF);
        }
        mConnectingOnboardee = null;
        mHandler.removeCallbacks(mDeviceDiscoverTimeoutRunnable);
        mConnectedOnboardee = onboardee;
    }

    /**
     * Only the success path cancels the retry and timeout runnables. The ONBOARDED report captures
     * mOnboardingDeviceID when it is posted, so clearing the field afterwards does not affect the
     * reported ID.
     */
    void finishOnboarding(boolean error) {
        if (error) {
            onboardingStateChanged(null, mWifiManager.isWifiEnabled() ? OnboardingState.WAITING_TIMEOUT : OnboardingState.WIFI_OFF);
        } else {
            mHandler.removeCallbacks(mEnableOnboardeeRunnable);
            mHandler.removeCallbacks(mConnectOnboardeeTimeoutRunnable);
            mHandler.removeCallbacks(mDeviceDiscoverTimeoutRunnable);
            onboardingStateChanged(mOnboardingDeviceID, OnboardingState.ONBOARDED);
        }
        mConnectingOnboardee = null;
        mOnboardingDeviceID = null;
    }

    boolean isConnected(IOnboardee onboardee) {
        return mConnectedOnboardee != null && mConnectedOnboardee.equals(onboardee);
    }

    /**
     * Returns NOT_CONNECTED when the onboardee says it is not connected. Otherwise it drops the
     * Wi-Fi link and re-enables the saved previous network, if any. mConnectedOnboardee itself
     * changes only through setConnectedOnboardee.
     */
    Error disconnect(IOnboardee onboardee) {
        Error ret = Error.NONE;
        if (!onboardee.isConnected()) {
            ret = Error.NOT_CONNECTED;
        } else {
            mWifiManager.disconnect();
            reconnectToPreviousNetwork();
        }
        return ret;
    }

    /**
     * Compares against configured SSIDs with their quotes stripped and returns the first match. It
     * returns null for a null or empty SSID, or when the system returns no configured list.
     */
    private WifiConfiguration findConfiguration(String SSID) {
        WifiConfiguration ret = null;
        if (SSID != null && !SSID.isEmpty()) {
            List<WifiConfiguration> configurations = mWifiManager.getConfiguredNetworks();
            if (configurations != null) {
                for (WifiConfiguration config : configurations) {
                    if (SSID.equals(stripSSIDQuotes(config.SSID))) {
                        ret = config;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    void onboardingStateChanged(String deviceID, OnboardingState state) {
        // Posting keeps listener callbacks on the handler thread in posting order. The ID and
        // state are captured now, not when the runnable runs.
        mHandler.post(new OnboardingStateRunnable(deviceID, state));
    }

    void connectionStateChanged(IOnboardee onboardee, ConnectionState state) {
        mHandler.post(new ConnectionStateRunnable(onboardee, state));
    }

    /**
     * Adds or updates a saved configuration for the scanned network, then asks Wi-Fi to switch to
     * it and starts the retry loop. It returns false if Wi-Fi is off, the SSID is missing, the WEP
     * key is invalid, the network cannot be saved, or it is not found after saving. For WEP and
     * WPA types passphrase must be non-null; OPEN never reads it.
     */
    boolean connectScanInfo(ScanInfo scanInfo, String passphrase) {
        boolean ret = false;
        if (mWifiManager.isWifiEnabled() && scanInfo != null) {
            if (scanInfo.SSID != null && !scanInfo.SSID.isEmpty()) {
                // Remove (before Lollipop) or reuse an existing configuration for this SSID
                Log.e(TAG, "[connectScanInfo] scanInfo SSID=" + scanInfo.SSID);
                WifiConfiguration wifiConfig;
                int networkId = -1;
                boolean status = false;
                boolean update = false;
                WifiConfiguration existingConfig = findConfiguration(scanInfo.SSID);
                if (existingConfig != null) {
                    // Below API 21 the old entry is deleted and replaced by a fresh configuration.
                    // From API 21 the existing entry is edited in place, keeping its networkId for
                    // updateNetwork.
                    if (Build.VERSION.SDK_INT < 21) {
                        status = mWifiManager.removeNetwork(existingConfig.networkId);
                        Log.d(TAG, "[connectScanInfo] removeNetwork status=" + status);
                        status = mWifiManager.saveConfiguration();
                        Log.d(TAG, "[connectScanInfo] save configuration status=" + status);
                        wifiConfig = new WifiConfiguration();
                    } else {
                        update = true;
                        wifiConfig = existingConfig;
                    }
                } else {
                    wifiConfig = new WifiConfiguration();
                }
                // WifiConfiguration expects a plain-text SSID wrapped in double quotes;
                // findConfiguration strips them again for comparison.
                wifiConfig.SSID = "\"" + scanInfo.SSID + "\"";
                wifiConfig.hiddenSSID = scanInfo.isHiddenNetwork;

                // An auth type not listed here leaves the key-management bits unset.
                switch (scanInfo.authType) {
                case OPEN:
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    break;

                case WEP:
                    // When the key is rejected the method returns at once, before any add or
                    // update. On pre-21 devices the old configuration has already been removed by
                    // that point.
                    Pair<Boolean, Boolean> validation = checkWEP(passphrase);
                    if (!validation.first) {
                        Log.e(TAG, "[connectScanInfo] auth type = WEP: password"
                                + " invalid length or charecters");
                        return false;
                    } else {
                        Log.i(TAG, "[connectScanInfo] [WEP] using "
                                + (!validation.second ? "ASCII" : "HEX"));
                        // ASCII keys are stored quoted and hex keys raw. For example "abcde" (5
                        // chars) becomes "\"abcde\"", while "0123456789" (10 hex digits) is stored
                        // as is.
                        if (!validation.second) {
                            wifiConfig.wepKeys[0] = "\"" + passphrase + "\"";
                        } else {
                            wifiConfig.wepKeys[0] = passphrase;
                        }
                        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                        wifiConfig.allowedAuthAlgorithms
                                .set(WifiConfiguration.AuthAlgorithm.SHARED);
                        wifiConfig.allowedPairwiseCiphers
                                .set(WifiConfiguration.PairwiseCipher.CCMP);
                        wifiConfig.allowedPairwiseCiphers
                                .set(WifiConfiguration.PairwiseCipher.TKIP);
                        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                        wifiConfig.wepTxKeyIndex = 0;
                    }
                    break;

                case WPA_TKIP:
                case WPA_CCMP:
                case WPA_AUTO:
                case WPA2_TKIP:
                case WPA2_CCMP:
                case WPA2_AUTO:
                    // Exactly 64 hex digits are taken as a raw pre-shared key. Anything else, such
                    // as "mypassword", is quoted as a passphrase.
                    if ((passphrase.length() == 64) && passphrase.matches("[\\dA-Fa-f]+")) {
                        // This is a hexadecimal passphrase.
                        wifiConfig.preSharedKey = passphrase;
                    } else {
                        wifiConfig.preSharedKey = "\"" + passphrase + "\"";
                    }
                    wifiConfig.priority = 40;
                    wifiConfig.status = WifiConfiguration.Status.ENABLED;
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    break;
                }
                if (update) {
                    networkId = mWifiManager.updateNetwork(wifiConfig);
                    // updateNetwork returns -1 on failure. From API 23 the code then falls back to
                    // the existing networkId and connects with the stored settings.
                    if ((networkId < 0) && (Build.VERSION.SDK_INT >= 23)) {
                        networkId = wifiConfig.networkId;
                    }
                    Log.d(TAG, "[connectScanInfo] update network SSID=" + scanInfo.SSID
                            + " networkid=" + networkId);
                } else {
                    networkId = mWifiManager.addNetwork(wifiConfig);
                    Log.d(TAG, "[connectScanInfo] add network SSID=" + scanInfo.SSID + " networkid="
                            + networkId);
                }
                if (networkId < 0) {
                    Log.e(TAG, "[connectScanInfo] networkId < 0");
                } else {
                    // Looking the SSID up again after saving confirms the entry is actually stored
                    // before the switch is attempted.
                    mWifiManager.saveConfiguration();
                    WifiConfiguration configuration = findConfiguration(scanInfo.SSID);
                    if (configuration == null) {
                        Log.e(TAG, "[connectScanInfo] null wifi configuration");
                    } else {
                        // Both branches enable the network twice with a one-second Thread.sleep
                        // between the calls, which blocks the calling thread for that second. Only
                        // the pre-21 branch also calls reconnect.
                        if (Build.VERSION.SDK_INT >= 21) {
                            status = mWifiManager.disconnect();
                            Log.d(TAG, "[connectScanInfo] lollipop disconnect status=" + status);
                            status = mWifiManager.enableNetwork(networkId, true);
                            Log.d(TAG, "[connectScanInfo] lollipop enableNetwork networkID="
                                    + networkId + " [true] status=" + status);
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                            }
                            status = mWifiManager.enableNetwork(networkId, true);
                            Log.d(TAG, "[connectScanInfo] lollipop enableNetwork again networkID="
                                    + networkId + " [true] status=" + status);
                        } else {
                            if (mWifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.DISCONNECTED) {
                                status = mWifiManager.disconnect();
                                Log.d(TAG,
                                        "[connectScanInfo] supplicant is disconnect status="
                                                + status);
                            }
                            status = mWifiManager.enableNetwork(networkId, false);
                            Log.d(TAG, "[connectScanInfo] enableNetwork networkID=" + networkId
                                    + " [false] status=" + status);
                            status = mWifiManager.disconnect();
                            Log.d(TAG, "[connectScanInfo] disconnect status=" + status);
                            status = mWifiManager.enableNetwork(networkId, true);
                            Log.d(TAG, "[connectScanInfo] enableNetwork networkID=" + networkId
                                    + " [true] status=" + status);
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                            }
                            status = mWifiManager.enableNetwork(networkId, true);
                            Log.d(TAG, "[connectScanInfo] enableNetwork again networkID="
                                    + networkId + " [true] status=" + status);
                            status = mWifiManager.reconnect();
                            Log.d(TAG, "[connectScanInfo] reconnect networkID=" + networkId
                                    + " status=" + status);
                        }
                        // From here mEnableOnboardeeRunnable keeps re-enabling the network until
                        // the receiver sees the association or a timeout or loss path cancels it.
                        mHandler.postDelayed(mEnableOnboardeeRunnable, ENABLE_NETWORK_TIMEOUT);
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns NONE when a connect started or was already satisfied. It returns INVALID_OBJECT for
     * a null onboardee or one without an SSID, CONNECTION_IN_PROGRESS when a different onboardee
     * is pending, and NETWORK when Wi-Fi is off or connectScanInfo fails. Onboard-AP failures are
     * also reported as OnboardingState.CONNECTING_ERROR.
     */
    Error connect(IOnboardee onboardee, String passphrase) {
        Error ret = Error.NONE;
        if (onboardee == null) {
            ret = Error.INVALID_OBJECT;
        } else if (mTargetConnectOnboardee != null || mConnectingOnboardee != null) {
            if (mTargetConnectOnboardee != null && mTargetConnectOnboardee.equals(onboardee)) {
                ret = Error.NONE;
            } else if (mConnectingOnboardee != null && mConnectingOnboardee.equals(onboardee)) {
                ret = Error.NONE;
            } else {
                if (onboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP) {
                    onboardingStateChanged(null, OnboardingState.CONNECTING_ERROR);
                }
                ret = Error.CONNECTION_IN_PROGRESS;
            }
        } else if (mConnectedOnboardee != null && mConnectedOnboardee.equals(onboardee)) {
            // Already connected to this onboardee, so CONNECTED is only reported again.
            connectionStateChanged(onboardee, ConnectionState.CONNECTED);
        } else {
            if (mConnectedOnboardee != null) {
                // Cleared first so that disconnect's reconnectToPreviousNetwork does not re-enable
                // an old network while switching to the new onboardee.
                mPreviousWifiConfiguration = null;
                disconnect(mConnectedOnboardee);
            }
            ScanInfo scanInfo = onboardee.getScanInfo();
            if (scanInfo != null && scanInfo.SSID != null && !scanInfo.SSID.isEmpty()) {
                if (mWifiManager.isWifiEnabled()) {
                    // Set before connectScanInfo so the receiver can match the association
                    // broadcast against this target.
                    mTargetConnectOnboardee = onboardee;
                    if (mTargetConnectOnboardee.getConnectMode() == ConnectMode.CONNECT_SOFT_AP) {
                        connectionStateChanged(mTargetConnectOnboardee, ConnectionState.CONNECTING);
                    } else {
                        onboardingStateChanged(null, OnboardingState.CONNECTING_TO_NETWORK);
                    }

                    mPreviousWifiConfiguration = null;
                    int currentNetworkID = -1;
                    // Only when the receiver has seen a connection is the current networkId read.
                    // Otherwise it stays -1 and the loop below saves nothing.
                    if (mCurrentSSID != null) {
                        WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
                        currentNetworkID = connectionInfo.getNetworkId();
                    }

                    List<WifiConfiguration> configurations = mWifiManager.getConfiguredNetworks();
                    for (WifiConfiguration configuration : configurations) {
                        if (currentNetworkID >= 0 && configuration.networkId == currentNetworkID) {
                            mPreviousWifiConfiguration = configuration;
                            break;
                        }
                    }
                    // On failure the target is cleared and the error reported. No timeout is
                    // posted, so the caller sees NETWORK at once.
                    if (!connectScanInfo(scanInfo, passphrase)) {
                        if (mTargetConnectOnboardee.getConnectMode() == ConnectMode.CONNECT_SOFT_AP) {
                            connectionStateChanged(mTargetConnectOnboardee, mWifiManager
                                    .isWifiEnabled() ? ConnectionState.CONNECTING_ERROR
                                    : ConnectionState.WIFI_OFF);
                        } else {
                            onboardingStateChanged(null, mWifiManager.isWifiEnabled() ? OnboardingState.CONNECTING_ERROR : OnboardingState.WIFI_OFF);
                            mOnboardingDeviceID = null;
                        }
                        mTargetConnectOnboardee = null;
                        ret = Error.NETWORK;
                    } else {
                        mHandler.postDelayed(mConnectOnboardeeTimeoutRunnable, ONBOARD_CONNECT_TIMEOUT);
                    }
                } else {
                    // Wi-Fi is off: no target is set and soft-AP mode reports no state, so the
                    // caller learns of the failure only through NETWORK.
                    if (onboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP) {
                        onboardingStateChanged(null, OnboardingState.CONNECTING_ERROR);
                    }
                    ret = Error.NETWORK;
                }
            } else {
                if (onboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP) {
                    onboardingStateChanged(null, OnboardingState.CONNECTING_ERROR);
                }
                ret = Error.INVALID_OBJECT;
            }
        }
        return ret;
    }

    boolean isOnboardingInProgress() {
        return mOnboardingDeviceID != null;
    }

    boolean isInConnection() {
        return (mTargetConnectOnboardee != null || mConnectingOnboardee != null || mConnectedOnboardee != null);
    }

    String getOnboardingDeviceID() {
        return mOnboardingDeviceID;
    }

    void setOnboardingDeviceID(String deviceID) {
        mOnboardingDeviceID = deviceID;
    }

    /**
     * Does nothing but clear the saved configuration when none was recorded. Otherwise it
     * disconnects and re-enables the old network with disableOthers=true. From API 21 it pauses
     * 500 ms and enables it again; below that it calls reconnect.
     */
    private void reconnectToPreviousNetwork() {
        Log.d(TAG, "[reconnectToPreviousNetwork]");
        if (mPreviousWifiConfiguration != null) {
            boolean connectionStatus = false;
            mWifiManager.disconnect();
            Log.e(TAG, "[reconnectToPreviousNetwork] ssid=" + mPreviousWifiConfiguration.SSID);
            connectionStatus = mWifiManager.enableNetwork(mPreviousWifiConfiguration.networkId, true);
            Log.e(TAG, "[reconnectToPreviousNetwork] ssid=" + mPreviousWifiConfiguration.SSID + " enable status=" + connectionStatus);

            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                connectionStatus = mWifiManager.enableNetwork(mPreviousWifiConfiguration.networkId, true);
                Log.d(TAG, "[reconnectToPreviousNetwork] enableNetwork again networkID=" + mPreviousWifiConfiguration.networkId + " [true] status=" + connectionStatus);
            }
            else {
                connectionStatus = mWifiManager.reconnect();
                Log.d(TAG, "[reconnectToPreviousNetwork] reconnect networkID=" + mPreviousWifiConfiguration.networkId + " status=" + connectionStatus);
            }
        }
        mPreviousWifiConfiguration = null;
    }

    // Returns (valid, isHex) for a WEP key.
    private Pair<Boolean, Boolean> checkWEP(String passphrase) {
        // Starts true so the ASCII-length cases below return valid without further checks.
        boolean valid = true;
        switch (passphrase.length()) {
        // Hex-length keys, for example "0123456789", give (true, true) through the break. A key of
        // one of these lengths that is not all hex sets valid false and falls through, giving
        // (false, false).
        case 10:
        case 26:
        case 32:
        case 58:
            if (passphrase.matches("[\\dA-Fa-f]+")) {
                valid = true;
                break;
            }
            valid = false;
        // ASCII-length keys, for example "abcde" or "abcdefghijklm", give (true, false).
        case 13:
        case 29:
        case 5:
        case 16:
            return new Pair<Boolean, Boolean>(valid, false);
        // Any other length, including an empty key, is rejected as (false, false).
        default:
            return new Pair<Boolean, Boolean>(false, false);
        }
        return new Pair<Boolean, Boolean>(valid, true);
    }

    /**
     * Removes one pair of surrounding quotes, so "\"Home\"" becomes Home. A two-character "\"\""
     * is returned unchanged because the length must exceed 2, and null returns null.
     */
    private String stripSSIDQuotes(String SSID) {
        String ret = SSID;
        if (SSID != null) {
            if (SSID.length() > 2 && SSID.startsWith("\"") && SSID.endsWith("\"")) {
                ret = SSID.substring(1, SSID.length() - 1);
            }
        }
        return ret;
    }

    /**
     * Sends the state through PlayerManager.getInstance() rather than the mPlayerManager field. A
     * null ID is passed through unchanged, which is how every error and progress report here is
     * sent.
     */
    class OnboardingStateRunnable implements Runnable {
        private OnboardingState mState = null;
        private String mID = null;
        OnboardingStateRunnable(String ID, OnboardingState state) {
            mState = state;
            mID = ID;
        }
        @Override
        public void run() {
            Log.e(TAG, "[OnboardingStateRunnable] state=" + mState);
            PlayerManager.getInstance().onboardingStateChanged(mID, mState);
        }
    }

    class ConnectionStateRunnable implements Runnable {
        private IOnboardee mOnboardee = null;
        private ConnectionState mState = null;
        ConnectionStateRunnable(IOnboardee onboardee, ConnectionState state) {
            mOnboardee = onboardee;
            mState = state;
        }
        @Override
        public void run() {
            // A null onboardee is dropped without a report. A non-null one must have a non-null
            // ScanInfo, because its SSID is logged first.
            if (mOnboardee != null) {
                Log.e(TAG, "[ConnectionStateRunnable] SSID=" + mOnboardee.getScanInfo().SSID);
                PlayerManager.getInstance().connectionStateChanged(mOnboardee, mState);
            }
        }
    }

    /**
     * Handles two kinds of broadcast. Scan results add and remove onboardees. Connectivity changes
     * update mCurrentSSID, advance the target to connecting, abort pending work when Wi-Fi is off,
     * and stop or start the PlayerManager.
     */
    class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Scan results are ignored while Wi-Fi is disabled. A SecurityException from
            // getScanResults, thrown when the app lacks the needed permission, drops this batch.
            if (mWifiManager.isWifiEnabled() && action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                List<ScanResult> wifiScanList = null;
                try {
                    wifiScanList = mWifiManager.getScanResults();
                } catch(SecurityException e) {
                    Log.e(TAG, "[WifiReceiver::onReceive] " + e);
                    return;
                }

                if (wifiScanList == null) {
                    Log.e(TAG, "[WifiReceiver::onReceive] null list");
                }
                else {
                    // New onboardees are added only while scanning is on. The removal pass below
                    // runs on every result batch.
                    if (mScan) {
                        for (ScanResult scanResult : wifiScanList) {
                            String name =  stripSSIDQuotes(scanResult.SSID);
                            if (name != null && !name.isEmpty()) {
                                if (name.matches(_AJ)) {
                                    Log.d(TAG, "NAME=" + name);
                                    if (!mOnboardeesMap.containsKey(name)) {
                                        Log.d(TAG, " ADD NAME=" + name);
                                        IOnboardee onboardee = new WifiOnboardee(name, ScanInfo.capabilitiesToAuthType(scanResult.capabilities), false);
                                        mOnboardeesMap.put(name, onboardee);
                                        mPlayerManager.addOnboardee(onboardee);
                                    }
                                }
                            }
                        }
                    }

                    // Any known onboardee missing from this batch is removed, even when scanning
                    // is off.
                    for (String name : mOnboardeesMap.keySet()) {
                        boolean found = false;
                        for (ScanResult scanResult : wifiScanList) {
                            String scanResultSSID = stripSSIDQuotes(scanResult.SSID);
                            if (scanResultSSID.equals(name)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            Log.d(TAG, " REMOVE NAME=" + name);
                            IOnboardee onboardee = mOnboardeesMap.get(name);
                            // If the removed entry is the pending target, its retry loop and
                            // connect timeout are cancelled without posting any state change. A
                            // connecting or connected onboardee is not affected here.
                            if (mTargetConnectOnboardee != null && mTargetConnectOnboardee.equals(onboardee)) {
                                mTargetConnectOnboardee = null;
                                mHandler.removeCallbacks(mEnableOnboardeeRunnable);
                                mHandler.removeCallbacks(mConnectOnboardeeTimeoutRunnable);
                            }
                            // remove returns the stored instance, and that same object is handed
                            // to the PlayerManager.
                            mPlayerManager.removeOnboardee(mOnboardeesMap.remove(name));
                        }
                    }
                }
            }
            else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ||
                     action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) ||
                     action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ||
                     action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                // These three branches only log broadcast details; the state evaluation below runs
                // for all four actions.
                if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    Log.e(TAG, "[onReceive] wifi state = " + state);
                }
                else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                    SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    Log.e(TAG, "[onReceive] supplicant state = " + state);
                    int supError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                    Log.e(TAG, "[onReceive] supplicate error=" + supError);
                } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (info != null) {
                        Log.e(TAG, "[onReceive] info=" + info.getDetailedState() + " reason=" + info.getReason());
                    }
                }
                // Only the current Wi-Fi state decides what happens next, not which broadcast
                // arrived.
                if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                        // connectScanInfo stored the SSID quoted, so the quotes are stripped here
                        // before comparing with the target's unquoted SSID.
                        mCurrentSSID = wifiInfo != null ? stripSSIDQuotes(wifiInfo.getSSID()) : null;

                        if (mTargetConnectOnboardee != null) {
                            ScanInfo scanInfo = mTargetConnectOnboardee.getScanInfo();
                            Log.e(TAG, "[onReceive] connected? current=" + mCurrentSSID + " and scan=" + scanInfo.SSID);
                            // Association confirmed: for example target "Room-0a1b2c_AJ" and
                            // connection info "\"Room-0a1b2c_AJ\"" match after stripping. The
                            // onboardee moves from target to connecting, the retry and connect
                            // timeout are cancelled, and the discovery timeout starts.
                            if (scanInfo.SSID.equals(mCurrentSSID)) {
                                Log.d(TAG, "[onReceive] waiting for alljoyn device");
                                mConnectingOnboardee = mTargetConnectOnboardee;
                                mTargetConnectOnboardee = null;
                                if (mConnectingOnboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP) {
                                    onboardingStateChanged(null, OnboardingState.WAITING_FOR_DEVICE);
                                }
                                mHandler.removeCallbacks(mEnableOnboardeeRunnable);
                                mHandler.removeCallbacks(mConnectOnboardeeTimeoutRunnable);
                                mHandler.postDelayed(mDeviceDiscoverTimeoutRunnable,
                                                        DEVICE_DISCOVER_TIMEOUT);
                            }
                        }
                    } else {
                        mCurrentSSID = null;
                    }
                } else {
                    // Wi-Fi is not enabled: all discovered onboardees are dropped and a pending
                    // target or connecting step is aborted. Only onboard-AP mode reports WIFI_OFF
                    // here; a connected onboardee is reported through setConnectedOnboardee below.
                    mCurrentSSID = null;
                    for (String name : mOnboardeesMap.keySet()) {
                        mPlayerManager.removeOnboardee(mOnboardeesMap.remove(name));
                    }

                    if (mTargetConnectOnboardee != null) {
                        mHandler.removeCallbacks(mEnableOnboardeeRunnable);
                        mHandler.removeCallbacks(mConnectOnboardeeTimeoutRunnable);
                        if (mTargetConnectOnboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP) {
                            onboardingStateChanged(null, OnboardingState.WIFI_OFF);
                        }

                        mTargetConnectOnboardee = null;
                    } else if (mConnectingOnboardee != null) {
                        mHandler.removeCallbacks(mDeviceDiscoverTimeoutRunnable);
                        if (mConnectingOnboardee.getConnectMode() == ConnectMode.CONNECT_ONBOARD_AP) {
                            onboardingStateChanged(null, OnboardingState.WIFI_OFF);
                        }
                        mConnectingOnboardee = null;
                    }
                }

                // With no Wi-Fi network, any connected onboardee is reported lost and a started
                // PlayerManager is stopped. Once connected, the manager is restarted only when
                // startedByCalls is true and it is not already started.
                if (mCurrentSSID == null) {
                    if (mConnectedOnboardee != null) {
                        setConnectedOnboardee(null);
                    }
                    if (mPlayerManager.isStartedNative()) {
                        Log.e(TAG, "[onReceive] stopping PlayerManager");
                        mPlayerManager.stopManager();
                    }
                } else {
                    if (mPlayerManager.startedByCalls() == true) {
                        if (!mPlayerManager.isStartedNative()) {
                            Log.e(TAG, "[onReceive] starting PlayerManager");
                            mPlayerManager.startManager();
                        }
                        else {
                            Log.e(TAG, "[onReceive] already started PlayerManager");
                        }
                    }
                    else {
                        Log.e(TAG, "[onReceive] starting startedByCalls is false");
                    }
                }
                Log.d(TAG, "[onReceive] currentssid = " + mCurrentSSID);
            }
        }
    }
}
