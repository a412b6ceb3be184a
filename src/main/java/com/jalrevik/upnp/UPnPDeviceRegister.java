/*
 * Two-method interface through which devices are added to or removed from a register.
 */
package com.jalrevik.upnp;

import org.osgi.service.upnp.UPnPDevice;

public interface UPnPDeviceRegister {

	public void addDevice(UPnPDevice device);
	public void removeDevice(UPnPDevice device);
	
}
