/*
 * Tracks Wi-Fi and network changes from connectivity broadcasts and pushes them to registered
 * activities and to one listener, through a single shared instance. onReceive decides whether the
 * network really changed by comparing the SSID, IP address and network type with the last values
 * kept in static fields. It then restarts or stops the UPnP stack to match, and calls
 * onNetworkChanged with a stream profile only on such a change. initConnection sets the starting
 * flags, starts PlayToManager if needed and reports the address without any change check.
 */
package com.qualcomm.qce.allplay.jukebox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.activity.BaseActivity;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.provider.ConnectionChangeListener;
import com.qualcomm.qce.allplay.jukebox.upnp.jalrevik.JalrevikNetworkServiceException;
import com.qualcomm.qce.allplay.jukebox.upnp.jalrevik.UPnPManager;
import com.qualcomm.qce.allplay.jukebox.utils.Utils;

import java.util.ArrayList;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static final String TAG = "ConnectionChangeReceiver";
	/**
	 * The last SSID seen, kept static so it survives across receiver instances; null means none
	 * was seen, so the first value never counts as a change.
	 */
	private static String s_ssid = null;
	/**
	 * The last Wi-Fi IP address, compared in the same way as the SSID.
	 */
	private static String s_ipAddress = null;

	private static ConnectionChangeReceiver sInstance;
	/**
	 * The lowercased type name of the last network seen with internet; null while offline.
	 */
	private static String mNetworkType;

	private ConnectionChangeListener mConnectionChangeListener;
	private final ArrayList<BaseActivity> mListActivities = new ArrayList<BaseActivity>();
	private boolean mHasWifi;
	private boolean mHasInternet;

	public static ConnectionChangeReceiver getInstance() {
		Log.v(TAG, "getInstance()");
		synchronized (ConnectionChangeReceiver.class) {
			if (sInstance == null) {
				sInstance = new ConnectionChangeReceiver();
			}
		}
		return sInstance;
	}
	
	public boolean hasWifi() {
		return mHasWifi;
	}
	
	public boolean hasInternet() {
		return mHasInternet;
	}
	
	private ConnectionChangeReceiver() {}

	public void addActivity(final BaseActivity activity) {
		this.mListActivities.add(activity);
		// Pushes the current flags at once, so a newly added activity does not wait for the next
		// broadcast.
		activity.setConnectionParameters(mHasInternet, mHasWifi);
	}

	public void removeActivity(final BaseActivity activity) {
		this.mListActivities.remove(activity);
	}
	
	public void setConnectionChangeListener(final ConnectionChangeListener connectionChangeListener) {
		this.mConnectionChangeListener = connectionChangeListener;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Log.v(TAG, "onReceive(Context context, Intent intent)");
		boolean bRedisc = false;
		final String action = intent.getAction();
		String ssid = null;
		// On wifi, watch for an SSID change so that UPnP gets restarted
		if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			final NetworkInfo info = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info != null) {
				if (info.getTypeName().equals("WIFI")) {
					final WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
					if (wm != null) {
						final WifiInfo wi = wm.getConnectionInfo();
						if (wi != null) {
							ssid = wi.getSSID();
							if (ssid != null) {
								// For example, a change from HomeNet to Office sets bRedisc, while
								// going from null to any SSID does not.
								if (s_ssid != null && ssid.compareTo(s_ssid) != 0) {
									Log.d(TAG, "ssid changed from s_ssid=" + s_ssid + " to newSsid=" + ssid);
									bRedisc = true;
								}
							}
						}
					}
				}
			}
		}
		// Overwritten on every broadcast, with null for non-Wi-Fi or other broadcasts. So Wi-Fi A,
		// then a mobile broadcast, then Wi-Fi B is not seen as an SSID change.
		s_ssid = ssid;
		
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		String macAddress = "";
		String ipAddress = "";
		String streamProfile = "android2_edge";
		// Both flags are cleared each time and set only when Wi-Fi is connected, so internet here
		// means Wi-Fi only.
		mHasWifi = false;
		mHasInternet = false;
		final PlayToManager playToManager = PlayToManager.getInstance();
		UPnPManager UPnPInstance = UPnPManager.getInstance();
		if (wifiInfo != null && wifiInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
			mHasWifi = true;
			mHasInternet = true;
			streamProfile = "android2_wifi";
			
			final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo wifi = wifiManager.getConnectionInfo();
			if (wifi == null)
				macAddress = "";
			else
				macAddress = wifi.getMacAddress();
			// Colons are stripped, so the listener gets the MAC address as bare hex digits.
			if (macAddress != null)
				macAddress = macAddress.replaceAll(":", "");
			
			if (wifi == null)
				ipAddress = "";
			else
				ipAddress = Utils.getLocalIPAddress(context);
			// Skipped when the SSID already triggered rediscovery; a first address after null is
			// not a change.
			if (!bRedisc && ipAddress != null) {
				if (s_ipAddress != null && ipAddress.compareTo(s_ipAddress) != 0) {
					Log.d(TAG, "ip address changed from s_ipAddress=" + s_ipAddress + " to ipAddress=" + ipAddress);
					bRedisc = true;
				}
			}
			s_ipAddress = ipAddress;
			if (UPnPInstance != null) {
				// Stopping first makes the start below bring UPnP up again on the new network.
				// Without a change, start runs only if UPnP is not already running.
				if (bRedisc) {
					try {
						UPnPInstance.stop();
					} catch (JalrevikNetworkServiceException e) {
						Log.e(TAG, "JalrevikNetworkServiceException on stop: " + e);
					}
				}
				if (!UPnPInstance.isRunning()) {
					try {
						UPnPInstance.start();
					} catch (JalrevikNetworkServiceException e) {
						Log.e(TAG, "JalrevikNetworkServiceException on start: " + e);
					}
				}
			}
		} else {
			// Without connected Wi-Fi, UPnP is stopped; UPnP failures in either branch are only
			// logged.
			if (UPnPInstance != null) {
				try {
					UPnPInstance.stop();
				} catch (JalrevikNetworkServiceException e) {
					Log.e(TAG, "JalrevikNetworkServiceException on stop: " + e);
				}
			}
		}
		
		// connection has changed
		for (final BaseActivity activity : mListActivities) {
			activity.checkConnectionState(mHasWifi, mHasInternet);
		}
		if (mConnectionChangeListener != null) {
			// Without Wi-Fi both values are empty strings; the MAC address is null if
			// getMacAddress returned null.
			mConnectionChangeListener.onNewMacOrIpAddress(macAddress, ipAddress);
		}

		final NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

		if (mHasInternet) {
			if (networkInfo != null) {
				final String currentType = networkInfo.getTypeName().toLowerCase();
				// For example, a change from wifi to mobile sets bRedisc, while the first type
				// seen after being offline is only recorded.
				if (mNetworkType == null || !mNetworkType.equals(currentType)) {
					if (mNetworkType != null) {
						bRedisc = true;
					}
					mNetworkType = currentType;
				}
			}
		} else {
			// Cleared so that reconnecting is not read as a type change.
			mNetworkType = null;
		}

		if (bRedisc && mConnectionChangeListener != null) {
			// streamProfile is android2_wifi when Wi-Fi is connected and android2_edge otherwise.
			mConnectionChangeListener.onNetworkChanged(streamProfile);
		}		
	}
	
	/**
	 * Unlike onReceive, this counts Wi-Fi when it is merely available, not only when connected. It
	 * leaves the static SSID, IP and type fields and UPnP untouched, and fires onNetworkChanged
	 * whenever internet is set. The listener must be set first, or it gets nothing.
	 */
	public void initConnection(final Context context) {
		Log.v(TAG, "initConnection(Context context)");
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		String macAddress = "";
		String ipAddress = "";

		String streamProfile = "android2_edge";
		mHasWifi = false;
		mHasInternet = false;
		final PlayToManager playToManager = PlayToManager.getInstance();

		if (wifiInfo != null && wifiInfo.isAvailable()) {
			mHasWifi = true;
			mHasInternet = true;
			streamProfile = "android2_wifi";
			
			final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo wifi = wifiManager.getConnectionInfo();
			if (wifi == null)
				macAddress = "";
			else
				macAddress = wifi.getMacAddress();
			if (macAddress != null)
				macAddress = macAddress.replaceAll(":", "");
			
			if (wifi == null)
				ipAddress = "";
			else
				ipAddress = Utils.getLocalIPAddress(context);
			if (Log.isLoggable("ApplicationState", Log.DEBUG))
				Log.d("ApplicationState", "ConnectionChangeReceiver.initConnection IP: " + ipAddress);
		}
		if (playToManager != null && !playToManager.isStarted()) {
			playToManager.startManager();
		}
		if (mConnectionChangeListener != null) {
			mConnectionChangeListener.onNewMacOrIpAddress(macAddress, ipAddress);
			if (mHasInternet) {
				mConnectionChangeListener.onNetworkChanged(streamProfile);
			}
		}
	}
	
}
