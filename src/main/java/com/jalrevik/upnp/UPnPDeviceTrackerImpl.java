/*
 * Answers device and service lookups over a fresh snapshot that merges registered devices with
 * exported devices, and passes the discovery or loss of a device on to registered listeners. Both
 * source collections come from the constructor's caller and are shared; each is locked only while
 * being copied. getDevices filters by a device-type prefix, getDevice finds one device by UDN, and
 * getDeviceService finds a device by UDN and then hands its services to UPnPDeviceServiceMatcher.
 */
package com.jalrevik.upnp;

import com.jalrevik.upnp.client.UPnPDeviceListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPService;

public class UPnPDeviceTrackerImpl implements UPnPDeviceTracker {
	
	/**
	 * Shared with the caller; only its values are read here, and only while holding the map's own
	 * monitor.
	 */
	private Map<String, UPnPDeviceRegistration> registrationMap;
	/**
	 * Shared with the caller and copied whole into each snapshot while holding the set's own
	 * monitor.
	 */
	private Set<UPnPDevice> exportedUPnPDevices;
	private List<UPnPDeviceListener> deviceListeners;
	
	public UPnPDeviceTrackerImpl( Map<String, UPnPDeviceRegistration> registrationMap, Set<UPnPDevice> exportedUPnPDevices) {
		this.registrationMap = registrationMap;
		this.exportedUPnPDevices = exportedUPnPDevices;
		// A synchronized list guards single calls, but iteration still needs the explicit lock
		// taken in the notify methods.
		deviceListeners = Collections.synchronizedList(new ArrayList<UPnPDeviceListener>());
	}

	/**
	 * A null udn yields null without scanning; otherwise the first device in snapshot order whose
	 * UDN equals it is returned.
	 */
	public UPnPDevice getDevice(String udn) {
		return getRawUPnPDevice(udn);
	}
	
