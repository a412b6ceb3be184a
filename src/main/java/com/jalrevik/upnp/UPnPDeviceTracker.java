package com.jalrevik.upnp;

import com.jalrevik.upnp.client.UPnPDeviceListener;

import java.util.List;

import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPService;

/**
 * Read access to known devices and their services, plus listener registration.
 */
public interface UPnPDeviceTracker {

	/**
	 * Gets a specific device
	 * 
	 * @param udn
	 * @return
	 */
	public UPnPDevice getDevice(String udn);
	
	/**
	 * Gets all devices of a matching type - or all devices if type is null
	 * 
	 * @param deviceName
	 * @return
	 */
	public List<UPnPDevice> getDevices(String deviceName);
	
	/**
	 * Gets the specific device service
	 * 
	 * @param serviceName
	 * @param udn
	 * @return
	 */
	public UPnPService getDeviceService(String serviceName, String udn);
	
	public void addDeviceListener(UPnPDeviceListener listener);
	public void removeDeviceListener(UPnPDeviceListener listener);
	
}
