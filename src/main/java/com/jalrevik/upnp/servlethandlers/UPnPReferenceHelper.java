/*
 * Maps the short base-32 hash strings used by the servlet handlers back to exported devices and
 * services. Each candidate's id is hashed the same way, and the first equal one is returned, or
 * null.
 */
package com.jalrevik.upnp.servlethandlers;

import com.jalrevik.upnp.BaseDriver;

import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPService;

/**
 * Contains helper methods for getting UPnP Devices, Services
 * @see Handler
 */
public class UPnPReferenceHelper 
{
	
	static public UPnPDevice getDeviceFromHashedUUID(String hashedUUID) 
	{
		Object[] objs = BaseDriver.getExportedUPnPDevices();
		// A null hash or no exported devices gives null.
		if (hashedUUID == null || objs == null) 
			return null;
    
		for (Object o : objs) 
		{
			UPnPDevice device = (UPnPDevice) o;
			String devUUID = (String) device.getDescriptions(null).get(UPnPDevice.ID);

			String base32Hash = getBase32HashCodeFromUUID(devUUID);
			if (hashedUUID.equals(base32Hash))
				return device;
		}
		return null;
	}
  
	static public UPnPService getServiceFromDeviceAndHashedID(UPnPDevice device, String base32Hash) 
	{
		// device must be non-null; callers check it first. Returns null when no service id hashes
		// to base32Hash.
		UPnPService[] services = device.getServices();
		for( UPnPService service : services ) 
		{
			String serviceHash = getBase32HashCodeFromUUID( service.getId() );
			if( serviceHash.equals( base32Hash ) ) 
			{
				return service;
			}
		}
		
		return null;
	}
	
	static public String getBase32HashCodeFromUUID(String uuid) 
	{
		// For example, a hash of 1024 prints as "100" in radix 32, and negative hashes keep their
		// minus sign.
		int hashcode = uuid.hashCode();
    return Long.toString(hashcode, 32);
	}
}