    @Override
    public List<UPnPDevice> getDevices(String type) {
    	
    	
    	BaseDriver.log(4, "getUPnPDevices - match type: "+type, null);
    	
        List<UPnPDevice> array = new ArrayList<UPnPDevice>();
        
        // Works on a copied list, so the loop below runs without holding either source lock.
        List<UPnPDevice> devices = getUPnPDevices();        
        for (UPnPDevice dev:devices) {
            if ( dev == null ) continue;
            
            // A null locale asks for the default descriptions; the friendly name is read before
            // validation, so it may be null in the log lines.
            Dictionary dict = dev.getDescriptions(null);
            String _name = (String)dict.get( UPnPDevice.FRIENDLY_NAME );
            
            BaseDriver.log(4, "getUPnPDevices - device friendly name: "+_name, null);
            
            // Devices lacking a friendly name or type are dropped even when no type filter is
            // given.
            if ( !isDictionaryValid( dict ) ) {
                BaseDriver.log(4, "getUPnPDevices - ["+_name+"] - dictionary not valid, continue", null);                
            	continue;
            }

            // Null or empty type means no filtering, so every valid device is returned.
            if ( type == null || type.length() == 0 ) {
                BaseDriver.log(4, "getUPnPDevices - ["+_name+"] - no type specified so add to array", null);                
                array.add( dev );
            } else if ( ((String)dict.get( UPnPDevice.TYPE)).startsWith( type ) ) {

            	// Slightly hacky way of determining if an upnp device is actually an AvtTransport 
            	// Want to make sure we only find mediarenders with an avt service
            	// for devices that declare themselves urn:schemas-upnp-org:device:MediaRenderer:1
            	if ("urn:schemas-upnp-org:device:MediaRenderer:1".startsWith(type)) {
            		// Reached when type is a prefix of the MediaRenderer:1 type; e.g. type
            		// "urn:schemas-upnp-org:device:MediaRenderer" lands here, and so does the
            		// broader "urn:schemas-upnp-org:device:", which then also demands an
            		// AVTransport service from every matching device.
            		boolean hasAvt = false;
            		// Cutting at the last colon strips the version:
            		// "urn:schemas-upnp-org:service:AVTransport:1" becomes
            		// "urn:schemas-upnp-org:service:AVTransport", so an AVTransport service of any
            		// version counts.
            		int index = "urn:schemas-upnp-org:service:AVTransport:1".lastIndexOf(':');
            		String serviceTypeWithoutVersion =  "urn:schemas-upnp-org:service:AVTransport:1".substring(0, index);

            		UPnPService[] services = dev.getServices();
            		for (UPnPService service:services) {
            			if (service.getType() != null && service.getType().startsWith(serviceTypeWithoutVersion)) {
            				hasAvt = true;
            				break;
            			}
            		}

            		if (hasAvt) {
                        BaseDriver.log(4, "getUPnPDevices - ["+_name+"] - has avt, adding to array", null);                
            			array.add(dev);
            		} else {
                        BaseDriver.log(4, "getUPnPDevices - ["+_name+"] - has no avt, so do nothing", null);                
            		}            		
            	} else {
                    BaseDriver.log(4, "getUPnPDevices - ["+_name+"] - matches type: "+(String)dict.get( UPnPDevice.TYPE)+", adding to array", null);                            
            		array.add( dev );
            	}
            } else {
                BaseDriver.log(4, "getUPnPDevices - ["+_name+"] - doesn't match type specified, so do nothing", null);
            }
            
        }
        return array;
    }
	
	
    /**
     * Returns the first service matched on a device whose UDN equals deviceUUID, or null.
     * deviceUUID must be non-null, since equals is called on it. When a device with that UDN has
     * no matching service the loop carries on, so another entry with the same UDN can still supply
     * one.
     */
    public UPnPService getDeviceService(String desiredServiceId, String deviceUUID) {
    	
    	UPnPService returnService = null;
    	
    	List<UPnPDevice> devices = getUPnPDevices();        
        for (UPnPDevice upnpDevice:devices) {
            if ( upnpDevice == null ) continue;
            
            Dictionary descriptionDict = upnpDevice.getDescriptions(null);
            String uuid = (String)descriptionDict.get( UPnPDevice.UDN );                
            
            BaseDriver.log(4, "UPnPDeviceTrackerImpl.getDeviceService - found device with UUID: "+uuid, null);
            
            if (deviceUUID.equals(uuid)) {
            	UPnPService[] services = upnpDevice.getServices();
            	
            	// Do the service match because each service could have a variety of service ids like:
            	// urn:upnp-org:serviceId:ContentDirectory  = http://127.0.0.1:3111/service/ContentDirectory-Server-4.10/control 
            	// urn:upnp-org:serviceId:CDS_0-99    =  http://127.0.0.1:3111/service/CDS_0-99-Server-1.4.10/control        
            	
            	// or even
            	// urn:upnp-org:serviceId:urn:schemas-upnp-org:service:ContentDirectory
            	// urn:upnp-org:serviceId:urn:schemas-upnp-org:service:AVTransport
            	
                returnService = UPnPDeviceServiceMatcher.getService(desiredServiceId, services);
                
        		// Stops at the first match; on a miss the device's service ids are joined into the
        		// log message and the scan continues.
        		if (returnService != null) {
                	break;
            	} else {
            		StringBuilder servicesString = new StringBuilder();
            		for (UPnPService service:services) {
            			servicesString.append(service.getId()).append(", ");
            		}
            		
            		BaseDriver.log(2, "UPnPDeviceTrackerImpl.getDeviceService - Device UID's matched but couldn't match service id : "+desiredServiceId+" to "+servicesString.toString(), null);
            	}
            	
            }
            
        }
        BaseDriver.log(4, "UPnPDeviceTrackerImpl.getDeviceService - returning service: "+
        		(returnService != null ? returnService.getId() : "null"), null);        
        
    	
		return returnService;
    }

