package com.jalrevik.upnp.util;

/**
 * 	Interface representing callback methods
 */
public interface NetworkMonitorCallback {
	//---------------------------------------------------------------------------------//
	/**
	 * 	Network has changed.
	 */
	public abstract void networkChanged();
	
}
