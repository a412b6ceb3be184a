package com.jalrevik.upnp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPService;

/**
 * Handles this Control Point's event subscriptions to remote devices
 *
 */
public class ClientSubscriptionHandlerImpl {

	/**
	 * The device tracker containing this Control Point's discovered devices
	 */
	private UPnPDeviceTracker deviceTracker;
	
	/**
	 * The UPnP URL to receive this client's event notifications on (the local event server's address)
	 */
	private String eventCallbackUrl;

	/**
	 * All currently subscribed to service events
	 */
	private ClientSubscriptionTable clientSubscriptions;
	
	/**
	 * A class used to track subscriptions to this Control Point's event listeners
	 * @param deviceTracker
	 * @param eventCallbackUrl
	 */
	ClientSubscriptionHandlerImpl(UPnPDeviceTracker deviceTracker, String eventCallbackUrl) {
		this.deviceTracker = deviceTracker;
		this.clientSubscriptions = new ClientSubscriptionTable();
		this.eventCallbackUrl = eventCallbackUrl;		
	}

	/**
	 * Subscribe to UPnP event notifications from the device with UUID <code>deviceUUID</code>. This 
	 * method executes an HTTP/UPnP SUBSCRIBE method to subscribe to all the device's services or to the 
	 * individual services specified in <code>serviceIds</code>.
	 * @param deviceUUID the UUID of the device to be subscribed to
	 * @param serviceIds the serviceIds to be subscribed to. If <code>serviceIds</code> is null, this method
	 * subscribes to all services of the device
	 * @return a map of service IDs to subscription IDs
	 * @throws ClientSubscriptionException
	 */
	Map<String, String> subscribeToDeviceEvents(String deviceUUID, String[] serviceIds) 
																	throws ClientSubscriptionException {

	
		// Fails fast when the tracker does not know the UUID, before any network request.
		UPnPDevice device = deviceTracker.getDevice(deviceUUID);
		
		if (device == null) {
			throw new ClientSubscriptionException("Error the device " + deviceUUID + " cannot be found.");
		}
		
		List<ClientSubscription> subs = clientSubscriptions.findSubscriptions(deviceUUID);
		
		// Existing subscriptions for the requested services, keyed by service id. New sids are
		// added to this same map and returned.
		Map<String, String> sids = doesSubscriptionExistForService(subs, serviceIds);
		
		/*do we need to only subscribe to a subset */
		List<String> servicesNotSubscribedTo = new ArrayList<String>();
		
		if(serviceIds != null && sids.size() > 0) 
		{
			for (String id : serviceIds) {
				boolean hasSubscribedToService = false;
				
				for(String key : sids.keySet()) {
					// Prefix match: a requested id counts as subscribed when an existing full
					// service id starts with it.
					if(key.startsWith(id)) {
						hasSubscribedToService = true;
						break;
					}
				}
				
				if(!hasSubscribedToService) {
					servicesNotSubscribedTo.add(id);
				}
			}
		}
		
		// With a null serviceIds and at least one existing subscription, nothing new is
		// subscribed, even if other services are not covered.
		if (sids.size() == 0 || servicesNotSubscribedTo.size() > 0) {

			
			// use a new array so we are not invalidating the serviceIds[] input array
			if(servicesNotSubscribedTo.size() > 0) {
				serviceIds = servicesNotSubscribedTo.toArray(new String[]{});
			}
			

			
			
			boolean hasSubscribed = false;
			try {
			
				UPnPService[] services = device.getServices();
				
				for (UPnPService service : services) {
					// Prefix match against the requested ids. With serviceIds null, every service
					// of the device is subscribed.
					if (shouldSubscribeOrUnsubscribeToService(service.getId(), serviceIds)) {
						
						ClientSubscription sub = new ClientSubscription(device, service, eventCallbackUrl);
						
						String sid = sub.subscribe();
						
						if(sid != null) {
			
							clientSubscriptions.put(sub);
							sids.put(service.getId(), sid);
							hasSubscribed = true;
						}
					}
				}
				
				// Thrown also when matching services exist but every SUBSCRIBE fails, since
				// subscribe returns null and hasSubscribed stays false.
				if(!hasSubscribed) {
					throw new ClientSubscriptionException("Error the device " + deviceUUID + " does not contain the service(s): " + arrayToString(serviceIds));			
				} 

			} catch(Exception e) {

				// Stops a ClientSubscriptionException from being wrapped inside another one.
				if(e instanceof ClientSubscriptionException) {
					throw (ClientSubscriptionException) e;
				}
				throw new ClientSubscriptionException("Error subscribing to events from " + deviceUUID, e);
			}
		} else {

			BaseDriver.logInfo("Subscription already exist for: " +
					device.getDescriptions(null).get(UPnPDevice.FRIENDLY_NAME));
		}

		return sids;
	}

