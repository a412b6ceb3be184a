package com.qualcomm.qce.allplay.jukebox;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's Wi-Fi, the host's part: the access points in range (the scan results) and the
 * network the phone is on. When the app enables a network, the phone leaves the one it is on
 * and, after a moment, joins the new one if it is in range and the configuration's key is the
 * access point's passphrase; each change is broadcast as a phone does
 * (NETWORK_STATE_CHANGED_ACTION, CONNECTIVITY_ACTION). Anything else is Robolectric's
 * ShadowWifiManager; with no access point added the phone stays as Robolectric has it.
 */
@Implements(WifiManager.class)
public class PhoneWifi extends ShadowWifiManager {

    /** The phone's address on the test network (the namespace host upnpa), on any network it joins. */
    public static final String ADDRESS = "10.230.0.1";

    /** How long the phone takes to join a network, in ms. */
    static final long JOIN_MILLIS = 300;

    /**
     * On the main looper, so joins, leaves and broadcasts happen on the app's main thread, and
     * only when the test runs that looper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The passphrases of the secured access points in range; the others are open. */
    private final Map<String, String> mPassphrases = new HashMap<>();
    /**
     * The SSID without quotes, or null when the phone is on no network.
     */
    private String mConnected = null;

    /** The phone's Wi-Fi. */
    public static PhoneWifi of(Context context) {
        // Taken from the application context's service, so every context's WifiManager shares this
        // one shadow.
        return Shadow.extract(context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
    }

    /** Puts an access point in range: WPA2 with this passphrase, or open when it is null. */
    public synchronized void accessPoint(String ssid, String passphrase) {
        if (passphrase != null) {
            // An open access point gets no entry. A missing passphrase is what makes canJoin treat
            // a network as open.
            mPassphrases.put(ssid, passphrase);
        }
        // The capabilities strings a phone's scan shows for WPA2 and for open networks.
        inRange(scanResult(ssid, passphrase == null ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]"));
    }

    /** Adds a scan result, in place of one with the same SSID. */
    public synchronized void inRange(ScanResult result) {
        // The list is rebuilt without the SSID, then the new result is added last, so one SSID
        // never appears twice.
        List<ScanResult> results = new ArrayList<>();
        for (ScanResult each : results()) {
            if (!each.SSID.equals(result.SSID)) {
                results.add(each);
            }
        }
        results.add(result);
        setScanResults(results);
    }

    /** Takes an access point out of range; the phone leaves it if it was on it. */
    public synchronized void outOfRange(String ssid) {
        List<ScanResult> results = new ArrayList<>();
        for (ScanResult each : results()) {
            if (!each.SSID.equals(ssid)) {
                results.add(each);
            }
        }
        setScanResults(results);
        // The phone leaves only the network it is on; dropping some other access point leaves the
        // connection alone.
        if (ssid.equals(mConnected)) {
            leave();
        }
    }

    /** The scan results, none when Robolectric has none. */
    private List<ScanResult> results() {
        List<ScanResult> results = getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    public static ScanResult scanResult(String ssid, String capabilities) {
        // Every access point shares this BSSID, a signal of -50 dBm and 2412 MHz (channel 1).
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:00", capabilities, -50, 2412);
    }

    /**
     * The phone knows the network and is on it before the app starts: a saved configuration
     * and the connection, announced by the sticky broadcast that a receiver gets when it registers.
     */
    public synchronized void join(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // The SSID and key are stored in double quotes, as Android stores an ASCII SSID and
        // passphrase. strip and canJoin undo and compare that form.
        config.SSID = "\"" + ssid + "\"";
        String passphrase = mPassphrases.get(ssid);
        if (passphrase != null) {
            config.preSharedKey = "\"" + passphrase + "\"";
        }
        int id = addNetwork(config);
        // The phone is on the network at once, with no NETWORK_STATE_CHANGED_ACTION. Only the
        // sticky CONNECTIVITY_ACTION below announces it, which a receiver still gets when it
        // registers later.
        connected(ssid, id);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(
                ConnectivityManager.EXTRA_NETWORK_INFO, connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
    }

    /** The SSID of the network the phone is on, or null. */
    public synchronized String connected() {
        return mConnected;
    }

    @Implementation
    @Override
    protected boolean enableNetwork(int networkId, boolean attemptConnect) {
        // super runs first so that Robolectric records the enabled network, which reconnect reads
        // back through getLastEnabledNetwork.
        boolean enabled = super.enableNetwork(networkId, attemptConnect);
        final WifiConfiguration config = getWifiConfiguration(networkId);
        if (enabled && attemptConnect && config != null) {
            // Posted rather than run now, so the app sees the change after enableNetwork has
            // returned, as on a phone.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switchTo(config);
                }
            });
        }
        return enabled;
    }

    @Implementation
    protected boolean disconnect() {
        // Always reports success. Leaving when on no network does nothing and broadcasts nothing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                leave();
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean reconnect() {
        // Nothing is tried, and false is returned, when no network was ever enabled or its
        // configuration is gone.
        final WifiConfiguration config = getLastEnabledNetwork() == null ? null
                : getWifiConfiguration(getLastEnabledNetwork().first);
        if (config != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switchTo(config);
                }
            });
        }
        return config != null;
    }

    /** Leaves the network the phone is on and joins this one after a moment, if it can. */
    private synchronized void switchTo(final WifiConfiguration config) {
        final String ssid = strip(config.SSID);
        // Already on this network: no leave, no rejoin and no broadcasts.
        if (ssid.equals(mConnected)) {
            return;
        }
        // The disconnected state is broadcast first, and the join follows JOIN_MILLIS (300 ms)
        // later.
        leave();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (PhoneWifi.this) {
                    // The join happens only if the phone is still on no network when the delay
                    // ends, and the access point is in range with a matching key. Otherwise the
                    // phone stays off Wi-Fi.
                    if (mConnected == null && canJoin(ssid, config)) {
                        connected(ssid, config.networkId);
                        broadcast();
                    }
                }
            }
        }, JOIN_MILLIS);
    }

    /**
     * Called with the lock held: from join, and from switchTo's delayed runnable.
     */
    private boolean canJoin(String ssid, WifiConfiguration config) {
        boolean inRange = false;
        for (ScanResult each : results()) {
            inRange |= each.SSID.equals(ssid);
        }
        String passphrase = mPassphrases.get(ssid);
        // An open network accepts any configuration. A secured one needs the quoted passphrase, so
        // "allplay123" must arrive as "\"allplay123\"".
        return inRange && (passphrase == null || ("\"" + passphrase + "\"").equals(config.preSharedKey));
    }

    private synchronized void leave() {
        if (mConnected != null) {
            mConnected = null;
            WifiInfo info = ShadowWifiInfo.newInstance();
            ShadowWifiInfo shadow = Shadow.extract(info);
            // The disconnected state uses UNKNOWN_SSID and network id -1.
            shadow.setSSID(WifiManager.UNKNOWN_SSID);
            shadow.setNetworkId(-1);
            shadow.setSupplicantState(SupplicantState.DISCONNECTED);
            setConnectionInfo(info);
            network(false);
            broadcast();
        }
    }

    private void connected(String ssid, int networkId) {
        mConnected = ssid;
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = Shadow.extract(info);
        shadow.setSSID(ssid);
        shadow.setNetworkId(networkId);
        shadow.setSupplicantState(SupplicantState.COMPLETED);
        try {
            // ADDRESS is a numeric literal, so getByName only parses it.
            shadow.setInetAddress(InetAddress.getByName(ADDRESS));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        setConnectionInfo(info);
        network(true);
    }

    private void network(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // named as a phone names it
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        ShadowConnectivityManager connectivity = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // There is no active network while disconnected, but the TYPE_WIFI entry is kept in both
        // states so that broadcast() always finds one.
        connectivity.setActiveNetworkInfo(connected ? info : null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
    }

    private void broadcast() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
        // EXTRA_NO_CONNECTIVITY is added only when Wi-Fi is down.
        if (!info.isConnected()) {
            change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        }
        app.sendBroadcast(change);
    }

    private static String strip(String ssid) {
        // Removes the quotes only when both ends have one, so "\"Home\"" gives "Home". A lone
        // quote, null, or an unquoted SSID is returned as it is.
        return ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")
                ? ssid.substring(1, ssid.length() - 1) : ssid;
    }
}