    private UPnPDevice getRawUPnPDevice(String udn) {
        if ( udn != null ) {
            List<UPnPDevice> devices = getUPnPDevices();
            
            for (UPnPDevice device:devices) {
                if ( device != null ) {
                    Dictionary descriptionDict = device.getDescriptions(null);
                    
                    // Equality is tested against the description's UDN, so if two devices share
                    // one, the first in snapshot order wins.
                    if ( descriptionDict.get( UPnPDevice.UDN).equals( udn ) ) {
                        return device;
                    }
                    
                }
            }
        }
        return null;
    }

    /**
     * Valid means the dictionary exists and holds both a friendly name and a type; the values
     * themselves are not checked.
     */
    private boolean isDictionaryValid( Dictionary dict ) {
        if ( dict == null ) return false;

        Object o_fn = dict.get( UPnPDevice.FRIENDLY_NAME );
        if ( o_fn == null ) return false;
        Object o_type = dict.get( UPnPDevice.TYPE );
        if ( o_type == null ) return false;

        return true;
    }
	
	
    /**
     * Use the registrations to get the UPnPDevices and the set of raw device.
     * 
     * @return
     */
    private List<UPnPDevice> getUPnPDevices() {
    	
        // Registered devices are added before exported ones, so lookups that stop at the first hit
        // prefer a registered device.
        List<UPnPDevice> array = new ArrayList<UPnPDevice>();
        
        // Registrations with no device are skipped; each source is locked on its own monitor only
        // while copying.
        synchronized (registrationMap) {
        	for (UPnPDeviceRegistration reg:registrationMap.values()) {
        		if (reg != null && reg.getDevice() != null) {
        			array.add(reg.getDevice() );
        		}
        	}
        }
        
        synchronized (exportedUPnPDevices) {
        	array.addAll(exportedUPnPDevices);
        }
 
        return array;
    }
    
    /**
     * Null is ignored; adding the same listener twice keeps two entries, and it is then notified
     * twice per event.
     */
    public void addDeviceListener(UPnPDeviceListener listener) {
        if ( listener != null ) {
            synchronized ( deviceListeners ) {
                deviceListeners.add( listener );
            }
        }
    }

    /**
     * List.remove drops only the first equal entry, so a listener added twice stays registered
     * once.
     */
    public void removeDeviceListener(UPnPDeviceListener listener) {
        if ( listener != null ) {
            synchronized( listener ) {
                deviceListeners.remove( listener );
            }
        }
    }

    public void notifyListenersOfDeviceDiscovered( UPnPDevice upnpDevice ) {
        // An unlocked size check skips locking when nobody listens; the lock is then held across
        // the iteration, as a synchronized list requires.
        if ( deviceListeners.size() > 0 ) {
            synchronized ( deviceListeners ) {
            	Iterator listenerIt = deviceListeners.iterator();
                while ( listenerIt.hasNext() ) {
                	UPnPDeviceListener listener = (UPnPDeviceListener)listenerIt.next();
                    // Each listener gets its own notifier, which catches and logs any exception
                    // thrown by its callback.
                    BaseDriver.executeThread( new UPnPDeviceDiscoveredNotifier( listener, upnpDevice ));
                }
            }
        }
    }

    public void notifyListenersOfDeviceLost( UPnPDevice upnpDevice ) {
        if ( deviceListeners.size() > 0 ) {
            synchronized ( deviceListeners ) {
            	Iterator listenerIt = deviceListeners.iterator();
                while ( listenerIt.hasNext() ) {
                	UPnPDeviceListener listener = (UPnPDeviceListener)listenerIt.next();
                    // Same fan-out as discovery, with a notifier that calls deviceLost instead.
                    BaseDriver.executeThread( new UPnPDeviceLostNotifier( listener, upnpDevice ));
                }
            }
        }

    }

}