	private Map<String, String> doesSubscriptionExistForService(
			List<ClientSubscription> subs, String[] serviceIds) {
			Map<String, String> sids = new HashMap<String, String>();
			if(subs != null) {
		
				for (ClientSubscription sub : subs) {
					String serviceId = sub.getService().getId();
					
					if(shouldSubscribeOrUnsubscribeToService(serviceId, serviceIds)) {
						sids.put(serviceId, sub.getSid());
					}
				}
			}
			return sids;
	}

	/**
	 * Unsubscribe to event notifications from the device with UUID <code>deviceUUID</code>. This 
	 * method executes an HTTP/UPnP UNSUBSCRIBE method to unsubscribe to all the device's services or to the 
	 * individual services specified in <code>serviceIds</code>.
	 * @param deviceUUID the UUID of the device to unsubscribe from. UNSUBSCRIBE methods are executed 
	 * for each subscription found for <code>deviceUUID</code>.
	 * @param serviceIds the serviceIds to be unsubscribed to. If <code>serviceIds</code> is null, this method
	 * unsubscribes to all services of the device
	 */
	void unsubscribeToDeviceEvents(String deviceUUID, String[] serviceIds) {
		
		List<String> sids = new ArrayList<String>();

		List<ClientSubscription> subs = clientSubscriptions.findSubscriptions(deviceUUID);

		if(subs != null) {

			for (ClientSubscription subscription : subs) {
				
				if(shouldSubscribeOrUnsubscribeToService(subscription.getService().getId(), serviceIds)) {
					try {
						
						// The sid is recorded before the request, so the entry is dropped from the
						// table even when unsubscribe fails.
						sids.add(subscription.getSid());
						subscription.unsubscribe();
						
					} catch (Exception e) {
						BaseDriver.logWarn("Error unsubscribing to events from " + deviceUUID + ". ServiceId was: " + subscription.getService().getId(),e);
					} 
				}
			}
		}
		
		clientSubscriptions.remove(sids);
		
	}
	
	/**
	 * Unsubscribe from a subscribed event. The HTTP UPnP UNSUBSCRIBE method is executed
	 * @param sid the subscription ID of the subscription that's to be cancelled
	 */
	void unsubscribeToSubscription(String sid) {
		
		ClientSubscription sub = getClientSubscription(sid);
		
		if(sub != null) {
			
			try {
				
				sub.unsubscribe();
				
			} catch (Exception e) {
				
				BaseDriver.logWarn("Error unsubscribing to events for sid " + sid + ".",e);
			} 
			// Removed from the table even when unsubscribe threw.
			clientSubscriptions.remove(sid);
		}
		
	}
	
	ClientSubscription getClientSubscription(String sid) {
		
		return clientSubscriptions.get(sid);

	}
	
	void unsubscribeFromAllClients() {
		
		clientSubscriptions.unsubscribeAll();
	}
	
	/**
	 * Checks whether <code>serviceID</code> starts with one of the IDs in <code>serviceIDs</code>.
	 * If <code>serviceIDs</code> is <code>null</code>, this method returns true. The rationale behind this is
	 * that <code>null IDs</code> mean subscribe to <strong>all services</strong>.
	 * 
	 * @param serviceID	the service ID to check for
	 * @param serviceIDs the array of serviceIDs to check against 
	 * @return True if we should subscribe or unsubscribe to service ID or <code>serviceIDs</code> is null
	 */
	private boolean shouldSubscribeOrUnsubscribeToService(String serviceID, String[] serviceIDs) {
		// An empty array matches nothing; only null matches every service.
		boolean isSubscribeOrUnsubscribe = false;
				
		if(serviceIDs != null) {
					
			if(serviceID != null) {
				for (String id : serviceIDs) {
					
					
					if (serviceID.startsWith(id)) {
						isSubscribeOrUnsubscribe = true;
						break;
					}
				}
			}
		} else {
			// if the service IDs is null, the developer is requesting to 
			// subscribe or unsubscribe to all services
			isSubscribeOrUnsubscribe = true;
	
		}
		

		
		return isSubscribeOrUnsubscribe;
	}
	
	private String arrayToString(String[] array) {
		StringBuffer sb = new StringBuffer("[");
		
		if(array != null) {
		
			for(int i=0; i<array.length; i++) {
		
				sb.append(array[i]);
				if(i+1<array.length) {
					sb.append(", ");
				}
			}
		}
		
		sb.append("]");
		
		return sb.toString();
	}
}
