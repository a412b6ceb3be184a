/*
 * Mutable holder pairing a UPnP device with its OSGi service registration; the tracker reads the
 * device from each value of its registration map and skips null ones.
 */
package com.jalrevik.upnp;

import org.osgi.framework.ServiceRegistration;
import org.osgi.service.upnp.UPnPDevice;

public class UPnPDeviceRegistration {

	private UPnPDevice device;
	
	public UPnPDevice getDevice() {
		return device;
	}
	public void setDevice(UPnPDevice device) {
		this.device = device;
	}
	public ServiceRegistration getServiceRegistration() {
		return serviceRegistration;
	}
	public void setServiceRegistration(ServiceRegistration serviceRegistration) {
		this.serviceRegistration = serviceRegistration;
	}
	private ServiceRegistration serviceRegistration;
	
	
}
