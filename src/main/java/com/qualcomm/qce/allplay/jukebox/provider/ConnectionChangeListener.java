/*
 * Callbacks reporting a changed network name or a new MAC and IP address.
 */
package com.qualcomm.qce.allplay.jukebox.provider;

public interface ConnectionChangeListener {
	void onNetworkChanged(String networkName);
	void onNewMacOrIpAddress(String macAddress, String ipAddress);
}
